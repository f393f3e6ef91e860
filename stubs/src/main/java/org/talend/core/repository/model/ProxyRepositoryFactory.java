// Stand-in for the host's proxy repository factory: runs each repository operation of the logged-on project on the
// active repository factory (local by default; the git, svn and remote providers set theirs), and logs on as the
// host does (logon of the factory, then the registered migration tasks on every item).
package org.talend.core.repository.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.routines.CodesJarInfo;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.documentation.ERepositoryActionName;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * Singleton that hands each repository operation to one active IRepositoryFactory, a
 * LocalRepositoryFactory until setRepositoryFactoryFromProvider replaces it, and uses the
 * context's current project where a call names none. logOnProject runs the registered login tasks
 * and sets the project in the RepositoryContext, which is created on first use. It then runs the
 * factory's beforeLogon and logOnProject, opens the matching Eclipse workspace project, and runs
 * the migrations and afterLogon. isFullLogonFinished turns true only after all of these return.
 * Most create, save, delete, move and lock calls fire property changes through one
 * PropertyChangeSupport. create, createFolder and saving a property also refresh the workspace
 * project when it is open.
 */
public final class ProxyRepositoryFactory implements IProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private IRepositoryFactory repositoryFactoryFromProvider = new LocalRepositoryFactory();

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private boolean fullLogonFinished;

    private ProxyRepositoryFactory() {
    }

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext rc = (RepositoryContext) ctx.getProperty(Context.REPOSITORY_CONTEXT_KEY);
        if (rc == null) {
            rc = new RepositoryContext();
            ctx.putProperty(Context.REPOSITORY_CONTEXT_KEY, rc);
        }
        return rc;
    }

    private Project current() {
        return getRepositoryContext().getProject();
    }

    @Override
    public IRepositoryFactory getRepositoryFactoryFromProvider() {
        return repositoryFactoryFromProvider;
    }

    @Override
    public void setRepositoryFactoryFromProvider(IRepositoryFactory factory) {
        this.repositoryFactoryFromProvider = factory;
    }

    @Override
    public XmiResourceManager getXmiResourceManager() {
        return repositoryFactoryFromProvider.getResourceManager();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    @Override
    public void fireRepositoryPropertyChange(String property, Object oldValue, Object newValue) {
        support.firePropertyChange(property, oldValue, newValue);
    }

    // ---------------------------------------------------------------- logon

    @Override
    public void initialize() throws PersistenceException {
        repositoryFactoryFromProvider.initialize();
    }

    @Override
    public Project[] readProject() throws PersistenceException, BusinessException {
        return repositoryFactoryFromProvider.readProject();
    }

    public Project createProject(Project projectInfor) throws PersistenceException {
        return repositoryFactoryFromProvider.createProject(projectInfor);
    }

    @Override
    public void saveProject(Project project) throws PersistenceException {
        repositoryFactoryFromProvider.saveProject(project);
    }

    /** Logs on as the host does: the registered login tasks, the factory's logon, then the registered migration tasks. */
    @Override
    public void logOnProject(Project project, IProgressMonitor monitor) throws LoginException, PersistenceException {
        IProgressMonitor pm = monitor == null ? new NullProgressMonitor() : monitor;
        fullLogonFinished = false;
        host.LoginTasks.run(pm);
        ProjectManager.getInstance().addProject(project);
        // the project being logged on is the context's from the start (the remote factory replaces it there)
        getRepositoryContext().setProject(project);
        repositoryFactoryFromProvider.beforeLogon(pm, project);
        repositoryFactoryFromProvider.logOnProject(pm, project);
        openWorkspaceProject(project);
        getRepositoryContext().setProject(project);
        repositoryFactoryFromProvider.initialize();
        executeMigrations(project);
        // what the provider does with the migrations of the logon (a remote one: the projects referred to)
        repositoryFactoryFromProvider.executeMigrations(project, true, SubMonitor.convert(pm));
        repositoryFactoryFromProvider.afterLogon(pm);
        fullLogonFinished = true;
    }

    /** Runs every migration task registered on org.talend.core.migrationTask on every item of the project. */
    public void executeMigrations(Project project) throws PersistenceException {
        host.Migrations.run(this, project);
    }

    @Override
    public void logOffProject() {
        fullLogonFinished = false;
        repositoryFactoryFromProvider.logOffProject();
        getRepositoryContext().setProject(null);
        // the next logon prepares and logs on the projects again
        ProjectManager.getInstance().getBeforeLogonRecords().clear();
        ProjectManager.getInstance().getLogonRecords().clear();
        ProjectManager.getInstance().getMigrationRecords().clear();
    }

    @Override
    public boolean isFullLogonFinished() {
        return fullLogonFinished;
    }

    @Override
    public boolean isUserReadOnlyOnCurrentProject() {
        return repositoryFactoryFromProvider.isUserReadOnlyOnCurrentProject();
    }

    @Override
    public boolean isLocalConnectionProvider() throws PersistenceException {
        return repositoryFactoryFromProvider.isLocalConnectionProvider();
    }

    // ---------------------------------------------------------------- items

    @Override
    public String getNextId() {
        return repositoryFactoryFromProvider.getNextId();
    }

    @Override
    public void create(Item item, IPath path, boolean... isImportItem) throws PersistenceException {
        create(current(), item, path, isImportItem);
    }

    @Override
    public void create(Project project, Item item, IPath path, boolean... isImportItem) throws PersistenceException {
        repositoryFactoryFromProvider.create(project, item, path == null ? Path.EMPTY : path, isImportItem);
        refreshWorkspaceProject(project);
        fireRepositoryPropertyChange(ERepositoryActionName.CREATE.getName(), null, item);
    }

    /**
     * Opens the project in the Eclipse workspace where one runs, on the project's folder: the host's projects are
     * open workspace projects, so their files are workspace files.
     */
    private static void openWorkspaceProject(Project project) {
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // no builder runs in the stand-in: a build after each change would only hold the job manager busy
            IWorkspaceDescription settings = workspace.getDescription();
            if (settings.isAutoBuilding()) {
                settings.setAutoBuilding(false);
                workspace.setDescription(settings);
            }
            IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
            IPath folder = new Path(XmiResourceManager.getProjectFolder(project).getAbsolutePath());
            if (eclipseProject.exists() && !folder.equals(eclipseProject.getLocation())) {
                eclipseProject.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
            }
            if (!eclipseProject.exists()) {
                IProjectDescription description = workspace.newProjectDescription(eclipseProject.getName());
                if (!folder.equals(workspace.getRoot().getLocation().append(eclipseProject.getName()))) {
                    description.setLocation(folder);
                }
                eclipseProject.create(description, null);
            }
            eclipseProject.open(null);
            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
    }

    /** Lets the Eclipse workspace see the files the factory wrote in the project. */
    private static void refreshWorkspaceProject(Project project) {
        try {
            IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
            if (eclipseProject.isOpen()) {
                eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public void save(Item item) throws PersistenceException {
        save(item, false);
    }

    @Override
    public void save(Item item, boolean isMigrationTask) throws PersistenceException {
        if (isMigrationTask) {
            repositoryFactoryFromProvider.save(current(), item, true);
        } else {
            // the provider's save of an item (a remote provider saves in a work unit of its own)
            repositoryFactoryFromProvider.save(current(), item);
        }
        fireRepositoryPropertyChange(ERepositoryActionName.SAVE.getName(), null, item);
    }

    @Override
    public void save(Item item, boolean... isMigrationTask) throws PersistenceException {
        save(item, isMigrationTask.length > 0 && isMigrationTask[0]);
    }

    @Override
    public void save(Project project, Item item) throws PersistenceException {
        repositoryFactoryFromProvider.save(project, item);
    }

    @Override
    public void save(Property property, String... originalNameAndVersion) throws PersistenceException {
        repositoryFactoryFromProvider.save(current(), property);
        // a new name renames the item's files
        refreshWorkspaceProject(current());
        boolean renamed = originalNameAndVersion.length > 0 && !property.getLabel().equals(originalNameAndVersion[0]);
        fireRepositoryPropertyChange((renamed ? ERepositoryActionName.RENAME : ERepositoryActionName.SAVE).getName(), null,
                property.getItem());
    }

    @Override
    public void save(Project project, Property property) throws PersistenceException {
        repositoryFactoryFromProvider.save(project, property);
    }

    @Override
    public Property reload(Property property) throws PersistenceException {
        return repositoryFactoryFromProvider.reload(property);
    }

    @Override
    public Property getUptodateProperty(Property property) throws PersistenceException {
        return repositoryFactoryFromProvider.getUptodateProperty(current(), property);
    }

    @Override
    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException {
        return getAll(current(), type, false, false);
    }

    @Override
    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type, boolean withDeleted) throws PersistenceException {
        return getAll(current(), type, withDeleted, false);
    }

    @Override
    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type, boolean withDeleted, boolean allVersions)
            throws PersistenceException {
        return getAll(current(), type, withDeleted, allVersions);
    }

    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type) throws PersistenceException {
        return getAll(project, type, false, false);
    }

    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted)
            throws PersistenceException {
        return getAll(project, type, withDeleted, false);
    }

    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException {
        return repositoryFactoryFromProvider.getAll(project, type, withDeleted, allVersions);
    }

    @Override
    public IRepositoryViewObject getLastVersion(String id) throws PersistenceException {
        return getLastVersion(current(), id);
    }

    @Override
    public IRepositoryViewObject getLastVersion(Project project, String id) throws PersistenceException {
        return repositoryFactoryFromProvider.getLastVersion(project, id);
    }

    @Override
    public IRepositoryViewObject getLastVersion(String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException {
        return getLastVersion(current(), id, folderPath, type);
    }

    @Override
    public IRepositoryViewObject getLastVersion(Project project, String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException {
        return repositoryFactoryFromProvider.getLastVersion(project, id, folderPath, type);
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(String id) throws PersistenceException {
        return getAllVersion(current(), id, false);
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(Project project, String id, boolean avoidSaveProject)
            throws PersistenceException {
        return repositoryFactoryFromProvider.getAllVersion(project, id, avoidSaveProject);
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException {
        return repositoryFactoryFromProvider.getAllVersion(current(), id, folderPath, type);
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(Project project, String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException {
        return repositoryFactoryFromProvider.getAllVersion(project, id, folderPath, type);
    }

    @Override
    public IRepositoryViewObject getSpecificVersion(String id, String version, boolean avoidSaveProject)
            throws PersistenceException {
        return getSpecificVersion(current(), id, version, avoidSaveProject);
    }

    @Override
    public IRepositoryViewObject getSpecificVersion(Project project, String id, String version, boolean avoidSaveProject)
            throws PersistenceException {
        for (IRepositoryViewObject o : getAllVersion(project, id, avoidSaveProject)) {
            if (o.getVersion().equals(version)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public Folder createFolder(ERepositoryObjectType type, IPath path, String label) throws PersistenceException {
        return createFolder(current(), type, path, label);
    }

    @Override
    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException {
        Folder folder = repositoryFactoryFromProvider.createFolder(project, type, path, label);
        refreshWorkspaceProject(project);
        return folder;
    }

    @Override
    public FolderItem getFolderItem(Project project, ERepositoryObjectType itemType, IPath path) {
        return repositoryFactoryFromProvider.getFolderItem(project, itemType, path);
    }

    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label, boolean isImportItem)
            throws PersistenceException {
        Folder folder = repositoryFactoryFromProvider.createFolder(project, type, path, label, isImportItem);
        refreshWorkspaceProject(project);
        return folder;
    }

    /** The folders of the type in the project, each as its path under the type's root folder (e.g. "a", "a/b"). */
    public List<String> getFolders(Project project, ERepositoryObjectType type) throws PersistenceException {
        List<String> folders = new ArrayList<>();
        FolderItem root = getFolderItem(project, type, Path.EMPTY);
        if (root != null) {
            addFolders(root, Path.EMPTY, folders);
        }
        return folders;
    }

    private static void addFolders(FolderItem folder, IPath path, List<String> folders) {
        for (Object child : folder.getChildren()) {
            if (child instanceof FolderItem && ((FolderItem) child).getProperty() != null) {
                IPath childPath = path.append(((FolderItem) child).getProperty().getLabel());
                folders.add(childPath.toString());
                addFolders((FolderItem) child, childPath, folders);
            }
        }
    }

    @Override
    public void deleteObjectLogical(IRepositoryViewObject objToDelete) throws PersistenceException, BusinessException {
        deleteObjectLogical(current(), objToDelete);
    }

    @Override
    public void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete)
            throws PersistenceException, BusinessException {
        repositoryFactoryFromProvider.deleteObjectLogical(project, objToDelete);
        fireRepositoryPropertyChange(ERepositoryActionName.DELETE.getName(), null, objToDelete);
    }

    @Override
    public void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete, boolean allVersions)
            throws PersistenceException, BusinessException {
        deleteObjectLogical(project, objToDelete);
    }

    @Override
    public void deleteObjectPhysical(IRepositoryViewObject objToDelete) throws PersistenceException {
        repositoryFactoryFromProvider.deleteObjectPhysical(current(), objToDelete, null, false);
        fireRepositoryPropertyChange(ERepositoryActionName.DELETE.getName(), null, objToDelete);
    }

    @Override
    public void restoreObject(IRepositoryViewObject objToRestore, IPath path) throws PersistenceException, BusinessException {
        repositoryFactoryFromProvider.restoreObject(current(), objToRestore, path);
    }

    @Override
    public void restoreObject(Project project, IRepositoryViewObject objToRestore, IPath path)
            throws PersistenceException, BusinessException {
        repositoryFactoryFromProvider.restoreObject(project, objToRestore, path);
    }

    @Override
    public void moveObject(IRepositoryViewObject objToMove, IPath targetPath, IPath... sourcePath)
            throws PersistenceException, BusinessException {
        repositoryFactoryFromProvider.moveObject(objToMove, targetPath);
        fireRepositoryPropertyChange(ERepositoryActionName.MOVE.getName(), null, objToMove);
    }

    // ---------------------------------------------------------------- status and locks

    @Override
    public ERepositoryStatus getStatus(Item item) {
        return repositoryFactoryFromProvider.getStatus(item);
    }

    @Override
    public ERepositoryStatus getStatus(IRepositoryViewObject object) {
        return object == null || object.getProperty() == null ? ERepositoryStatus.DEFAULT
                : getStatus(object.getProperty().getItem());
    }

    @Override
    public boolean isPotentiallyEditable(IRepositoryViewObject object) {
        return !isUserReadOnlyOnCurrentProject() && getStatus(object).isPotentiallyEditable();
    }

    @Override
    public boolean isEditableAndLockIfPossible(Item item) {
        try {
            if (getStatus(item) == ERepositoryStatus.DEFAULT) {
                lock(item);
            }
        } catch (PersistenceException | LoginException e) {
            return false;
        }
        return getStatus(item).isEditable();
    }

    @Override
    public boolean isModified(Object property) {
        return repositoryFactoryFromProvider.isModified(property);
    }

    @Override
    public void lock(Item item) throws PersistenceException, LoginException {
        if (repositoryFactoryFromProvider.lock(item)) {
            fireRepositoryPropertyChange("lock", null, item); //$NON-NLS-1$
        }
    }

    @Override
    public void lock(IRepositoryViewObject object) throws PersistenceException, LoginException {
        lock(object.getProperty().getItem());
    }

    @Override
    public void unlock(Item item) throws PersistenceException, LoginException {
        if (repositoryFactoryFromProvider.unlock(item)) {
            fireRepositoryPropertyChange("unlock", null, item); //$NON-NLS-1$
        }
    }

    @Override
    public void unlock(IRepositoryViewObject object) throws PersistenceException, LoginException {
        unlock(object.getProperty().getItem());
    }

    public void updateLockStatus() throws PersistenceException {
        repositoryFactoryFromProvider.updateLockStatus();
    }

    // ---------------------------------------------------------------- work units and resources

    @Override
    public boolean isRepositoryBusy() {
        return repositoryFactoryFromProvider.isRepositoryBusy();
    }

    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit) {
        if (workUnit.getProject() == null) {
            workUnit.setProject(current());
        }
        repositoryFactoryFromProvider.executeRepositoryWorkUnit(workUnit);
    }

    @Override
    public void unloadResources(Property property) {
        repositoryFactoryFromProvider.unloadResources(property);
    }

    @Override
    public void unloadResources() {
        repositoryFactoryFromProvider.unloadResources();
    }

    /** Every item of every type of the project (last versions, deleted ones too). */
    public List<IRepositoryViewObject> getAllItems(Project project) throws PersistenceException {
        List<IRepositoryViewObject> result = new ArrayList<>();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.hasFolder()) {
                result.addAll(getAll(project, type, true, false));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- remote projects

    /** The login tasks of the host are its migration tasks here: they run again on the current project. */
    public void executeRequiredLoginTasks(IProgressMonitor monitor) throws PersistenceException {
        if (current() != null) {
            executeMigrations(current());
        }
    }

    /** The locks the remote server holds, as the active repository factory reads them. */
    public List<ILockBean> getAllRemoteLocks() {
        return repositoryFactoryFromProvider.getAllRemoteLocks();
    }

    /** Reads the project of the Eclipse project and makes it the current one. */
    public void loadProjectAndSetContext(IProject eclipseProject) throws PersistenceException {
        repositoryFactoryFromProvider.loadProjectAndSetContext(eclipseProject);
    }

    public void loadProjectAndSetContext(Project project, IProject eclipseProject, boolean updateCurrentProject)
            throws PersistenceException {
        repositoryFactoryFromProvider.loadProjectAndSetContext(project, eclipseProject, updateCurrentProject);
    }

    /** The code jars of that type in the current project. */
    public List<IRepositoryViewObject> getAllCodesJars(ERepositoryObjectType type) throws PersistenceException {
        return getAll(type);
    }

    public List<IRepositoryViewObject> getAllCodesJars(Project project, ERepositoryObjectType type) throws PersistenceException {
        return getAll(project, type);
    }

    /** The routines kept in a code jar: the items whose parent is the jar's item. */
    public List<IRepositoryViewObject> getAllInnerCodes(CodesJarInfo info) throws PersistenceException {
        List<IRepositoryViewObject> inner = new ArrayList<>();
        for (IRepositoryViewObject object : getAll(ERepositoryObjectType.ROUTINES)) {
            if (object.getProperty().getItem().getParent() == info.getProperty().getItem()) {
                inner.add(object);
            }
        }
        return inner;
    }

    /** The project that holds the item. */
    public org.talend.core.model.properties.Project getProject(Item item) {
        return ProjectManager.getInstance().getProject(item);
    }

    /** A project read again from its storage replaces the one kept for it (same technical label). */
    public void updateEmfProjectContent(org.talend.core.model.properties.Project emfProject) {
        Project project = ProjectManager.getInstance().getProjectFromProjectTechLabel(emfProject.getTechnicalLabel());
        if (project != null) {
            project.setEmfProject(emfProject);
        }
    }
}
