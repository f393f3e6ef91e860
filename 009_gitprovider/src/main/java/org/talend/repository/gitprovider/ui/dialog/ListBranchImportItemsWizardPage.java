/*
 * Lists the items of a branch picked earlier in the wizard, so the user can import them, with
 * overwrite on by default. Each time the page becomes visible, it reads the branch from the shared
 * CopyFromBranchHelper and has the helper copy that branch into a temporary folder. It then
 * unifies the folder's resources into the inherited resManager under a cancellable progress
 * dialog, and populateItems lists them. lastWorkedPath and userCanceled together decide whether a
 * later visit reloads: the same path with no earlier cancel reuses the earlier result.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.items.importexport.ui.managers.FileResourcesUnityManager;
import org.talend.repository.items.importexport.ui.managers.ResourcesManagerFactory;
import org.talend.repository.items.importexport.ui.wizard.imports.ImportItemsWizardPage;
import org.talend.repository.ui.dialog.AProgressMonitorDialogWithCancel;

public class ListBranchImportItemsWizardPage extends ImportItemsWizardPage {

    private CopyFromBranchHelper helper;

    /**
     * Set when the last load was cancelled; the next visit then reloads even for the same path,
     * and first clears the helper's temporary branch folders.
     */
    private boolean userCanceled;

    public ListBranchImportItemsWizardPage(CopyFromBranchHelper helper, IStructuredSelection selection) {
        super("ListBranchImportItemsWizardPage", selection);
        setImageDescriptor(null);
        this.helper = helper;
    }

    @Override
    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        createImportDependenciesArea(composite);

        createItemListArea(composite);

        createErrorsListArea(composite);

        createAdditionArea(composite);

        // Must come after createAdditionArea, because that is where overwriteButton is created.
        overwriteButton.setSelection(true); // the default is overwrite the existing item.

        Dialog.applyDialogFont(composite);
    }

    @Override
    protected boolean getImportDependenciesPref() {
        IPreferenceStore repositoryPreferenceStore = RepositoryManager.getRepositoryPreferenceStore();
        if (repositoryPreferenceStore != null) {
            String option = repositoryPreferenceStore.getString("item_import_from_branch_dependencies");
            // A blank or unset value means true; otherwise Boolean.valueOf applies, so only a
            // case-insensitive "true" gives true and, for example, "yes" gives false. With no
            // preference store the answer is false.
            return StringUtils.isBlank(option) ? true : Boolean.valueOf(option);
        }

        return false;
    }

    @Override
    protected void saveImportDependenciesPref() {
        IPreferenceStore repositoryPreferenceStore = RepositoryManager.getRepositoryPreferenceStore();
        if (repositoryPreferenceStore != null) {
            // Writes under the same key that getImportDependenciesPref reads, storing the string
            // form of the dependency checkbox state.
            repositoryPreferenceStore.setValue("item_import_from_branch_dependencies",
                    dependencyButton.getSelection() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        }

    }

    /**
     * Create the operation area of the receiver.
     *
     * @param workArea
     *            org.eclipse.swt.widgets.Composite
     */
    @Override
    protected void createAdditionArea(Composite workArea) {

        // Replaces the inherited addition area with a single overwrite checkbox.
        Composite optionsArea = new Composite(workArea, SWT.NONE);

        FormLayout optAreaLayout = new FormLayout();
        optionsArea.setLayout(optAreaLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        optionsArea.setLayoutData(gridData);

        overwriteButton = new Button(optionsArea, SWT.CHECK);
        overwriteButton.setText(Messages.getString("ListBranchImportItemsWizardPage.overwriteItemsText")); //$NON-NLS-1$
        overwriteButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggling overwrite repopulates the list through the inherited two-argument
                // populateItems, passing the new checkbox state.
                populateItems(overwriteButton.getSelection(), true);
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Running init on every show lets a branch changed on the previous page take effect;
            // updateItemsList itself skips the work when nothing changed.
            init();
        }
    }

    private void init() {
        String selectedSourceBranch = helper.getSelectedSourceBranch();
        setDescription(Messages.getString("ListBranchImportItemsWizardPage.pageDescription", selectedSourceBranch));
        updateItemsList(selectedSourceBranch);
    }

    private void updateItemsList(final String selectedSourceBranch) {
        // open monitor

        String path = helper.getBranchProjectLocation(selectedSourceBranch);
        // Example: on the first visit with branch dev, the path is P and lastWorkedPath is null,
        // so the branch loads. Going back and returning with dev again finds P equal, and the
        // listed items stay. After a cancel, userCanceled is true, so the same P is loaded again.
        if (!userCanceled && path.equals(lastWorkedPath)) { // if user did cancle, reload anyway.
            return;
        }
        if (userCanceled) {
            // Clears whatever the cancelled load may have left in the helper's temporary folder
            // before the branch is copied again.
            helper.cleanupBranchesTempFolder();
        }
        // Recorded before loading, so a load that fails with an error other than a missing folder is
        // not retried for the same path unless it was cancelled.
        lastWorkedPath = path;

        AProgressMonitorDialogWithCancel<ResourcesManager> dialogWithCancel = new AProgressMonitorDialogWithCancel<ResourcesManager>(
                getShell()) {

            @Override
            protected ResourcesManager runWithCancel(IProgressMonitor monitor) throws Throwable {
                // Runs inside the progress dialog; the copy must finish before the folder at path
                // is read, and doUnify's result becomes the dialog's execute result.
                helper.loadBranchesToTempFolder(selectedSourceBranch);
                FileResourcesUnityManager fileUnityManager = ResourcesManagerFactory.getInstance()
                        .createFileUnityManager(new File(path));
                return fileUnityManager.doUnify(true);
            }
        };
        // Cleared before loading, so a failed or cancelled load leaves no ResourcesManager from
        // the previous branch in the field.
        resManager = null;
        try {
            String executingMessage = Messages.getString("ListBranchImportItemsWizardPage.loadBranchProject");
            String waitingFinishMessage = Messages.getString("ListBranchImportItemsWizardPage.WaitingFinishMessage");
            dialogWithCancel.run(executingMessage, waitingFinishMessage, true, IProgressMonitor.UNKNOWN);
            Throwable executeException = dialogWithCancel.getExecuteException();

            if (executeException != null) {
                // Rethrown so the catch clauses below sort it: a FileNotFoundException gets the
                // no-valid-items message, and anything else gets an error dialog.
                throw executeException;
            }
            // resManager is only assigned on success; after an error it stays null.
            resManager = dialogWithCancel.getExecuteResult();
        } catch (final FileNotFoundException e) {
            // folder not found
            lastWorkedPath = null;
            // This path returns early, so userCanceled keeps its previous value and the cancel
            // check below is not reached.
            setErrorMessage(Messages.getString("ListBranchImportItemsWizardPage.noValidItemsInPathMessage"));
            setPageComplete(false);
            return;
        } catch (Throwable e) {
            // Control falls through after this dialog; resManager is still null, so unless the
            // load was cancelled the page also shows the no-valid-items error.
            MessageDialog.openError(getShell(), Messages.getString("CopyFromBranchWizard.errorTitle"), e.getMessage()); //$NON-NLS-1$
        }

        // Checked after the try, so both a cancelled load and a normal finish arrive here; a
        // cancel records the warning and forces a reload on the next visit.
        if (dialogWithCancel.isUserCanncelled()) {
            setMessage(Messages.getString("ListBranchImportItemsWizardPage.loadCancelWarning"), WizardPage.WARNING);
            userCanceled = true;
        } else {
            userCanceled = false;
            if (resManager == null) {
                setErrorMessage(Messages.getString("ListBranchImportItemsWizardPage.noValidItemsInPathMessage"));
                setPageComplete(false);
            } else {
                // Uses the one-argument populateItems with the current overwrite state, which
                // createControl initially checks.
                populateItems(overwriteButton.getSelection());
            }
        }
    }

    @Override
    public boolean performFinish() {
        return super.performFinish();
    }
}
