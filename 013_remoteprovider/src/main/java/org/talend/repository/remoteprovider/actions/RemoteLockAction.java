/*
 * Locks selected repository items on a remote repository. isPossible accepts only nodes whose item
 * has default status, that are not folders and that are outside a local connection provider. run
 * asks the repository factory to lock each one, and on failure shows an error dialog with the
 * deepest cause.
 */
package org.talend.repository.remoteprovider.actions;

import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.Folder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.i18n.Messages;

public class RemoteLockAction extends AbstractRemoteRepositoryAction {

    public static final String ID = "org.talend.repository.remoteprovider.actions.lock";

    public RemoteLockAction() {
        this.setId(RemoteLockAction.ID);
        this.setText(Messages.getString("RemoteLockAction_label")); //$NON-NLS-1$
        this.setImageDescriptor(ImageProvider.getImageDesc(EImage.LOCK_ICON));
    }
    
    protected boolean isPossible(RepositoryNode node) {
        if(null==node.getObject()){
            return false;
        }
        ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(node.getObject().getProperty().getItem());
        // Items already locked, or in any other non-default status, are not offered.
        if(status != ERepositoryStatus.DEFAULT){
            return false;
        }
        boolean local = false;
        try {
            // If the provider check itself fails, the node is treated as local and refused.
            local = ProxyRepositoryFactory.getInstance().isLocalConnectionProvider();
        } catch (PersistenceException e) {
            local = true;
        }
        if(local){
            return false;
        }
        if(node.getObject() instanceof Folder){
            return false;
        }
        return true;
    }

    protected void run(RepositoryNode node) throws PersistenceException, LoginException {
        try {
            ProxyRepositoryFactory.getInstance().lock(node.getObject());
        } catch (Exception e) {
            ExceptionHandler.process(e);
            // Walks the cause chain to its last link; for a wrapper around a PersistenceException
            // caused by an IOException, the IOException's message fills the dialog.
            Throwable causedBy = e;
            Throwable tempCausedBy = causedBy;
            do{
                causedBy = tempCausedBy;
                tempCausedBy = causedBy.getCause();
            }while(tempCausedBy != null);
            // The message shows only the root cause text, while the full exception is passed to
            // the dialog as well as logged above.
            ExceptionMessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("RemoteLockAction_error_dialog_title"),
                    Messages.getString("RemoteLockAction_error_dialog_message", causedBy.getMessage()), e);
        }
    }
}
