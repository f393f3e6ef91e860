// Stand-in for the host's local repository factory: a project is a folder of the workspace (see host.Workspace)
// holding talend.project; items are XMI .properties/.item files in their type's folder (XmiResourceManager),
// with real ids, versions, folders, logical deletion and locks kept in the item state.
package org.talend.repository.localprovider.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.data.container.Container;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.model.properties.SpagoBiServer;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.IRepositoryWorkUnitListener;
import org.talend.core.model.repository.LockInfo;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.DynamicButtonBean;
import org.talend.core.repository.model.DynamicChoiceBean;
import org.talend.core.repository.model.DynamicFieldBean;
import org.talend.core.repository.model.FolderHelper;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;

/**
 * Implements IRepositoryFactory directly and reads and writes item files on disk, unlike the
 * host's local factory, which extends AbstractEMFRepositoryFactory and goes through the projects
 * of the Eclipse workspace.
 */
public class LocalRepositoryFactory implements IRepositoryFactory {

    public static final String LOCAL_ID = "local"; //$NON-NLS-1$

    public XmiResourceManager xmiResourceManager = new XmiResourceManager();

    private String id = LOCAL_ID;

    private String name = "Local"; //$NON-NLS-1$

    private boolean authenticationNeeded;

    private boolean displayToUser = true;

    private List<DynamicFieldBean> fields = new ArrayList<>();

    private String storage = LOCAL_ID;

    private RepositoryWorkUnit<?> workUnitInProgress;

    private final List<IRepositoryWorkUnitListener> workUnitListeners = new CopyOnWriteArrayList<>();

