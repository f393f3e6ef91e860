// Stand-in for the host's base of the wizards of repository items: a JFace wizard opened from the workbench, making
// a new item or working on an existing one.
package org.talend.metadata.managment.ui.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public abstract class RepositoryWizard extends Wizard {

    protected IWorkbench workbench;

    protected boolean creation;

    public RepositoryWizard(IWorkbench workbench, boolean creation) {
        this.workbench = workbench;
        this.creation = creation;
    }

    public boolean isCreation() {
        return creation;
    }
}
