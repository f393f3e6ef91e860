// Stand-in for the host's project settings page: a field-editor preference page shown in the project settings dialog.
package org.talend.core.runtime.projectsetting;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

public abstract class AbstractProjectSettingPage extends FieldEditorPreferencePage {

    public AbstractProjectSettingPage() {
        super(GRID);
    }
}