    public RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        return (RepositoryContext) ctx.getProperty(Context.REPOSITORY_CONTEXT_KEY);
    }

    protected User getConnectedUser() {
        RepositoryContext rc = getRepositoryContext();
        return rc == null ? null : rc.getUser();
    }

    // ---------------------------------------------------------------- description of the provider

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isAuthenticationNeeded() {
        return authenticationNeeded;
    }

    @Override
    public void setAuthenticationNeeded(boolean authenticationNeeded) {
        this.authenticationNeeded = authenticationNeeded;
    }

    @Override
    public boolean isDisplayToUser() {
        return displayToUser;
    }

    @Override
    public void setDisplayToUser(boolean displayToUser) {
        this.displayToUser = displayToUser;
    }

    @Override
    public List<DynamicFieldBean> getFields() {
        return fields;
    }

    @Override
    public void setFields(List<DynamicFieldBean> fields) {
        this.fields = fields;
    }

    @Override
    public List<DynamicButtonBean> getButtons() {
        return new ArrayList<>();
    }

    @Override
    public List<DynamicChoiceBean> getChoices() {
        return new ArrayList<>();
    }

    @Override
    public String getStorage() {
        return storage;
    }

    @Override
    public void setStorage(String storage) {
        this.storage = storage;
    }

    @Override
    public String getNavigatorViewDescription() {
        Project project = getRepositoryContext() == null ? null : getRepositoryContext().getProject();
        return project == null ? "" : project.getLabel(); //$NON-NLS-1$
    }

    @Override
    public boolean isUserReadOnlyOnCurrentProject() {
        return false;
    }

    @Override
    public boolean isLocalConnectionProvider() throws PersistenceException {
        return true;
    }

    @Override
    public String isServerValid() {
        return ""; //$NON-NLS-1$
    }

    @Override
    public void checkAvailability() throws PersistenceException {
        // a local folder is always there
    }

    @Override
    public boolean enableSandboxProject() throws PersistenceException {
        return false;
    }

    private static LocalRepositoryFactory instance;

    /** The local factory the host keeps for local projects. */
    public static synchronized LocalRepositoryFactory getInstance() {
        if (instance == null) {
            instance = new LocalRepositoryFactory();
        }
        return instance;
    }

    public void setXmiResourceManager(XmiResourceManager xmiResourceManager) {
        this.xmiResourceManager = xmiResourceManager;
    }

    @Override
    public XmiResourceManager getResourceManager() {
        return xmiResourceManager;
    }

    @Override
    public IRepositoryFactory getDelegateRepositoryFactory() {
        return null;
    }

    // ---------------------------------------------------------------- projects

    /** The folder of a project on disk. */
    public File getProjectFolder(Project project) {
        return XmiResourceManager.getProjectFolder(project);
    }

    @Override
    public Project createProject(Project projectInfor) throws PersistenceException {
        File folder = host.Workspace.projectFolder(projectInfor.getTechnicalLabel());
        if (xmiResourceManager.hasTalendProjectFile(folder)) {
            throw new PersistenceException("The project " + projectInfor.getLabel() + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        folder.mkdirs();
        org.talend.core.model.properties.Project emf = projectInfor.getEmfProject();
        emf.setLocal(true);
        if (emf.getCreationDate() == null) {
            emf.setCreationDate(new Date());
        }
        boolean versioned = emf.getProductVersion() == null;
        if (versioned) {
            // the program that made it, as the host writes it: its product name and version
            emf.setProductVersion(org.talend.core.ui.branding.IBrandingService.get().getFullProductName() + "-" //$NON-NLS-1$
                    + org.talend.commons.utils.VersionUtils.getVersion());
        }
        Resource resource = xmiResourceManager.createProjectResource(folder);
        resource.getContents().add(emf);
        if (emf.getAuthor() != null && emf.getAuthor().eResource() == null) {
            resource.getContents().add(emf.getAuthor());
        }
        xmiResourceManager.saveResource(resource);
        // the project's settings file, which a new project holds from the start (kept, like the project, in its storage)
        Resource settings = xmiResourceManager.getResourceSet()
                .createResource(XmiResourceManager.toURI(new File(folder, ".settings/project.settings"))); //$NON-NLS-1$
        xmiResourceManager.saveResource(settings);
        if (versioned) {
            // and in its settings, as when a logon writes the version
            updatePreferenceProjectVersion(projectInfor);
        }
        return projectInfor;
    }

    @Override
    public Project createProject(User authUser, String authPassword, Project projectInfor) throws PersistenceException {
        if (projectInfor.getAuthor() == null) {
            projectInfor.setAuthor(authUser);
        }
        return createProject(projectInfor);
    }

    @Override
    public Project[] readProject() throws PersistenceException, BusinessException {
        return readProject(false);
    }

    @Override
    public Project[] readProject(boolean unloadResource) throws PersistenceException, BusinessException {
        List<Project> projects = new ArrayList<>();
        // Projects are found by scanning the folders under the workspace root on disk, while the
        // host reads the projects of the Eclipse workspace; the unloadResource flag is ignored
        // here.
        File[] folders = host.Workspace.getRoot().listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (xmiResourceManager.hasTalendProjectFile(folder)) {
                    projects.add(new Project(xmiResourceManager.loadProject(folder)));
                }
            }
        }
        return projects.toArray(new Project[0]);
    }

    @Override
    public Project[] readProject(boolean local, boolean reuseExisting, IProject... eclipseProjects)
            throws PersistenceException {
        try {
            // The flags and the Eclipse projects passed in are ignored here, and every project
            // folder is read as readProject() does.
            return readProject();
        } catch (BusinessException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void saveProject(Project project) throws PersistenceException {
        org.talend.core.model.properties.Project emf = project.getEmfProject();
        Resource resource = emf.eResource();
        if (resource == null) {
            resource = xmiResourceManager.createProjectResource(getProjectFolder(project));
            resource.getContents().add(emf);
        }
        // folders cleared to be recomputed (as a remote logon does on a new product version) are recomputed from the
        // folder properties the project keeps
        for (EObject o : resource.getContents()) {
            if (o instanceof Property && ((Property) o).getItem() instanceof FolderItem
                    && ((Property) o).getItem().eContainer() == null) {
                emf.getFolders().add((FolderItem) ((Property) o).getItem());
            }
        }
        xmiResourceManager.saveResource(resource);
    }

    @Override
    public void reloadProject(Project project) throws PersistenceException {
        Resource resource = project.getEmfProject().eResource();
        if (resource != null) {
            resource.unload();
            project.setEmfProject(xmiResourceManager.loadProject(getProjectFolder(project)));
        }
    }

    @Override
    public void loadProjectAndSetContext(IProject eclipseProject) throws PersistenceException {
        loadProjectAndSetContext(new Project(xmiResourceManager.loadProject(eclipseProject)), eclipseProject, true);
    }

    @Override
    public void loadProjectAndSetContext(Project project, IProject eclipseProject, boolean updateCurrentProject)
            throws PersistenceException {
        if (updateCurrentProject && getRepositoryContext() != null) {
            getRepositoryContext().setProject(project);
        }
    }

    @Override
    public void initialize() throws PersistenceException {
        // nothing to prepare for a local folder
    }

    @Override
    public void beforeLogon(IProgressMonitor monitor, Project project) throws PersistenceException, LoginException {
        // nothing to fetch for a local folder
    }

    @Override
    public void logOnProject(IProgressMonitor monitor, Project project) throws LoginException, PersistenceException {
        File folder = getProjectFolder(project);
        if (!xmiResourceManager.hasTalendProjectFile(folder)) {
            throw new PersistenceException("No project " + project.getLabel() + " in " + folder); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (project.getEmfProject().eResource() == null) {
            project.setEmfProject(xmiResourceManager.loadProject(folder));
        }
        if (getRepositoryContext() != null) {
            getRepositoryContext().setProject(project);
        }
    }

    @Override
    public void afterLogon(IProgressMonitor monitor) {
        // nothing to do after a local logon
    }

    @Override
    public void logOffProject() {
        xmiResourceManager.unloadResources();
    }

    @Override
    public void logOffProject(Project project, Set<String> logOffSet) {
        logOffProject();
    }

    @Override
    public void initProjectRepository(Project project, String branchForMainProject) throws PersistenceException {
        // a local project has no branch
    }

    @Override
    public byte[] getReferenceSettingContent(Project project, String branch) throws PersistenceException {
        return null;
    }

    @Override
    public void executeMigrations(Project mainProject, boolean beforeLogon, SubMonitor monitorWrap)
            throws PersistenceException {
        // the host runs the registered migration tasks (ProxyRepositoryFactory.executeMigrations)
    }

    @Override
    public void setMigrationTasksDone(Project project, List<MigrationTask> list) throws PersistenceException {
        project.getEmfProject().getMigrationTask().clear();
        project.getEmfProject().getMigrationTask().addAll(list);
        saveProject(project);
    }

    @Override
    public List<org.talend.core.model.properties.Project> getReferencedProjects(Project project) {
        List<org.talend.core.model.properties.Project> result = new ArrayList<>();
        for (Project p : ProjectManager.getInstance().getReferencedProjects(project)) {
            result.add(p.getEmfProject());
        }
        return result;
    }

    // ---------------------------------------------------------------- items

    @Override
    public String getNextId() {
        return EcoreUtil.generateUUID();
    }

    /** The type of an item, a folder's content type for a folder item. */
    protected ERepositoryObjectType typeOf(Item item) {
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(item);
        if (type == null) {
            throw new IllegalArgumentException("No repository object type for " + item.eClass().getName()); //$NON-NLS-1$
        }
        return type;
    }

    @Override
    public void create(Project project, Item item, IPath path, boolean... isImportItem) throws PersistenceException {
        Property property = item.getProperty();
        if (property.getId() == null) {
            property.setId(getNextId());
        }
        if (property.getVersion() == null) {
            property.setVersion("0.1"); //$NON-NLS-1$
        }
        if (property.getCreationDate() == null) {
            property.setCreationDate(new Date());
        }
        property.setModificationDate(new Date());
        if (property.getAuthor() == null) {
            property.setAuthor(getConnectedUser());
        }
        if (item.getState() == null) {
            item.setState(PropertiesFactory.eINSTANCE.createItemState());
        }
        String folderPath = path == null ? "" : path.toString(); //$NON-NLS-1$
        item.getState().setPath(folderPath);
        if (!folderPath.isEmpty()) {
            createFolderItem(project, typeOf(item), path, null);
        }
        Resource itemResource = xmiResourceManager.createItemResource(project, item, folderPath, typeOf(item));
        for (Resource r : new Resource[] { property.eResource(), itemResource }) {
            xmiResourceManager.saveResource(r);
        }
        if (item instanceof org.talend.core.model.properties.ProcessItem) {
            // the screenshot file the host writes beside every job (the stand-in draws no picture into it)
            xmiResourceManager.saveResource(xmiResourceManager.createScreenshotResource(project, item, path, typeOf(item), false));
        }
    }

    @Override
    public void save(Project project, Item item) throws PersistenceException {
        save(project, item, false);
    }

    @Override
    public void save(Project project, Item item, boolean isMigrationTask) throws PersistenceException {
        Property property = item.getProperty();
        if (property.eResource() == null) {
            create(project, item, new Path(item.getState() == null || item.getState().getPath() == null ? "" //$NON-NLS-1$
                    : item.getState().getPath()));
            return;
        }
        if (!isMigrationTask) {
            property.setModificationDate(new Date());
        }
        for (Resource r : xmiResourceManager.getAffectedResources(property)) {
            xmiResourceManager.saveResource(r);
        }
    }

    /** Saves the property; a new label or version renames the item's files. */
    @Override
    public void save(Project project, Property property) throws PersistenceException {
        Resource resource = property.eResource();
        if (resource == null) {
            save(project, property.getItem());
            return;
        }
        String expected = XmiResourceManager.getItemFileName(property) + "." + XmiResourceManager.PROPERTIES_EXTENSION; //$NON-NLS-1$
        if (!resource.getURI().lastSegment().equals(expected)) {
            // the item's reference files beside it (<item file name>.<extension>) take the new name too
            File oldName = XmiResourceManager.toFile(resource.getURI().trimFileExtension());
            for (ReferenceFileItem reference : property.getItem().getReferenceResources()) {
                new File(oldName.getPath() + "." + reference.getExtension()).renameTo(new File(oldName.getParentFile(), //$NON-NLS-1$
                        XmiResourceManager.getItemFileName(property) + "." + reference.getExtension())); //$NON-NLS-1$
            }
            List<Resource> resources = xmiResourceManager.getAffectedResources(property);
            for (Resource r : resources) {
                File old = XmiResourceManager.toFile(r.getURI());
                URI newUri = r.getURI().trimSegments(1).appendSegment(XmiResourceManager.getItemFileName(property))
                        .appendFileExtension(r.getURI().fileExtension());
                r.setURI(newUri);
                old.delete();
            }
        }
        property.setModificationDate(new Date());
        for (Resource r : xmiResourceManager.getAffectedResources(property)) {
            xmiResourceManager.saveResource(r);
        }
    }

    /** The property files of the type's folder (all sub-folders included). */
    protected List<File> listPropertyFiles(Project project, ERepositoryObjectType type) {
        List<File> files = new ArrayList<>();
        if (type == null || !type.hasFolder()) {
            return files;
        }
        collect(XmiResourceManager.getItemFolder(project, type, ""), files); //$NON-NLS-1$
        return files;
    }

    private void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, files);
            } else if (xmiResourceManager.isPropertyFile(f)) {
                files.add(f);
            }
        }
    }

    /** Loads the property of a file, reusing the loaded one. */
    protected Property loadProperty(File file) {
        return xmiResourceManager.loadProperty(file);
    }

    /** Every version of every item of that type, in file order. */
    protected List<Property> loadAll(Project project, ERepositoryObjectType type) {
        List<Property> result = new ArrayList<>();
        for (File f : listPropertyFiles(project, type)) {
            Property p = loadProperty(f);
            if (p != null && p.getItem() != null && typeOf(p.getItem()) == type) {
                result.add(p);
            }
        }
        return result;
    }

    /** Compares versions such as 0.1, 0.10, 1.2 number by number. */
    public static int compareVersions(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\."); //$NON-NLS-1$
        String[] b = v2 == null ? new String[0] : v2.split("\\."); //$NON-NLS-1$
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Property> lastVersions(List<Property> all) {
        Map<String, Property> last = new LinkedHashMap<>();
        for (Property p : all) {
            Property known = last.get(p.getId());
            if (known == null || compareVersions(p.getVersion(), known.getVersion()) > 0) {
                last.put(p.getId(), p);
            }
        }
        return new ArrayList<>(last.values());
    }

    private static boolean isDeleted(Property p) {
        return p.getItem().getState() != null && p.getItem().getState().isDeleted();
    }

    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions, IFolder... folders) throws PersistenceException {
        List<Property> properties = loadAll(project, type);
        if (!allVersions) {
            properties = lastVersions(properties);
        }
        List<IRepositoryViewObject> result = new ArrayList<>();
        for (Property p : properties) {
            if (withDeleted || !isDeleted(p)) {
                result.add(new RepositoryViewObject(p));
            }
        }
        return result;
    }

    /** Every version of the item with that id, of any type. */
    protected List<Property> findVersions(Project project, String id) {
        List<Property> result = new ArrayList<>();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (!type.hasFolder() || isSharedFolderOfOtherType(type)) {
                continue;
            }
            for (Property p : loadAll(project, type)) {
                if (id.equals(p.getId()) && !result.contains(p)) {
                    result.add(p);
                }
            }
        }
        result.sort((a, b) -> compareVersions(a.getVersion(), b.getVersion()));
        return result;
    }

    private static boolean isSharedFolderOfOtherType(ERepositoryObjectType type) {
        for (ERepositoryObjectType other : ERepositoryObjectType.values()) {
            if (other == type) {
                return false;
            }
            if (other.hasFolder() && other.getFolder().equals(type.getFolder())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(Project project, String id, boolean avoidSaveProject)
            throws PersistenceException {
        List<IRepositoryViewObject> result = new ArrayList<>();
        for (Property p : findVersions(project, id)) {
            result.add(new RepositoryViewObject(p));
        }
        return result;
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(Project project, String id, String relativeFolder,
            ERepositoryObjectType type) throws PersistenceException {
        List<IRepositoryViewObject> result = new ArrayList<>();
        for (Property p : loadAll(project, type)) {
            if (id.equals(p.getId())) {
                result.add(new RepositoryViewObject(p));
            }
        }
        result.sort((a, b) -> compareVersions(a.getVersion(), b.getVersion()));
        return result;
    }

    @Override
    public IRepositoryViewObject getLastVersion(Project project, String id) throws PersistenceException {
        List<Property> versions = findVersions(project, id);
        return versions.isEmpty() ? null : new RepositoryViewObject(versions.get(versions.size() - 1));
    }

    @Override
    public IRepositoryViewObject getLastVersion(Project project, String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException {
        List<IRepositoryViewObject> versions = getAllVersion(project, id, folderPath, type);
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    @Override
    public Property getUptodateProperty(Project project, Property property) throws PersistenceException {
        IRepositoryViewObject last = getLastVersion(project, property.getId());
        return last == null ? property : last.getProperty();
    }

    @Override
    public Property reload(Property property) throws PersistenceException {
        Resource resource = property.eResource();
        if (resource == null) {
            return property;
        }
        URI uri = resource.getURI();
        xmiResourceManager.unloadResources(property);
        return xmiResourceManager.loadProperty(uri);
    }

    @Override
    public Property reload(Property property, IFile file) throws PersistenceException {
        return reload(property);
    }

    @Override
    public boolean isNameAvailable(Project project, Item item, String name, List<IRepositoryViewObject>... givenList)
            throws PersistenceException {
        List<IRepositoryViewObject> objects = givenList != null && givenList.length > 0 && givenList[0] != null
                ? givenList[0]
                : getAll(project, typeOf(item), true, false);
        for (IRepositoryViewObject o : objects) {
            if (o.getLabel().equalsIgnoreCase(name) && !o.getId().equals(item.getProperty().getId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Item copy(Item item, IPath path) throws PersistenceException, BusinessException {
        return copy(item, path, false);
    }

    @Override
    public Item copy(Item item, IPath path, boolean changeLabelWithCopyPrefix) throws PersistenceException, BusinessException {
        String label = item.getProperty().getLabel();
        return copy(item, path, changeLabelWithCopyPrefix ? "Copy_of_" + label : label); //$NON-NLS-1$
    }

    @Override
    public Item copy(Item originalItem, IPath path, String newItemName) throws PersistenceException, BusinessException {
        EcoreUtil.Copier copier = new EcoreUtil.Copier();
        Item copy = (Item) copier.copy(originalItem);
        Property property = (Property) copier.copy(originalItem.getProperty());
        ItemState state = originalItem.getState() == null ? null : (ItemState) copier.copy(originalItem.getState());
        for (EObject content : XmiResourceManager.getContents(originalItem)) {
            copier.copy(content);
        }
        copier.copyReferences();
        copy.setProperty(property);
        copy.setState(state);
        property.setId(getNextId());
        property.setLabel(newItemName);
        property.setVersion("0.1"); //$NON-NLS-1$
        if (state != null) {
            state.setLocked(false);
            state.setLocker(null);
            state.setDeleted(false);
        }
        create(getRepositoryContext().getProject(), copy, path);
        return copy;
    }

    // ---------------------------------------------------------------- deletion

    @Override
    public void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete) throws PersistenceException {
        for (Property p : findVersions(project, objToDelete.getId())) {
            p.getItem().getState().setDeleted(true);
            xmiResourceManager.saveResource(p.eResource());
        }
    }

    @Override
    public void restoreObject(IRepositoryViewObject objToRestore, IPath path) throws PersistenceException {
        restoreObject(getRepositoryContext().getProject(), objToRestore, path);
    }

    @Override
    public void restoreObject(Project project, IRepositoryViewObject objToRestore, IPath path) throws PersistenceException {
        for (Property p : findVersions(project, objToRestore.getId())) {
            p.getItem().getState().setDeleted(false);
            xmiResourceManager.saveResource(p.eResource());
        }
        if (path != null && !path.toString().equals(objToRestore.getPath())) {
            moveObject(objToRestore, path);
        }
    }

    @Override
    public void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete, boolean isDeleteOnRemote)
            throws PersistenceException {
        deleteObjectPhysical(project, objToDelete, null, isDeleteOnRemote);
    }

    @Override
    public void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete, String version,
            boolean isDeleteOnRemote) throws PersistenceException {
        for (Property p : findVersions(project, objToDelete.getId())) {
            if (version == null || version.equals(p.getVersion())) {
                for (Resource r : xmiResourceManager.getAffectedResources(p)) {
                    deleteResource(r, isDeleteOnRemote);
                }
            }
        }
    }

    @Override
    public void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete, String version,
            boolean fromEmptyRecycleBin, boolean isDeleteOnRemote) throws PersistenceException {
        deleteObjectPhysical(project, objToDelete, version, isDeleteOnRemote);
    }

    @Override
    public void batchDeleteObjectPhysical(Project project, List<IRepositoryViewObject> objToDeleteList,
            boolean isDeleteAllVersion, boolean isDeleteOnRemote) throws PersistenceException {
        for (IRepositoryViewObject o : objToDeleteList) {
            deleteObjectPhysical(project, o, isDeleteAllVersion ? null : o.getVersion(), isDeleteOnRemote);
        }
    }

    @Override
    public void deleteOldVersionPhysical(Project project, IRepositoryViewObject objToDelete, String version)
            throws PersistenceException {
        deleteObjectPhysical(project, objToDelete, version, false);
    }

    @Override
    public void batchDeleteOldVersionsPhysical(Project project, List<IRepositoryViewObject> objToDeleteList,
            boolean isDeleteOnRemote, IProgressMonitor monitor) throws PersistenceException {
        for (IRepositoryViewObject o : objToDeleteList) {
            deleteObjectPhysical(project, o, o.getVersion(), isDeleteOnRemote);
        }
    }

    /** Deletes a resource of the Eclipse workspace. */
    protected void deleteResource(IResource resource) throws PersistenceException {
        try {
            resource.delete(true, null);
        } catch (org.eclipse.core.runtime.CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Deletes the file of a resource and unloads it: through the Eclipse workspace where one runs and knows the file,
     * as the host does, so that its team hooks and listeners see the delete.
     */
    protected void deleteResource(Resource resource, boolean isDeleteOnRemote) throws PersistenceException {
        File file = XmiResourceManager.toFile(resource.getURI());
        resource.unload();
        resource.getResourceSet().getResources().remove(resource);
        IFile workspaceFile = null;
        try {
            workspaceFile = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot()
                    .getFileForLocation(new Path(file.getAbsolutePath()));
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        }
        if (workspaceFile != null && workspaceFile.exists()) {
            deleteResource(workspaceFile);
            return;
        }
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<IRepositoryViewObject> getRecycleBinItems(Project project, boolean... options) throws PersistenceException {
        List<IRepositoryViewObject> result = new ArrayList<>();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.hasFolder() && !isSharedFolderOfOtherType(type)) {
                for (IRepositoryViewObject o : getAll(project, type, true, false)) {
                    if (o.isDeleted()) {
                        result.add(o);
                    }
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- folders

    protected FolderHelper getFolderHelper(org.talend.core.model.properties.Project emfProject) {
        return LocalFolderHelper.createInstance(emfProject, getConnectedUser());
    }

    /** The path of a type's folder in the project's folder tree (as FolderHelper sees it). */
    private static IPath folderPath(ERepositoryObjectType type, IPath path, String label) {
        IPath p = new Path(type.getFolder());
        if (path != null) {
            p = p.append(path);
        }
        return label == null ? p : p.append(label);
    }

    @Override
    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException {
        return new Folder(createFolderItem(project, type, path, label).getProperty(), type);
    }

    /** Makes the folder of an item, as create does it (not through a subclass's createFolder). */
    private FolderItem createFolderItem(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException {
        IPath full = folderPath(type, path, label);
        new File(getProjectFolder(project), full.toString()).mkdirs();
        FolderHelper helper = getFolderHelper(project.getEmfProject());
        helper.createFolder(full);
        FolderItem folderItem = helper.getFolder(full);
        saveProject(project);
        return folderItem;
    }

    @Override
    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label, boolean isImportItem)
            throws PersistenceException {
        return createFolder(project, type, path, label);
    }

    /** Creates a folder of the workspace project. */
    protected void createFolder(IFolder folder) throws PersistenceException {
        // Only makes the directory on disk, while the host creates it through the workspace with
        // IFolder.create, so the Eclipse workspace learns of it at once.
        folder.getLocation().toFile().mkdirs();
    }

    @Override
    public boolean isPathValid(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException {
        return !new File(getProjectFolder(project), folderPath(type, path, label).toString()).exists();
    }

    @Override
    public FolderItem getFolderItem(Project project, ERepositoryObjectType itemType, IPath path) {
        return getFolderHelper(project.getEmfProject()).getFolder(folderPath(itemType, path, null));
    }

    @Override
    public void deleteFolder(Project project, ERepositoryObjectType type, IPath path) throws PersistenceException {
        IPath full = folderPath(type, path, null);
        File folder = new File(getProjectFolder(project), full.toString());
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(folder.toPath())) {
            walk.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
        xmiResourceManager.unloadResources();
        getFolderHelper(project.getEmfProject()).deleteFolder(full);
        saveProject(project);
    }

    @Override
    public void deleteFolder(Project project, ERepositoryObjectType type, IPath path, boolean fromEmptyRecycleBin)
            throws PersistenceException {
        deleteFolder(project, type, path);
    }

    @Override
    public void moveFolder(ERepositoryObjectType type, IPath sourcePath, IPath targetPath) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        File source = new File(getProjectFolder(project), folderPath(type, sourcePath, null).toString());
        File target = new File(getProjectFolder(project), folderPath(type, targetPath, sourcePath.lastSegment()).toString());
        xmiResourceManager.unloadResources();
        target.getParentFile().mkdirs();
        if (!source.renameTo(target)) {
            throw new PersistenceException("Cannot move " + source + " to " + target); //$NON-NLS-1$ //$NON-NLS-2$
        }
        updateItemsPath(type, targetPath.append(sourcePath.lastSegment()));
        FolderHelper helper = getFolderHelper(project.getEmfProject());
        helper.deleteFolder(folderPath(type, sourcePath, null));
        helper.createFolder(folderPath(type, targetPath, sourcePath.lastSegment()));
        saveProject(project);
    }

    @Override
    public void renameFolder(ERepositoryObjectType type, IPath path, String label) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        File source = new File(getProjectFolder(project), folderPath(type, path, null).toString());
        IPath newPath = path.removeLastSegments(1).append(label);
        File target = new File(getProjectFolder(project), folderPath(type, newPath, null).toString());
        xmiResourceManager.unloadResources();
        if (!source.renameTo(target)) {
            throw new PersistenceException("Cannot rename " + source + " to " + label); //$NON-NLS-1$ //$NON-NLS-2$
        }
        updateItemsPath(type, newPath);
        FolderItem folder = getFolderHelper(project.getEmfProject()).getFolder(folderPath(type, path, null));
        if (folder != null) {
            folder.getProperty().setLabel(label);
        }
        saveProject(project);
    }

    /** Sets the state path of the items under the folder to their folder's path. */
    @Override
    public void updateItemsPath(ERepositoryObjectType type, IPath targetPath) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        File typeFolder = XmiResourceManager.getItemFolder(project, type, ""); //$NON-NLS-1$
        List<File> files = new ArrayList<>();
        collect(XmiResourceManager.getItemFolder(project, type, targetPath.toString()), files);
        for (File f : files) {
            Property p = loadProperty(f);
            String rel = typeFolder.toPath().relativize(f.getParentFile().toPath()).toString().replace(File.separatorChar, '/');
            p.getItem().getState().setPath(rel);
            xmiResourceManager.saveResource(p.eResource());
        }
    }

    @Override
    public void moveObject(IRepositoryViewObject objToMove, IPath newPath) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        for (Property p : findVersions(project, objToMove.getId())) {
            ERepositoryObjectType type = typeOf(p.getItem());
            File folder = XmiResourceManager.getItemFolder(project, type, newPath.toString());
            folder.mkdirs();
            for (Resource r : xmiResourceManager.getAffectedResources(p)) {
                File old = XmiResourceManager.toFile(r.getURI());
                r.setURI(XmiResourceManager.toURI(new File(folder, old.getName())));
                old.delete();
            }
            p.getItem().getState().setPath(newPath.toString());
            for (Resource r : xmiResourceManager.getAffectedResources(p)) {
                xmiResourceManager.saveResource(r);
            }
        }
    }

    @Override
    public void moveObjectMulti(IRepositoryViewObject[] objToMove, IPath newPath) throws PersistenceException {
        for (IRepositoryViewObject o : objToMove) {
            moveObject(o, newPath);
        }
    }

    @Override
    public List<IRepositoryViewObject> getMetadataByFolder(Project project, ERepositoryObjectType itemType, IPath path) {
        List<IRepositoryViewObject> result = new ArrayList<>();
        try {
            for (IRepositoryViewObject o : getAll(project, itemType, false, false)) {
                if (path == null || path.toString().equals(o.getPath())) {
                    result.add(o);
                }
            }
        } catch (PersistenceException e) {
            org.talend.commons.exception.ExceptionHandler.process(e);
        }
        return result;
    }

    /** The items of that type as a folder tree: sub-containers by folder, members by id. */
    @Override
    public RootContainer<String, IRepositoryViewObject> getRootContainerFromType(Project project,
            ERepositoryObjectType type) {
        RootContainer<String, IRepositoryViewObject> root = new RootContainer<>();
        try {
            for (IRepositoryViewObject o : getAll(project, type, false, false)) {
                Container<String, IRepositoryViewObject> c = root;
                for (String segment : new Path(o.getPath()).segments()) {
                    Container<String, IRepositoryViewObject> sub = c.getSubContainer(segment);
                    c = sub != null ? sub : c.addSubContainer(segment);
                }
                c.addMember(o.getId(), o);
            }
        } catch (PersistenceException e) {
            org.talend.commons.exception.ExceptionHandler.process(e);
        }
        return root;
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getMetadata(Project project, ERepositoryObjectType type,
            boolean... options) throws PersistenceException {
        return getRootContainerFromType(project, type);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getRoutineFromProject(Project project) throws PersistenceException {
        return getRootContainerFromType(project, ERepositoryObjectType.ROUTINES);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getTdqRepositoryViewObjects(Project project,
            ERepositoryObjectType type, String folderName, boolean[] options) throws PersistenceException {
        return getRootContainerFromType(project, type);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getObjectFromFolder(Project project, ERepositoryObjectType type,
            String folderName, int options) throws PersistenceException {
        return getRootContainerFromType(project, type);
    }

    /** Adds the items of one folder object to the container; the local factory lists them from the files. */
    protected <K, T> void addFolderMembers(Project project, ERepositoryObjectType type, Container<K, T> toReturn,
            Object objectFolder, boolean onlyLastVersion, boolean... options) throws PersistenceException {
        // members come from getRootContainerFromType
    }

    @Override
    public Boolean hasChildren(Object parent) {
        return Boolean.FALSE;
    }

    @Override
    public List<ContextItem> getContextItem(Project project) throws PersistenceException {
        List<ContextItem> result = new ArrayList<>();
        for (IRepositoryViewObject o : getAll(project, ERepositoryObjectType.CONTEXT, false, false)) {
            result.add((ContextItem) o.getProperty().getItem());
        }
        return result;
    }

    @Override
    public List<ConnectionItem> getMetadataConnectionsItem(Project project) throws PersistenceException {
        List<ConnectionItem> result = new ArrayList<>();
        for (IRepositoryViewObject o : getAll(project, ERepositoryObjectType.METADATA_CONNECTIONS, false, false)) {
            result.add((ConnectionItem) o.getProperty().getItem());
        }
        return result;
    }

    @Override
    public List<ModuleNeeded> getModulesNeededForJobs() throws PersistenceException {
        // Always empty here, while the host's factory gathers the modules that the project's jobs
        // need.
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- project-wide lists

    @Override
    public List<Status> getDocumentationStatus() throws PersistenceException {
        return new ArrayList<>(getRepositoryContext().getProject().getEmfProject().getDocumentationStatus());
    }

    @Override
    public void setDocumentationStatus(List<Status> list) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        project.getEmfProject().getDocumentationStatus().clear();
        project.getEmfProject().getDocumentationStatus().addAll(list);
        saveProject(project);
    }

    @Override
    public List<Status> getTechnicalStatus() throws PersistenceException {
        return new ArrayList<>(getRepositoryContext().getProject().getEmfProject().getTechnicalStatus());
    }

    @Override
    public void setTechnicalStatus(List<Status> list) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        project.getEmfProject().getTechnicalStatus().clear();
        project.getEmfProject().getTechnicalStatus().addAll(list);
        saveProject(project);
    }

    @Override
    public List<SpagoBiServer> getSpagoBiServer() throws PersistenceException {
        return new ArrayList<>(getRepositoryContext().getProject().getEmfProject().getSpagoBiServer());
    }

    @Override
    public void setSpagoBiServer(List<SpagoBiServer> list) throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        project.getEmfProject().getSpagoBiServer().clear();
        project.getEmfProject().getSpagoBiServer().addAll(list);
        saveProject(project);
    }

    @Override
    public boolean setAuthorByLogin(Item item, String login) throws PersistenceException {
        User user = getConnectedUser();
        if (user != null && login.equals(user.getLogin())) {
            item.getProperty().setAuthor(user);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- locks and status

    @Override
    public ERepositoryStatus getStatus(Item item) {
        if (item == null || item.getState() == null) {
            return ERepositoryStatus.DEFAULT;
        }
        ItemState state = item.getState();
        if (state.isDeleted()) {
            return ERepositoryStatus.DELETED;
        }
        if (state.isLocked()) {
            User user = getConnectedUser();
            User locker = state.getLocker();
            boolean mine = user != null && locker != null && user.getLogin() != null
                    && user.getLogin().equals(locker.getLogin());
            return mine ? ERepositoryStatus.LOCK_BY_USER : ERepositoryStatus.LOCK_BY_OTHER;
        }
        return ERepositoryStatus.DEFAULT;
    }

    @Override
    public LockInfo getLockInfo(Item item) {
        ItemState state = item.getState();
        if (state == null || !state.isLocked()) {
            return new LockInfo("", "", null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new LockInfo(state.getLocker() == null ? "" : state.getLocker().getLogin(), "studio", state.getLockDate()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean canLock(Item item) throws PersistenceException {
        return getStatus(item) == ERepositoryStatus.DEFAULT;
    }

    @Override
    public boolean canUnlock(Item item) throws PersistenceException {
        return getStatus(item) == ERepositoryStatus.LOCK_BY_USER;
    }

    @Override
    public boolean lock(Item item) throws PersistenceException, LoginException {
        if (!canLock(item)) {
            return false;
        }
        item.getState().setLocked(true);
        item.getState().setLocker(getConnectedUser());
        item.getState().setLockDate(new Date());
        if (item.getProperty().eResource() != null) {
            xmiResourceManager.saveResource(item.getProperty().eResource());
        }
        return true;
    }

    @Override
    public boolean unlock(Item item) throws PersistenceException, LoginException {
        if (!canUnlock(item)) {
            return false;
        }
        item.getState().setLocked(false);
        item.getState().setLocker(null);
        item.getState().setLockDate(null);
        if (item.getProperty().eResource() != null) {
            xmiResourceManager.saveResource(item.getProperty().eResource());
        }
        return true;
    }

    @Override
    public void updateLockStatus() throws PersistenceException {
        // locks are read from the item files
    }

    @Override
    public List<ILockBean> getAllRemoteLocks() {
        return new ArrayList<>();
    }

    @Override
    public boolean isModified(Object property) {
        return property instanceof Property && ((Property) property).eResource() != null
                && ((Property) property).eResource().isModified();
    }

    // ---------------------------------------------------------------- offline, work units, resources

    @Override
    public boolean offline() throws PersistenceException {
        return false;
    }

    @Override
    public boolean relogonAfterOffline() throws PersistenceException {
        return true;
    }

    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit) {
        lastWorkUnit = workUnit;
        RepositoryWorkUnit<?> previous = workUnitInProgress;
        workUnitInProgress = workUnit;
        try {
            // Runs the unit directly on the calling thread, while the host's factory runs it as a
            // workspace operation, so the resource changes it makes are reported together.
            workUnit.executeRun();
        } finally {
            workUnitInProgress = previous;
        }
        if (workUnit.isUnloadResourcesAfterRun()) {
            unloadResources();
        }
        for (IRepositoryWorkUnitListener l : workUnitListeners) {
            l.workUnitFinished(workUnit);
        }
    }

    private RepositoryWorkUnit<?> lastWorkUnit;

    /** Tells the work unit listeners that the last work unit has finished (for factories that finish it later). */
    protected void runRepositoryWorkUnitListeners() {
        for (IRepositoryWorkUnitListener l : workUnitListeners) {
            l.workUnitFinished(lastWorkUnit);
        }
    }

    @Override
    public RepositoryWorkUnit getWorkUnitInProgress() {
        return workUnitInProgress;
    }

    @Override
    public boolean isRepositoryBusy() {
        return workUnitInProgress != null;
    }

    @Override
    public void addRepositoryWorkUnitListener(IRepositoryWorkUnitListener listener) {
        workUnitListeners.add(listener);
    }

    @Override
    public void unloadResources(Property property) {
        xmiResourceManager.unloadResources(property);
    }

    @Override
    public void unloadResources() {
        xmiResourceManager.unloadResources();
    }

    /** Whether a project is logged on in this session. */
    public boolean isLoggedOnProject() {
        return getRepositoryContext() != null && getRepositoryContext().getProject() != null;
    }

    /**
     * Unloads the item resources read from disk, so that they are read again (the projects' stay, as the projects of
     * the context use them); the resources of the items locked by the user (a job open in its editor) stay, so that
     * the editor keeps saving the item it holds.
     */
    public void unloadUnlockedResources() {
        List<Resource> resources = new ArrayList<>(xmiResourceManager.getResourceSet().getResources());
        // an item's files: <name>.properties, .item, .screenshot
        List<URI> locked = new ArrayList<>();
        for (Resource r : resources) {
            for (EObject o : r.getContents()) {
                if (o instanceof Property && ((Property) o).getItem() != null
                        && getStatus(((Property) o).getItem()) == ERepositoryStatus.LOCK_BY_USER) {
                    locked.add(r.getURI().trimFileExtension());
                }
            }
        }
        for (Resource r : resources) {
            if (!XmiResourceManager.PROJECT_FILENAME.equals(r.getURI().lastSegment())
                    && !locked.contains(r.getURI().trimFileExtension())) {
                xmiResourceManager.unloadResource(r.getURI().toString());
            }
        }
    }

    @Override
    public void unloadResources(String uriString) {
        xmiResourceManager.unloadResource(uriString);
    }

    /** Ids of the items locked in this session, by id (kept for callers that list them). */
    protected Map<String, Item> lockedItems() {
        return new HashMap<>();
    }

    // ---------------------------------------------------------------- hooks of the remote providers

    /** The local factory keeps no cache to clean before a logon. */
    public void doCleanBeforeLogon() {
    }

    /** Tells the listeners of the repository that the project was read again. */
    protected void notifyProjectReload(org.talend.core.model.properties.Project project) {
        org.talend.core.repository.model.ProxyRepositoryFactory.getInstance().fireRepositoryPropertyChange("project.reload", //$NON-NLS-1$
                null, project);
    }

    /** Records in the settings of the project the version of the program that opened it last. */
    protected void updatePreferenceProjectVersion(Project project) {
        org.talend.core.runtime.projectsetting.ProjectPreferenceManager manager = new org.talend.core.runtime.projectsetting.ProjectPreferenceManager(
                project, "org.talend.repository", false); //$NON-NLS-1$
        manager.setValue("project.version", org.talend.commons.utils.VersionUtils.getInternalVersion()); //$NON-NLS-1$
        manager.save();
    }
}
