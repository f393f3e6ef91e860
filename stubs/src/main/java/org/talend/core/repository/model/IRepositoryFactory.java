// Stand-in for the host's repository factory contract: one storage of projects and items (local folder,
// git, svn, remote), driven by the proxy repository factory.
package org.talend.core.repository.model;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SpagoBiServer;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.IRepositoryWorkUnitListener;
import org.talend.core.model.repository.LockInfo;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.RepositoryWorkUnit;

/**
 * Declares the operations of one repository storage, which ProxyRepositoryFactory forwards its
 * calls to: logon and logoff of a project, reading and creating projects, items and folders,
 * versions, deletion and restore, locks and status, work units, and the unloading of resources.
 */
public interface IRepositoryFactory {

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    boolean isAuthenticationNeeded();

    void setAuthenticationNeeded(boolean authenticationNeeded);

    boolean isDisplayToUser();

    void setDisplayToUser(boolean displayToUser);

    List<DynamicFieldBean> getFields();

    void setFields(List<DynamicFieldBean> fields);

    List<DynamicButtonBean> getButtons();

    List<DynamicChoiceBean> getChoices();

    boolean isUserReadOnlyOnCurrentProject();

    void checkAvailability() throws PersistenceException;

    void beforeLogon(IProgressMonitor monitor, Project project) throws PersistenceException, LoginException;

    void logOnProject(IProgressMonitor monitor, Project project) throws LoginException, PersistenceException;

    void logOffProject();

    void logOffProject(Project project, Set<String> logOffSet);

    Project[] readProject() throws BusinessException, PersistenceException;

    Project[] readProject(boolean unloadResource) throws PersistenceException, BusinessException;

    void initialize() throws PersistenceException;

    void setMigrationTasksDone(Project project, List<MigrationTask> list) throws PersistenceException;

    Project createProject(Project projectInfor) throws PersistenceException;

    Project createProject(User authUser, String authPassword, Project projectInfor) throws PersistenceException;

    String isServerValid();

