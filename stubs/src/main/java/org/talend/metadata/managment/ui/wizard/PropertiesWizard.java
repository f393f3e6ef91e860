// Stand-in for the host's wizard editing an item's properties: it locks the item while open (another user's lock
// makes it read-only) and saves the property on finish.
package org.talend.metadata.managment.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.Wizard;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.pendo.PendoDataTrackFactory;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public class PropertiesWizard extends Wizard {

    protected IRepositoryViewObject object;

    protected IPath path;

    protected String lastVersionFound;

    private final boolean alreadyEditedByUser;

    public PropertiesWizard(IRepositoryViewObject object, IPath path, boolean useLastVersion) {
        this.object = object;
        this.path = path;
        this.lastVersionFound = object.getVersion();
        this.alreadyEditedByUser = !ProxyRepositoryFactory.getInstance().isEditableAndLockIfPossible(object.getProperty().getItem());
    }

    public IRepositoryViewObject getObject() {
        return object;
    }

    public boolean isAlreadyEditedByUser() {
        return alreadyEditedByUser;
    }

    public boolean isReadOnly() {
        return alreadyEditedByUser || ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject();
    }

    @Override
    public boolean performFinish() {
        try {
            ProxyRepositoryFactory.getInstance().save(object.getProperty());
            return true;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return false;
        } finally {
            unlock();
        }
    }

    @Override
    public boolean performCancel() {
        unlock();
        return true;
    }

    /** Reports the change of the item's properties to the usage tracking. */
    protected void trackAction() {
        PendoDataTrackFactory.getInstance().sendGenericTrack(TrackEvent.EDIT_PROPERTIES, null);
    }

    private void unlock() {
        if (!alreadyEditedByUser) {
            try {
                ProxyRepositoryFactory.getInstance().unlock(object.getProperty().getItem());
            } catch (PersistenceException | LoginException e) {
                ExceptionHandler.process(e);
            }
        }
    }
}
