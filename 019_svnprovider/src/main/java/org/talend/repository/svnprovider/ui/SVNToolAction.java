/*
 * Repository menu action labelled 'SVN Repository' that, when run, opens an SVNwizard for the
 * owning repository view in a wizard dialog whose parent is that view's shell.
 */
package org.talend.repository.svnprovider.ui;

import org.eclipse.jface.wizard.WizardDialog;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.svnprovider.ui.wizards.SVNwizard;
import org.talend.repository.ui.actions.RepositoryMenuAction;

public class SVNToolAction extends RepositoryMenuAction {

    public SVNToolAction() {

        setText("SVN Repository"); //$NON-NLS-1$
        setToolTipText("SVN Repository");
        setImageDescriptor(ImageProvider.getImageDesc(EImage.UNKNOWN_ICON));

    }

    /**
     * Depends on the inherited view being set, since both the wizard and the dialog's shell come
     * from it.
     */
    public void run() {
        SVNwizard svnWizard = new SVNwizard(this.view);
        WizardDialog dialog = new WizardDialog(this.view.getViewSite().getShell(), svnWizard);
        dialog.open();
    }

}