    void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete) throws PersistenceException;

    void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete, boolean isDeleteOnRemote) throws PersistenceException;

    void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete, String version, boolean isDeleteOnRemote) throws PersistenceException;

    void batchDeleteObjectPhysical(Project project, List<IRepositoryViewObject> objToDeleteList, boolean isDeleteAllVersion, boolean isDeleteOnRemote) throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted, boolean allVersions, IFolder... folders) throws PersistenceException;

    List<IRepositoryViewObject> getAllVersion(Project project, String id, boolean avoidSaveProject) throws PersistenceException;

    List<ContextItem> getContextItem(Project project) throws PersistenceException;

    List<Status> getDocumentationStatus() throws PersistenceException;

    IRepositoryViewObject getLastVersion(Project project, String id) throws PersistenceException;

    IRepositoryViewObject getLastVersion(Project project, String id, String folderPath, ERepositoryObjectType type) throws PersistenceException;

    List<ConnectionItem> getMetadataConnectionsItem(Project project) throws PersistenceException;

    List<ModuleNeeded> getModulesNeededForJobs() throws PersistenceException;

    String getNextId();

    List<IRepositoryViewObject> getRecycleBinItems(Project project, boolean... options) throws PersistenceException;

    List<org.talend.core.model.properties.Project> getReferencedProjects(Project project);

    List<SpagoBiServer> getSpagoBiServer() throws PersistenceException;

    ERepositoryStatus getStatus(Item item);

    List<Status> getTechnicalStatus() throws PersistenceException;

    Property getUptodateProperty(Project project, Property property) throws PersistenceException;

    Boolean hasChildren(Object parent);

    boolean isNameAvailable(Project project, Item item, String name, List<IRepositoryViewObject>... givenList) throws PersistenceException;

    boolean lock(Item item) throws PersistenceException, LoginException;

    boolean offline() throws PersistenceException;

    boolean relogonAfterOffline() throws PersistenceException;

    Property reload(Property property) throws PersistenceException;

    Property reload(Property property, IFile file) throws PersistenceException;

    void save(Project project, Item item) throws PersistenceException;

    void save(Project project, Item item, boolean isMigrationTask) throws PersistenceException;

    void save(Project project, Property property) throws PersistenceException;

    void saveProject(Project project) throws PersistenceException;

    boolean setAuthorByLogin(Item item, String login) throws PersistenceException;

    void setDocumentationStatus(List<Status> list) throws PersistenceException;

    void setSpagoBiServer(List<SpagoBiServer> list) throws PersistenceException;

    void setTechnicalStatus(List<Status> list) throws PersistenceException;

    boolean unlock(Item item) throws PersistenceException, LoginException;

    RootContainer<String, IRepositoryViewObject> getRoutineFromProject(Project project) throws PersistenceException;

    void deleteFolder(Project project, ERepositoryObjectType type, IPath path) throws PersistenceException;

    Item copy(Item item, IPath path) throws PersistenceException, BusinessException;

    Item copy(Item item, IPath path, boolean changeLabelWithCopyPrefix) throws PersistenceException, BusinessException;

    Item copy(Item originalItem, IPath path, String newItemName) throws PersistenceException, BusinessException;

    void create(Project project, Item item, IPath path, boolean... isImportItem) throws PersistenceException;

    Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label) throws PersistenceException;

    boolean isPathValid(Project project, ERepositoryObjectType type, IPath path, String label) throws PersistenceException;

    void moveFolder(ERepositoryObjectType type, IPath sourcePath, IPath targetPath) throws PersistenceException;

    void moveObject(IRepositoryViewObject objToMove, IPath newPath) throws PersistenceException;

    void renameFolder(ERepositoryObjectType type, IPath path, String label) throws PersistenceException;

    void restoreObject(IRepositoryViewObject objToRestore, IPath path) throws PersistenceException;

    void restoreObject(Project project, IRepositoryViewObject objToRestore, IPath path) throws PersistenceException;

    void updateItemsPath(ERepositoryObjectType type, IPath targetPath) throws PersistenceException;

    void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit);

    void unloadResources(Property property);

    void unloadResources();

    void unloadResources(String uriString);

    List<IRepositoryViewObject> getAllVersion(Project project, String id, String relativeFolder, ERepositoryObjectType type) throws PersistenceException;

    FolderItem getFolderItem(Project project, ERepositoryObjectType itemType, IPath path);

    void addRepositoryWorkUnitListener(IRepositoryWorkUnitListener listener);

    void reloadProject(Project project) throws PersistenceException;

    boolean enableSandboxProject() throws PersistenceException;

    boolean isLocalConnectionProvider() throws PersistenceException;

    List<IRepositoryViewObject> getMetadataByFolder(Project project, ERepositoryObjectType itemType, IPath path);

    XmiResourceManager getResourceManager();

    void deleteFolder(Project project, ERepositoryObjectType type, IPath path, boolean fromEmptyRecycleBin) throws PersistenceException;

    void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete, String version, boolean fromEmptyRecycleBin, boolean isDeleteOnRemote) throws PersistenceException;

    Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label, boolean isImportItem) throws PersistenceException;

    RootContainer<String, IRepositoryViewObject> getTdqRepositoryViewObjects(Project project, ERepositoryObjectType type, String folderName, boolean[] options) throws PersistenceException;

    boolean canLock(Item item) throws PersistenceException;

    boolean canUnlock(Item item) throws PersistenceException;

    void executeMigrations(Project mainProject, boolean beforeLogon, SubMonitor monitorWrap) throws PersistenceException;

    RootContainer<String, IRepositoryViewObject> getMetadata(Project project, ERepositoryObjectType type, boolean... options) throws PersistenceException;

    RootContainer<String, IRepositoryViewObject> getRootContainerFromType(Project project, ERepositoryObjectType type);

    LockInfo getLockInfo(Item item);

    IRepositoryFactory getDelegateRepositoryFactory();

    String getNavigatorViewDescription();

    void updateLockStatus() throws PersistenceException;

    boolean isModified(Object property);

    void moveObjectMulti(IRepositoryViewObject[] objToMove, IPath newPath) throws PersistenceException;

    RootContainer<String, IRepositoryViewObject> getObjectFromFolder(Project project, ERepositoryObjectType type, String folderName, int options) throws PersistenceException;

    void afterLogon(IProgressMonitor monitor);

    String getStorage();

    void setStorage(String storage);

    List<ILockBean> getAllRemoteLocks();

    Project[] readProject(boolean local, boolean reuseExisting, IProject... eclipseProjects) throws PersistenceException;

    void loadProjectAndSetContext(IProject eclipseProject) throws PersistenceException;

    void loadProjectAndSetContext(Project project, IProject eclipseProject, boolean updateCurrentProject) throws PersistenceException;

    void initProjectRepository(Project project, String branchForMainProject) throws PersistenceException;

    byte[] getReferenceSettingContent(Project project, String branch) throws PersistenceException;

    boolean isRepositoryBusy();

    RepositoryWorkUnit getWorkUnitInProgress();

    void deleteOldVersionPhysical(Project project, IRepositoryViewObject objToDelete, String version) throws PersistenceException;

    void batchDeleteOldVersionsPhysical(Project project, List<IRepositoryViewObject> objToDeleteList, boolean isDeleteOnRemote, IProgressMonitor monitor) throws PersistenceException;

}
