/*
 * Wraps a CompareWithForm in a wizard page and hands the form's current selections to the owning
 * wizard. createControl builds the form and registers a check listener, so the page counts as
 * complete only while the form reports no error status. Every getter reads the form field, which
 * is set only in createControl, so the getters must not run before the control exists.
 */
package org.talend.repository.svnprovider.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.repository.svnprovider.ui.wizards.forms.CompareWithForm;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.DirEntry;

public class CompareWithAnotherVersionPage extends WizardPage {

    private CompareWithForm compareForm;

    private IStructuredSelection selection;

    private SVNUtil svnUtil;

    /**
     * A null image descriptor is passed to WizardPage. The selection and the SVN helper are kept
     * only so they can be handed to the form when the control is created.
     */
    protected CompareWithAnotherVersionPage(String pageName, String title, IStructuredSelection selection, SVNUtil svnUtil) {
        super(pageName, title, null);
        this.selection = selection;
        this.svnUtil = svnUtil;
    }

    @Override
    public void createControl(Composite parent) {
        compareForm = new CompareWithForm(parent, SWT.NONE, selection, svnUtil);
        AbstractForm.ICheckListener listener = new AbstractForm.ICheckListener() {

            // The form calls this after each check. An error status blocks Finish and appears as
            // the page error. Otherwise the error is cleared and the status text appears as a
            // message at the level the form reports.
            public void checkPerformed(final AbstractForm source) {
                if (source.isStatusOnError()) {
                    setPageComplete(false);
                    setErrorMessage(source.getStatus());

                } else {
                    setPageComplete(true);
                    setErrorMessage(null);
                    setMessage(source.getStatus(), source.getStatusLevel());
                }
            }
        };
        compareForm.setListener(listener);
        setControl(compareForm);

    }

    public IRepositoryViewObject getSelectedObj() {
        return this.compareForm.getSelectedObj();
    }

    public IRepositoryViewObject getSVNSelectedObj() {
        return this.compareForm.getSvnSelectedObj();
    }

    public DirEntry getSelectedEntry() {
        return this.compareForm.getSelectedEntry();
    }

    public DirEntry getSvnJobEntry() {
        return this.compareForm.getSvnJobEntry();
    }

    public IRepositoryViewObject getVersion1Value() {
        return this.compareForm.getVersion1Value();
    }

    public IRepositoryViewObject getVersion2Value() {
        return this.compareForm.getVersion2Value();
    }
}
