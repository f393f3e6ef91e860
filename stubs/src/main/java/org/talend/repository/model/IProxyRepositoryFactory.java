// Stand-in for the host's proxy repository factory contract: repository operations on the logged-on project.
package org.talend.repository.model;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.RepositoryWorkUnit;

/**
 * Declares the repository operations called on the logged-on project: log-on and log-off, creating
 * and saving items and properties, queries by type, id and version, folders, logical and physical
 * deletion, restore, move, status and locking, and unloading resources; many take an explicit
 * Project in an overload.
 */
public interface IProxyRepositoryFactory {

    String NAME_PATTERN = "^[a-zA-Z_][a-zA-Z0-9_]*$"; //$NON-NLS-1$

    RepositoryContext getRepositoryContext();

    IRepositoryFactory getRepositoryFactoryFromProvider();

    void setRepositoryFactoryFromProvider(IRepositoryFactory factory);

    XmiResourceManager getXmiResourceManager();

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

    void fireRepositoryPropertyChange(String property, Object oldValue, Object newValue);

    void initialize() throws PersistenceException;

    Project[] readProject() throws PersistenceException, BusinessException;

    void saveProject(Project project) throws PersistenceException;

    void logOnProject(Project project, IProgressMonitor monitor) throws LoginException, PersistenceException;

    void logOffProject();

    boolean isFullLogonFinished();

    boolean isUserReadOnlyOnCurrentProject();

    boolean isLocalConnectionProvider() throws PersistenceException;

    String getNextId();

    void create(Item item, IPath path, boolean... isImportItem) throws PersistenceException;

    void create(Project project, Item item, IPath path, boolean... isImportItem) throws PersistenceException;

    void save(Item item) throws PersistenceException;

    void save(Item item, boolean isMigrationTask) throws PersistenceException;

    /** As save(item, isMigrationTask[0]): the first flag tells a save made by a migration task. */
    void save(Item item, boolean... isMigrationTask) throws PersistenceException;

    void save(Project project, Item item) throws PersistenceException;

    void save(Property property, String... originalNameAndVersion) throws PersistenceException;

    void save(Project project, Property property) throws PersistenceException;

    Property reload(Property property) throws PersistenceException;

    Property getUptodateProperty(Property property) throws PersistenceException;

    List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException;

    List<IRepositoryViewObject> getAll(ERepositoryObjectType type, boolean withDeleted) throws PersistenceException;

    List<IRepositoryViewObject> getAll(ERepositoryObjectType type, boolean withDeleted, boolean allVersions)
            throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type) throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted)
            throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException;

    IRepositoryViewObject getLastVersion(String id) throws PersistenceException;

    IRepositoryViewObject getLastVersion(Project project, String id) throws PersistenceException;

    IRepositoryViewObject getLastVersion(String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException;

    IRepositoryViewObject getLastVersion(Project project, String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException;

    List<IRepositoryViewObject> getAllVersion(String id) throws PersistenceException;

    List<IRepositoryViewObject> getAllVersion(Project project, String id, boolean avoidSaveProject)
            throws PersistenceException;

    List<IRepositoryViewObject> getAllVersion(String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException;

    List<IRepositoryViewObject> getAllVersion(Project project, String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException;

    IRepositoryViewObject getSpecificVersion(String id, String version, boolean avoidSaveProject)
            throws PersistenceException;

    IRepositoryViewObject getSpecificVersion(Project project, String id, String version, boolean avoidSaveProject)
            throws PersistenceException;

    Folder createFolder(ERepositoryObjectType type, IPath path, String label) throws PersistenceException;

    Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label) throws PersistenceException;

    FolderItem getFolderItem(Project project, ERepositoryObjectType itemType, IPath path);

    void deleteObjectLogical(IRepositoryViewObject objToDelete) throws PersistenceException, BusinessException;

    void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete) throws PersistenceException, BusinessException;

    /** The flag tells whether the whole item or only this version is deleted; both move the item to the recycle bin. */
    void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete, boolean allVersions)
            throws PersistenceException, BusinessException;

    void deleteObjectPhysical(IRepositoryViewObject objToDelete) throws PersistenceException;

    void restoreObject(IRepositoryViewObject objToRestore, IPath path) throws PersistenceException, BusinessException;

    void restoreObject(Project project, IRepositoryViewObject objToRestore, IPath path) throws PersistenceException,
            BusinessException;

    void moveObject(IRepositoryViewObject objToMove, IPath targetPath, IPath... sourcePath) throws PersistenceException,
            BusinessException;

    ERepositoryStatus getStatus(Item item);

    ERepositoryStatus getStatus(IRepositoryViewObject object);

    boolean isPotentiallyEditable(IRepositoryViewObject object);

    boolean isEditableAndLockIfPossible(Item item);

    boolean isModified(Object property);

    void lock(Item item) throws PersistenceException, LoginException;

    void lock(IRepositoryViewObject object) throws PersistenceException, LoginException;

    void unlock(Item item) throws PersistenceException, LoginException;

    void unlock(IRepositoryViewObject object) throws PersistenceException, LoginException;

    boolean isRepositoryBusy();

    void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit);

    void unloadResources(Property property);

    void unloadResources();
}
