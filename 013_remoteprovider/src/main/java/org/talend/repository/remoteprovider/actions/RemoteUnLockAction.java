/*
 * Unlocks selected repository items locked by the current user, reusing the base class's node
 * filter and run loop through doRun.
 */
package org.talend.repository.remoteprovider.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.i18n.Messages;

public class RemoteUnLockAction extends AbstractRemoteRepositoryAction {

    public static final String ID = "org.talend.repository.remoteprovider.actions.unlock";

    public RemoteUnLockAction() {
        this.setId(RemoteUnLockAction.ID);
        this.setText(Messages.getString("RemoteUnLockAction_label")); //$NON-NLS-1$
        this.setImageDescriptor(ImageProvider.getImageDesc(EImage.UNLOCK_ICON));
    }
    
    /**
     * Unlike the base class, enabling depends only on finding candidate nodes, not on Git normal
     * mode.
     */
    @Override
    public void init(final TreeViewer viewer, final IStructuredSelection selection) {
        this.selection = selection;
        this.setEnabled(this.getPossiblesNodes().size() > 0);
    }
    
    /**
     * A node qualifies only if it has an object that is not open in an editor and is not a folder,
     * the repository context is neither offline nor editable-as-read-only, and its status is
     * LOCK_BY_USER; any other status, such as DEFAULT, refuses it.
     */
    protected boolean isPossible(RepositoryNode node) {
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        if(null==node.getObject()){
            return false;
        }
        ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(node.getObject().getProperty().getItem());
        if(RepositoryManager.isOpenedItemInEditor(node.getObject())){
            return false;
        }
        if(node.getObject() instanceof Folder){
            return false;
        }
        if (factory.getRepositoryContext().isOffline()) {
            return false;
        }
        if (factory.getRepositoryContext().isEditableAsReadOnly()) {
            return false;
        }
        if (status == ERepositoryStatus.LOCK_BY_USER) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Entry point from the UI; doRun sets the hook around unlocking each filtered node.
     */
    public void run() {
        this.doRun();
    }
    
    
    /**
     * Exceptions propagate to doRun, which logs them and continues with the next node.
     */
    protected void run(RepositoryNode node) throws PersistenceException, LoginException {
        ProxyRepositoryFactory.getInstance().unlock(node.getObject());
    }
}
