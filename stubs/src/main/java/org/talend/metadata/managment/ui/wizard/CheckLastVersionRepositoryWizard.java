// Stand-in for the host's base of the metadata connection wizards: the folder a new item goes to, the names in use,
// and for an edited item its lock (taken while the wizard is open when the item can be edited, released on
// finish or cancel).
package org.talend.metadata.managment.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public abstract class CheckLastVersionRepositoryWizard extends Wizard {

    protected IWorkbench workbench;

    protected boolean creation;

    protected IStructuredSelection selection;

    protected String[] existingNames;

    /** The folder of the new item, relative to its type's root folder. */
    protected IPath pathToSave;

    protected IRepositoryViewObject repositoryObject;

    /** The connection item the wizard creates or edits. */
    protected ConnectionItem connectionItem;

    private boolean forceReadOnly;

    private boolean locked;

    private IWizardPage currentPage;

    /** forceReadOnly: the item is shown, never edited. */
    protected CheckLastVersionRepositoryWizard(IWorkbench workbench, boolean creation, boolean forceReadOnly) {
        this(workbench, creation);
        this.forceReadOnly = forceReadOnly;
    }

    public ConnectionItem getConnectionItem() {
        return connectionItem;
    }

    /** Saves the edited connection item, releases its lock and tells the views. */
    protected void updateConnectionItem() throws PersistenceException {
        ProxyRepositoryFactory.getInstance().save(connectionItem);
        closeLockStrategy();
        refreshInFinish(false);
    }

    protected CheckLastVersionRepositoryWizard(IWorkbench workbench, boolean creation) {
        this.workbench = workbench;
        this.creation = creation;
    }

    /** The names of the items in use, which a new or renamed item may not take. */
    public String[] getExistingNames() {
        return existingNames;
    }

    public void setRepositoryObject(IRepositoryViewObject repositoryObject) {
        this.repositoryObject = repositoryObject;
    }

    public IRepositoryViewObject getRepositoryObject() {
        return repositoryObject;
    }

    /** A new item can be edited unless the user only reads the project; a stored one also needs its status to allow it. */
    public boolean isRepositoryObjectEditable() {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        if (forceReadOnly) {
            return false;
        }
        if (repositoryObject == null) {
            return !factory.isUserReadOnlyOnCurrentProject();
        }
        return factory.isPotentiallyEditable(repositoryObject);
    }

    /** Locks the edited item when it can be edited. */
    protected void initLockStrategy() {
        if (repositoryObject != null && isRepositoryObjectEditable()) {
            locked = ProxyRepositoryFactory.getInstance().isEditableAndLockIfPossible(repositoryObject.getProperty().getItem());
        }
    }

    /** Releases the lock taken by initLockStrategy. */
    protected void closeLockStrategy() {
        if (locked) {
            locked = false;
            try {
                ProxyRepositoryFactory.getInstance().unlock(repositoryObject.getProperty().getItem());
            } catch (PersistenceException | LoginException e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /** Tells the repository views that the edited item changed (renamed or not). */
    protected void refreshInFinish(boolean nameModified) {
        if (repositoryObject != null) {
            ProxyRepositoryFactory.getInstance().fireRepositoryPropertyChange("repository.properties", //$NON-NLS-1$
                    nameModified ? repositoryObject.getLabel() : null, repositoryObject.getProperty().getItem());
        }
    }

    @Override
    public boolean performCancel() {
        closeLockStrategy();
        return true;
    }

    /** The page the wizard shows, as its pages set it. */
    public IWizardPage getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(IWizardPage currentPage) {
        this.currentPage = currentPage;
    }
}
