/*
 * Project setting page for Git that hides the Restore Defaults and Apply buttons. It adds no field
 * editors, and its save step returns true in both legacy and non-legacy mode, so the page never
 * blocks the settings dialog from closing.
 */
package org.talend.repository.gitprovider.settings;

import org.eclipse.swt.widgets.Button;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.runtime.projectsetting.AbstractProjectSettingPage;

public class GitProjectSettingPage extends AbstractProjectSettingPage {

    private Button useManualCommitModeBtn;

    public GitProjectSettingPage() {
        noDefaultAndApplyButton();
    }

    @Override
    protected void createFieldEditors() {
        if (!IGITNavigatorService.get().isLegacyMode()) {
            return;
        }
    }

    private void initControls() {
        GitProjectSettingsManager settingManager = GitProjectSettingsManager.instance();
        this.useManualCommitModeBtn.setSelection(settingManager.useManualCommitMode());
    }

    @Override
    public boolean performOk() {
        if (!IGITNavigatorService.get().isLegacyMode()) {
            return true;
        }
        return true;
    }
}
