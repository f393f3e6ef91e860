// Stand-in for the host's job settings view: the view whose tabs show the settings of the selected job (the tabs
// are given to the parts that contribute them).
package org.talend.designer.core.ui.views.jobsettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class JobSettingsView extends ViewPart {

    public static final String ID = "org.talend.designer.core.ui.views.jobsettings.JobSettingsView"; //$NON-NLS-1$

    private CTabFolder tabs;

    @Override
    public void createPartControl(Composite parent) {
        tabs = new CTabFolder(parent, SWT.BORDER);
    }

    public CTabFolder getTabFolder() {
        return tabs;
    }

    @Override
    public void setFocus() {
        if (tabs != null) {
            tabs.setFocus();
        }
    }
}
