/*
 * Adds remote-server behaviour on top of the local file repository. Most write operations (create,
 * save, move, delete, folder changes, logon, migration bookkeeping, project save) are wrapped in a
 * RepositoryWorkUnit whose run() calls a protected *Delegate method that falls back to the local
 * superclass, so subclasses can override the delegate while executeRepositoryWorkUnit handles what
 * surrounds it. Item locks live in lockStatusFromWebapp, guarded by lockStatusLock, refreshed by a
 * background job and read or edited by getStatus, getLockInfo, lock and unlock. Loading a project
 * merges the server's project data, users and references into the local project resource and saves
 * it.
 */
package org.talend.repository.remoteprovider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.Timer;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.migration.IMigrationToolService;
import org.talend.core.model.properties.CustomComponentSetting;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.properties.User;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.LockInfo;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.repository.CoreRepositoryPlugin;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.ui.branding.IBrandingService;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.i18n.Messages;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.remoteprovider.strategies.AbstractRemoteLockStrategy;
import org.talend.repository.remoteprovider.strategies.RemoteLockAskUserStrategy;
import org.talend.repository.remoteprovider.strategies.RemoteLockAutomaticStrategy;
import org.talend.repository.remoteprovider.strategies.RemoteLockManualStrategy;
import org.xml.sax.SAXParseException;

/**
 * Abstract base: subclasses supply the default branch, the tag check, the view description prefix,
 * doInitialize and the tag-specific reference migration; lockStrategy must be set through
 * computeStrategies before canLock or canUnlock run.
 */
public abstract class AbstractRemoteProviderRepositoryFactory extends LocalRepositoryFactory {

    private static Logger log = Logger.getLogger(AbstractRemoteProviderRepositoryFactory.class);

    /**
     * Never assigned in this class, yet every wrapper method calls it to build its work-unit
     * message, so a subclass has to set it before any wrapped operation is used.
     */
    protected MessageHelper messageHelper;

    /**
     * Server locks last known for the current branch. It stays null until the first refresh job or
     * a successful lock runs, and every read or change happens under lockStatusLock. The refresh
     * job replaces the content in place rather than swapping the list object.
     */
    protected List<ILockBean> lockStatusFromWebapp;

    private final Object lockStatusLock = new Object();

    /**
     * Chosen by computeStrategies from the project settings; canLock and canUnlock simply forward
     * to it.
     */
    protected AbstractRemoteLockStrategy lockStrategy;

    /**
     * Technical labels of projects whose reference settings were saved during migration;
     * saveProjectDelegate clears the referenced-project list for these projects before each local
     * save.
     */
    private Set<String> migratedReferenceProjectSet = new HashSet<String>();

    /**
     * Read only in executeMigrationForRefProjects, where a read-only user skips saving the
     * reference list; changed through setUserReadOnlyOnCurrentProject.
     */
    private boolean isReadOnly;

    protected AbstractRemoteLockStrategy getLockStrategy() {
        return lockStrategy;
    }

    public abstract String getDefaultBranch(Project project);

    /**
     * Returns the branch already stored for the project. When that value is null, empty or
     * whitespace, asks the subclass for the default branch and stores it, so the next call reads
     * it back without asking again.
     */
    protected String checkAndGetCurrentBranch(Project project) {
        String branchSelection = null;
        String branchSelectionFromProject = ProjectManager.getInstance().getMainProjectBranch(project);
        if (!StringUtils.isBlank(branchSelectionFromProject)) {
            branchSelection = branchSelectionFromProject;
        } else {
            branchSelection = getDefaultBranch(project);
            ProjectManager.getInstance().setMainProjectBranch(project, branchSelection);
        }
        return branchSelection;
    }

    /**
     * Recomputes the technical label from the display label. When it differs from the current one,
     * the project is relabelled and the saved branch selection moves to the new key; without that
     * move the branch choice kept under the old label would be lost after the rename.
     */
    protected void updateTechnicalProjectName(Project project) {
        String technicalProjectName = ProjectManager.getTechnicalProjectLabel(project.getLabel());
        String oldTechnicalLabel = project.getTechnicalLabel();
        if (oldTechnicalLabel.equals(technicalProjectName)) {
            return;
        }
        project.setTechnicalLabel(technicalProjectName);
        updateMainProjectBranch(oldTechnicalLabel, technicalProjectName);
    }

    protected void updateMainProjectBranch(String oldTechnicalLabel, String newTechnicalProjectName) {
        // The context fields hold one branch per project under "branchSelection_" plus the
        // technical label; for a rename from OLD to NEW the value under "branchSelection_OLD" is
        // moved to "branchSelection_NEW". Nothing changes when no value was stored.
        String key = "branchSelection_" + oldTechnicalLabel;
        Map<String, String> fields = getRepositoryContext().getFields();
        String branchForMainProject = fields.get(key);
        if (branchForMainProject != null) {
            fields.remove(key);
            key = "branchSelection_" + newTechnicalProjectName;
            fields.put(key, branchForMainProject);
        }

    }

    @Override
    public boolean canLock(Item item) throws PersistenceException {
        // Forwards to the strategy chosen in computeStrategies; before that call lockStrategy is
        // null.
        return lockStrategy.canLock(item);
    }

    @Override
    public boolean canUnlock(Item item) throws PersistenceException {
        return lockStrategy.canUnlock(item);
    }

    /**
     * Runs the remote initialization only when the repository is idle, then the local one. Order:
     * caches are dropped first, the subclass brings the remote state in, locks are refreshed and
     * waited for, and only then does the superclass read the local files.
     */
    @Override
    public void initialize() throws PersistenceException {
        // Skipped while a remote transaction runs, while a wrapped operation is recorded as in
        // progress, or while the remote-access counter is above zero, so initialization never
        // overlaps a running remote operation.
        if (transaction.isRunning() || hasOperationInProgress() || !hasNoRemoteAccess()) {
            // If there is already a transaction is progress do not executes the initialization
            return;
        }
        clearCacheForRecycleBin();
        doInitialize();
        updateLockStatus();
        super.initialize();
    }

    protected abstract void doInitialize() throws PersistenceException;

    /**
     * Drops the recycle-bin cache and the project manager's folder cache so both are rebuilt from
     * the state loaded next; also used by doCleanBeforeLogon.
     */
    protected void clearCacheForRecycleBin() {
        RecycleBinManager.getInstance().clearCache();
        ProjectManager.getInstance().clearFolderCache();
    }

    /**
     * Starts from the automatic strategy with custom log off; that result stays when running
     * headless or when the project URL has no settings. With settings, the lock mode picks the
     * strategy and the custom log flag is taken from them. Example: a legacy-mode navigator with
     * lock mode 1 gives the ask-user strategy; in non-legacy mode the same setting is forced to 0
     * and gives the automatic one.
     */
    protected void computeStrategies(IProject eclipseProject, Project project) throws PersistenceException {
        setCustomLog(false);
        lockStrategy = new RemoteLockAutomaticStrategy();
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project.getEmfProject());
        if (!CommonsPlugin.isHeadless() && projectUrl.getSettings() != null) {
            // initialize the lock mode.
            Integer lockMode = projectUrl.getSettings().getLockMode();
            // Outside legacy mode the stored lock mode is ignored and the automatic strategy is
            // always used.
            if (!IGITNavigatorService.get().isLegacyMode()) {
                lockMode = 0;
            }
            // initialize strategies with this: 0 automatic, 1 ask user, 2 manual.
            switch (lockMode) {
            case 0:
                lockStrategy = new RemoteLockAutomaticStrategy();
                break;
            case 1:
                lockStrategy = new RemoteLockAskUserStrategy();
                break;
            case 2:
                lockStrategy = new RemoteLockManualStrategy();
                break;
            // Any other lock mode keeps the automatic strategy created above.
            default:
            }
            // The custom log flag is only read from settings here; without settings it stays false
            // from the first line of the method.
            setCustomLog(projectUrl.getSettings().isCustomLog());
        }
    }

    /**
     * Builds "prefix: label/branch" for the current project, with the branch passed through
     * handleBranchDisplay; example: prefix P, project Demo, branch b1 gives "P: Demo/b1". Returns
     * an empty string when there is no current project.
     */
    @Override
    public String getNavigatorViewDescription() {
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        StringBuffer descBuffer = new StringBuffer();
        if (currentProject != null) {
            descBuffer.append(getViewDescriptionPrefix());
            descBuffer.append(':').append(' ').append(currentProject.getLabel());
            String branch = ProjectManager.getInstance().getMainProjectBranch(currentProject);
            String branchDisplay = handleBranchDisplay(branch);
            descBuffer.append('/').append(branchDisplay);
        }

        return descBuffer.toString();
    }

    /**
     * Hook for subclasses to change how the branch is shown in the navigator description; here the
     * branch is returned unchanged.
     */
    protected String handleBranchDisplay(String branch) {
        return branch;
    }

    protected abstract String getViewDescriptionPrefix();

    @Override
    public boolean isLocalConnectionProvider() throws PersistenceException {
        return false;
    }

    /**
     * Projects cannot be created through this factory; they come from the server and are written
     * locally by the protected createProject overload.
     */
    @Override
    public Project createProject(Project projectInfor) throws PersistenceException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the workspace project handle named by the technical label; the handle may point to a
     * project that does not exist on disk yet.
     */
    protected IProject getEclipseProject(Project project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        return eclipseProject;
    }

    /**
     * Runs updateProjectDelegate inside a work unit described by the helper's message; errors
     * raised inside run() are kept by the work unit and rethrown here after it finishes.
     */
    protected void updateProject(final IProject eclipseProject, final Project project) throws PersistenceException {

        String log = messageHelper.getUpdateProjectMsg(eclipseProject, project);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                updateProjectDelegate(eclipseProject, project);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();

    }

    /**
     * Same pattern as updateProject, running createProjectDelegate inside a work unit and
     * rethrowing any persistence error afterwards.
     */
    protected void createProject(final IProject eclipseProject, final Project project) throws PersistenceException {

        String log = messageHelper.getCreateProjectMsg(eclipseProject, project);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                createProjectDelegate(eclipseProject, project);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    /**
     * Picks update or create by whether the workspace project already has its project file, then
     * returns the context project that loadProjectAndSetContext set during the update.
     */
    protected Project handleTalendProject(IProject eclipseProject, Project project) throws PersistenceException {
        if (xmiResourceManager.hasTalendProjectFile(eclipseProject)) {
            updateProject(eclipseProject, project);
        } else {
            createProject(eclipseProject, project);
        }
        return getRepositoryContext().getProject();
    }

    /**
     * Writes a new project resource holding the EMF project, its author and the references for the
     * current branch, saves it, then runs the normal update path so a freshly created project is
     * merged the same way as an existing one.
     */
    protected void createProjectDelegate(IProject eclipseProject, Project project) throws PersistenceException {
        // create the Project
        Resource projectResource = xmiResourceManager.createProjectResource(eclipseProject);
        projectResource.getContents().add(project.getEmfProject());
        projectResource.getContents().add(project.getAuthor());

        // create the ProjectReference
        String parentBranch = ProjectManager.getInstance().getMainProjectBranch(project);
        for (Object element : project.getProjectReferenceList()) {
            ProjectReference projectReference = (ProjectReference) element;
            // A reference with a branch is kept only when its branch equals the main project
            // branch; a reference with a null branch is always kept. Example: main branch b1 keeps
            // references on b1 or with no branch and skips one on b2.
            if (projectReference.getBranch() != null && !parentBranch.equals(projectReference.getBranch())) {
                continue;
            }
            projectResource.getContents().add(projectReference);
        }

        // cleanup Project
        project.getEmfProject().getAvailableRefProject().clear();
        // save
        xmiResourceManager.saveResource(projectResource);
        // This nests a second work unit, whose updateProjectDelegate reloads the file just saved
        // and merges users and references into it.
        updateProject(eclipseProject, project);
    }

    /**
     * Merges the project received from the server into the local project file. The server's users
     * and references are captured first, because loadProjectAndSetContext replaces the project's
     * EMF object with the one loaded from disk; after that the local copy is checked, updated
     * field by field, and saved.
     */
    protected void updateProjectDelegate(IProject eclipseProject, Project project) throws PersistenceException {
        Resource resource = project.getEmfProject().eResource();
        Collection<User> up2dateUsers = EcoreUtil.<User> getObjectsByType(resource.getContents(),
                PropertiesPackage.eINSTANCE.getUser());
        Collection<ProjectReference> up2dateProjectRefs = EcoreUtil.getObjectsByType(resource.getContents(),
                PropertiesPackage.eINSTANCE.getProjectReference());

        // From here on the local project in the context holds what was read from disk, while
        // up2dateUsers and up2dateProjectRefs still hold the server data.
        loadProjectAndSetContext(project, eclipseProject, true);
        String productVersion = VersionUtils.getVersion();
        IBrandingService brandingService = null;
        // A missing branding service is tolerated; the product version step below is then skipped.
        try {
            brandingService = GlobalServiceRegister.getDefault().getService(IBrandingService.class);
        } catch (Exception e) {
            // hide
        }
        Project localProject = getRepositoryContext().getProject();
        // reset the main project value
        localProject.setMainProject(project.isMainProject());

        // Refuses to merge when both the label and the technical label differ, or when the
        // language differs. Example: a renamed label with the same technical label passes; a
        // different label and technical label fails.
        if ((!StringUtils.equals(project.getLabel(), localProject.getLabel()) && !StringUtils.equals(
                project.getTechnicalLabel(), localProject.getTechnicalLabel()))
                || !project.getLanguage().equals(localProject.getLanguage())) {
            throw new PersistenceException("Cannot update a different project. Found: " + localProject.getLabel()
                    + " while we expect to have: " + project.getLabel());
        }
        if (brandingService != null) {
            // Version string is "<full product name>-<version>". When the stored one differs,
            // project preferences are updated, the new version is stored and the folders are
            // cleared so their aggregators are recomputed.
            String version = brandingService.getFullProductName() + "-" + productVersion; //$NON-NLS-1$
            if (!version.equals(localProject.getEmfProject().getProductVersion())) {
                // update productVersion if it differs
                updatePreferenceProjectVersion(localProject);

                localProject.getEmfProject().setProductVersion(version);
                // force recomputation of aggregators
                localProject.getEmfProject().getFolders().clear();
            }
        }
        // update type of project
        if (localProject.getEmfProject() != null && project.getEmfProject() != null) {
            localProject.getEmfProject().setType(project.getEmfProject().getType());
            localProject.getEmfProject().setBigData(project.getEmfProject().isBigData());
        }
        Resource localResource = localProject.getEmfProject().eResource();
        Collection<User> localUsers = EcoreUtil.<User> getObjectsByType(localResource.getContents(),
                PropertiesPackage.eINSTANCE.getUser());
        // update the User
        if (project.isMainProject()) {
            for (User up2dateUser : up2dateUsers) {
                boolean found = false;
                for (User localUser : localUsers) {
                    if (up2dateUser.getLogin().equals(localUser.getLogin())) {
                        found = true;
                        // update
                        if (!StringUtils.equals(localUser.getLastName(), up2dateUser.getLastName())) {
                            localUser.setLastName(up2dateUser.getLastName());
                        }
                        if (!StringUtils.equals(localUser.getFirstName(), up2dateUser.getFirstName())) {
                            localUser.setFirstName(up2dateUser.getFirstName());
                        }
                        if (!StringUtils.equals(localUser.getAdditionnalData(), up2dateUser.getAdditionnalData())) {
                            localUser.setAdditionnalData(up2dateUser.getAdditionnalData());
                        }
                    }
                }
                // add the new User
                if (!found) {
                    up2dateUser.getProjectAuthorization().clear();
                    localResource.getContents().add(up2dateUser);
                }
            }
        }
        // set the user transient ----------
        final String TRANSIENT_TYPES[] = new String[] { "id", "password", "comment", "creationDate", "deleteDate", //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
                "deleted", "allowedToModifyComponents", "lastAdminConnectionDate", "lastStudioConnectionDate", //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                "firstAdminConnectionDate", "firstStudioConnectionDate", "adminConnexionNumber", "studioConnexionNumber", //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                "authenticationInfo", "ldapLogin", "ldapId", "language" }; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
        for (Object o : localResource.getContents()) {
            if (o instanceof User) {
                User u = (User) o;
                for (EAttribute attribute : u.eClass().getEAllAttributes()) {
                    if (ArrayUtils.contains(TRANSIENT_TYPES, attribute.getName())) {
                        if (!attribute.isTransient()) {
                            attribute.setTransient(true);
                        }
                    }
                }
            }
        }
        // end------------
        // update delete status
        if (localProject.getEmfProject().getDeleteDate() != null) {
            localProject.getEmfProject().setDeleteDate(null);
        }
        // udate description
        if (!StringUtils.equals(localProject.getEmfProject().getDescription(), project.getDescription())) {
            localProject.getEmfProject().setDescription(project.getDescription());
        }
        // update url of project
        if (!StringUtils.equals(localProject.getEmfProject().getUrl(), project.getEmfProject().getUrl())) {
            localProject.getEmfProject().setUrl(project.getEmfProject().getUrl());
        }

        // update the ProjectReference - sync the ProjectReference object between local and server
        Collection<ProjectReference> localProjectRefs = EcoreUtil.getObjectsByType(localResource.getContents(),
                PropertiesPackage.eINSTANCE.getProjectReference());
        List<ProjectReference> localProRefsNotFound = new ArrayList<ProjectReference>();

        // Main project branch, assigned to local references that have no branch when they match a
        // server reference.
        String branchForMainProject = ProjectManager.getInstance().getMainProjectBranch(project);
        // find new project
        for (ProjectReference up2dateProjectRef : up2dateProjectRefs) {
            org.talend.core.model.properties.Project up2dateReferencedProject = up2dateProjectRef.getReferencedProject();
            if (ProjectManager.validReferenceProject(project.getEmfProject(), up2dateProjectRef)) {
                boolean found = false;
                // Local references are fetched again for each server reference; the new ones are
                // only appended after this loop.
                localProjectRefs = EcoreUtil.getObjectsByType(localResource.getContents(),
                        PropertiesPackage.eINSTANCE.getProjectReference());
                for (ProjectReference localProjectRef : localProjectRefs) {
                    org.talend.core.model.properties.Project localReferencedProject = localProjectRef.getReferencedProject();
                    // Tracking is switched on so the field changes below are recorded on the
                    // referenced project's resource.
                    if (localReferencedProject.eResource() != null) {
                        localReferencedProject.eResource().setTrackingModification(true);
                    }

                    // A valid local reference matches when its referenced project is resolved and
                    // has the same technical label; it then receives the description, deletion
                    // state, delete date, URL, branch and referenced branch from the server. A
                    // proxy never matches.
                    if (ProjectManager.validReferenceProject(project.getEmfProject(), localProjectRef)) {
                        if (localReferencedProject.eIsProxy()) {
                            found = false;
                        } else if (localReferencedProject.getTechnicalLabel()
                                .equals(up2dateReferencedProject.getTechnicalLabel())) {
                            found = true;
                            localReferencedProject.setDescription(up2dateReferencedProject.getDescription());
                            localReferencedProject.setDeleted(up2dateReferencedProject.isDeleted());
                            localReferencedProject.setDeleteDate(up2dateReferencedProject.getDeleteDate());
                            localReferencedProject.setUrl(up2dateReferencedProject.getUrl());
                            // update ProjectReference
                            localProjectRef.setBranch(up2dateProjectRef.getBranch());
                            localProjectRef.setReferencedBranch(up2dateProjectRef.getReferencedBranch());
                        }

                    } else {
                        // A reference not valid for this project still counts as a match when it
                        // has no branch, a main branch is known and the technical labels agree;
                        // its project fields are refreshed and it takes the main branch, but its
                        // referenced branch is not copied.
                        if (localProjectRef.getBranch() == null && branchForMainProject != null) {
                            if (localReferencedProject.getTechnicalLabel().equals(up2dateReferencedProject.getTechnicalLabel())) {
                                found = true;
                                localReferencedProject.setDescription(up2dateReferencedProject.getDescription());
                                localReferencedProject.setDeleted(up2dateReferencedProject.isDeleted());
                                localReferencedProject.setDeleteDate(up2dateReferencedProject.getDeleteDate());
                                localReferencedProject.setUrl(up2dateReferencedProject.getUrl());
                                // keep same context as before for navigator.
                                localProjectRef.setBranch(branchForMainProject);
                            }
                        }
                    }
                }

                // add the new Project ref
                if (!found) {
                    // update Project ref
                    up2dateProjectRef.setProject(localProject.getEmfProject());
                    localProRefsNotFound.add(up2dateProjectRef);
                }
            }
        }
        // New references are appended only after the matching loop. A later server reference
        // therefore cannot be matched against one added in this same pass. The project it refers to
        // comes with it, so the author update below covers it too.
        for (ProjectReference localProAdd : localProRefsNotFound) {
            localResource.getContents().add(localProAdd);
            localResource.getContents().add(localProAdd.getReferencedProject());
        }

        // remove weak project
        for (ProjectReference localProjectRef : localProjectRefs) {
            org.talend.core.model.properties.Project localReferencedProject = localProjectRef.getReferencedProject();
            boolean found = false;
            if (!localReferencedProject.eIsProxy()) {
                for (ProjectReference up2dateProjectRef : up2dateProjectRefs) {
                    org.talend.core.model.properties.Project up2dateReferencedProject = up2dateProjectRef.getReferencedProject();
                    if (localReferencedProject.getTechnicalLabel().equals(up2dateReferencedProject.getTechnicalLabel())) {
                        found = true;
                    }
                }
            } else {
                found = false;
            }
            if (!found) {
                // not belong to the reference project remove it
                localProjectRef.setProject(null);
                localResource.getContents().remove(localProjectRef);
            }
        }

        // update the Project author
        Collection<org.talend.core.model.properties.Project> localProjects = EcoreUtil.getObjectsByType(
                localResource.getContents(), PropertiesPackage.eINSTANCE.getProject());
        for (org.talend.core.model.properties.Project emfProject : localProjects) {
            boolean settings = false;
            for (User localUser : localUsers) {
                if (emfProject.getAuthor() != null && emfProject.getAuthor().getLogin().equals(localUser.getLogin())) {
                    settings = true;
                    emfProject.setAuthor(localUser);
                }
            }
            if (!settings) {
                // fall back to any known user so that the project always has an author
                if (!localUsers.isEmpty()) {
                    emfProject.setAuthor(localUsers.iterator().next());
                } else if (!up2dateUsers.isEmpty()) {
                    emfProject.setAuthor(up2dateUsers.iterator().next());
                }
            }
        }
        // Saved through saveProject, so this runs as a further nested work unit.
        saveProject(localProject);
    }

    /**
     * Loads the project matching the technical label of the given eclipse project and sets the context.
     * 
     * @param updateCurrentProject
     * @throws PersistenceException
     * 
     * @deprecated
     * @see AbstractRemoteProviderRepositoryFactory#loadProjectAndSetContext(Project, IProject, boolean)
     */
    @Deprecated
    protected void loadProjectAndSetContext(IProject eclipseProject, boolean updateCurrentProject) throws PersistenceException {
        // Finds the project whose technical label equals the workspace project name and hands it
        // to the main overload.
        Project project = ProjectManager.getInstance().getProjectFromProjectTechLabel(eclipseProject.getName());
        loadProjectAndSetContext(project, eclipseProject, updateCurrentProject);
    }

    /**
     * Reads the project file into a new EMF project and makes it the project's model. Without a
     * project file nothing happens. A parse failure asks recoverLastUsableProject for a repair and
     * then reads again; other load errors propagate. With updateCurrentProject false only the URL
     * and custom component checks run.
     */
    public void loadProjectAndSetContext(Project project, IProject eclipseProject, boolean updateCurrentProject)
            throws PersistenceException {
        if (!xmiResourceManager.hasTalendProjectFile(eclipseProject)) {
            return;
        }
        org.talend.core.model.properties.Project oldEmfProject = null;
        oldEmfProject = project.getEmfProject();
        org.talend.core.model.properties.Project newEmfProject = null;
        try {
            newEmfProject = xmiResourceManager.loadProject(eclipseProject);
        } catch (WrappedException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SAXParseException) {
                log.warn("Load project resource failed, try to recover from git history");

                // A false result from recovery becomes a PersistenceException carrying the
                // original load error; a PersistenceException passes through; any other failure,
                // including the UnsupportedOperationException of the default implementation, is
                // logged and wrapped the same way. If the second read also fails, its exception
                // propagates.
                try {
                    if (!recoverLastUsableProject(project)) {
                        throw new PersistenceException(e);
                    }
                } catch (PersistenceException pe) {
                    throw pe;
                } catch (Exception ex) {
                    ExceptionHandler.process(ex);
                    throw new PersistenceException(e);
                }

                newEmfProject = xmiResourceManager.loadProject(eclipseProject);
            } else {
                throw e;
            }
        }
        // Keep the URL of the old emf project
        if (!StringUtils.equals(oldEmfProject.getUrl(), newEmfProject.getUrl())) {
            newEmfProject.setUrl(oldEmfProject.getUrl());
        }

        // Detects a change in custom component settings by name. Different sizes count as a
        // change; with equal sizes, any old name missing from the new ones does. Example: old
        // {A,B}, new {A,C} leaves {B}, a change. User components are synced only once full logon
        // has finished.
        List oldCustomCompSettings = oldEmfProject.getCustomComponentSettings();
        List newCustomCompSettings = newEmfProject.getCustomComponentSettings();
        {
            boolean customCompSettingsChanged = false;
            if (oldCustomCompSettings.size() == newCustomCompSettings.size()) {
                Set<String> oldComponents = new HashSet<String>();
                for (Object obj : oldCustomCompSettings) {
                    if (obj instanceof CustomComponentSetting) {
                        oldComponents.add(((CustomComponentSetting) obj).getName());
                    }
                }
                Set<String> newComponents = new HashSet<String>();
                for (Object obj : newCustomCompSettings) {
                    if (obj instanceof CustomComponentSetting) {
                        newComponents.add(((CustomComponentSetting) obj).getName());
                    }
                }
                oldComponents.removeAll(newComponents);
                if (!oldComponents.isEmpty()) {
                    customCompSettingsChanged = true;
                }
            } else {
                customCompSettingsChanged = true;
            }

            if (customCompSettingsChanged) {
                if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                    RepositoryManager.syncUserComponents();
                }
            }
        }
        if (!updateCurrentProject) {
            return;
        }

        // Taken from the freshly loaded file and compared with the label derived from its display
        // label, so a renamed project gets its technical label recomputed.
        String oldTechnicalLabel = newEmfProject.getTechnicalLabel();
        final String technicalLabel = ProjectManager.getTechnicalProjectLabel(newEmfProject.getLabel());

        // update the central emf project object
        project.setEmfProject(newEmfProject);
        Project contextProject = getRepositoryContext().getProject();
        if (contextProject != null) {
            // Another Project instance for the same project in the context is pointed at the same
            // EMF object, so both see one model.
            if (project != contextProject
                    && (project.getLabel().equals(contextProject.getLabel()) || StringUtils.equals(project.getTechnicalLabel(),
                            contextProject.getTechnicalLabel()))) {
                // update the project object in the RepositoryContext to apply to all
                contextProject.setEmfProject(newEmfProject);
            }
        }

        // update the cached emf project object
        ProxyRepositoryFactory.getInstance().updateEmfProjectContent(newEmfProject);
        // Only the main project pushes its settings to the preferences on reload.
        if (project.isMainProject()) {
            // apply any modifications in the project's settings for preferences.
            notifyProjectReload(newEmfProject);
        }
        // update the technical label of the Project
        if (!oldTechnicalLabel.equals(technicalLabel)) {
            project.setTechnicalLabel(technicalLabel);
        }
        // update the user reference in the current User
        Collection<User> users = EcoreUtil.<User> getObjectsByType(project.getEmfProject().eResource().getContents(),
                PropertiesPackage.eINSTANCE.getUser());
        // The resource's modified flag is saved here and restored after the user swap, so these
        // in-memory changes do not mark the project file as changed.
        boolean modified = project.getEmfProject().eResource().isModified();
        for (User user : users) {
            // The context user is replaced by the user object from the loaded resource with the
            // same login. Authentication info is copied from the old instance because that
            // attribute is among those marked transient above and so is not read back from the
            // file; the same copy is made for the other authentication info field.
            if (user.getLogin().equals(getRepositoryContext().getUser().getLogin())) {
                User oldInstance = getRepositoryContext().getUser();
                // not transient information
                user.setAuthenticationInfo(oldInstance.getAuthenticationInfo());
                user.setGitAuthenticationInfo(oldInstance.getGitAuthenticationInfo());

                getRepositoryContext().setUser(user);
                break;
            }
        }
        // Relations are dropped so they are built again against the new project model.
        RelationshipItemBuilder.getInstance().unloadRelations();
        project.getEmfProject().eResource().setModified(modified);

    }

    /**
     * Convenience form that updates the current project as well; it goes through the deprecated
     * lookup by technical label.
     */
    public void loadProjectAndSetContext(IProject eclipseProject) throws PersistenceException {
        loadProjectAndSetContext(eclipseProject, true);
    }

    /**
     * Default has no recovery and always throws; loadProjectAndSetContext turns the throw into a
     * PersistenceException. A subclass can override it to restore the file and return true, after
     * which the file is read again.
     */
    protected boolean recoverLastUsableProject(Project project) throws Exception {
        // the users have to repair the project file manually
        throw new UnsupportedOperationException("Please fix the talend.project of " + project.getLabel() + " manually,"
                + " then try to logon project.");
    }

    /**
     * Resources are not unloaded after this work unit, so EMF objects held by callers stay valid.
     */
    @Override
    public void saveProject(final Project project) throws PersistenceException {

        String log = messageHelper.getSaveProjectMsg(project);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                saveProjectDelegate(project);
            }
        };
        repositoryWorkUnit.setAvoidUnloadResources(true);
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    /**
     * For a project whose references were migrated, the referenced-project list is emptied before
     * the local save so that tree is built again from the saved references.
     */
    protected void saveProjectDelegate(final Project project) throws PersistenceException {
        if (migratedReferenceProjectSet.contains(project.getTechnicalLabel())) {
            // force to build refprojects tree
            project.getEmfProject().getReferencedProjects().clear();
        }
        super.saveProject(project);
    }

    /**
     * True while a lock refresh job is scheduled or running; compareAndSet lets only one job exist
     * at a time, and the job's finally block resets it.
     */
    private AtomicBoolean updateLocksInProgress = new AtomicBoolean(false);

    /**
     * Blocking form: waits for the refresh job it schedules.
     */
    @Override
    public void updateLockStatus() throws PersistenceException {
        updateLockStatus(false);
    }

    public abstract boolean isOnTag(Project project);

    /**
     * Skipped while the workbench exists but full logon has not finished, and on a tag. Otherwise
     * the local lock status is updated, then a job fetches the server locks. Without
     * runInBackground the caller waits for that job; when a job is already scheduled, nothing new
     * starts and the call returns without waiting.
     */
    protected void updateLockStatus(boolean runInBackground) throws PersistenceException {
        if (!ProxyRepositoryFactory.getInstance().isFullLogonFinished() && CommonsPlugin.isWorkbenchCreated()) {
            return;
        }
        if (isOnTag(ProjectManager.getInstance().getCurrentProject())) {
            return;
        }
        super.updateLockStatus();

        if (updateLocksInProgress.compareAndSet(false, true)) {
            // Get the list of all locked resources for the current branch from the server,
            // then notify every item whose lock status appeared or disappeared.

            Job job = new Job("Update locks") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    boolean debugSvnAccess = CommonsPlugin.isDebugMode();
                    try {
                        if (debugSvnAccess) {
                            Timer.getTimer("updateLockStatus").start(); //$NON-NLS-1$
                        }
                        String adminUrl = (String) getRepositoryContext().getFields().get("url"); //$NON-NLS-1$
                        IClient administratorClient = ClientFactory.getInstance().getClient(adminUrl);
                        String branch = ProjectManager.getInstance().getMainProjectBranch(getRepositoryContext().getProject());
                        // The old list is copied under the lock and the server call is made
                        // outside it, so getStatus and the other readers are not blocked during
                        // the remote call.
                        Set<String> oldListOfLocks = new HashSet<String>();
                        List<ILockBean> oldStatus;
                        synchronized (lockStatusLock) {
                            if (lockStatusFromWebapp == null) {
                                lockStatusFromWebapp = new ArrayList<ILockBean>();
                            }
                            oldStatus = new ArrayList<ILockBean>(lockStatusFromWebapp);
                        }
                        List<ILockBean> statusFromWebapp = administratorClient.getAllLockStatus(getRepositoryContext().getUser(),
                                getRepositoryContext().getClearPassword(), branch);
                        List<ILockBean> newStatus;
                        synchronized (lockStatusLock) {
                            // The shared list is emptied and refilled in place; a null or empty
                            // answer leaves no locks recorded.
                            lockStatusFromWebapp.clear();
                            if (statusFromWebapp != null && !statusFromWebapp.isEmpty()) {
                                lockStatusFromWebapp.addAll(statusFromWebapp);
                            }
                            newStatus = new ArrayList<ILockBean>(lockStatusFromWebapp);
                        }

                        // find unlock.
                        if (newStatus != null && oldStatus != null && !CommonsPlugin.isHeadless()) {

                            for (int i = 0; i < oldStatus.size(); i++) {

                                ILockBean object = oldStatus.get(i);
                                String idLocked = object.getItemId();
                                oldListOfLocks.add(idLocked);

                                boolean containInNew = false;
                                for (int j = 0; j < newStatus.size(); j++) {
                                    ILockBean object1 = newStatus.get(j);
                                    String idLocked1 = object1.getItemId();
                                    if (idLocked.equals(idLocked1)) {
                                        containInNew = true;
                                        // find the lock id in the new list.
                                    }
                                }
                                if (!containInNew) {
                                    // should refresh the explorer to hide the Lock Status symbol.
                                    notifyLock(idLocked);
                                }
                            }
                            // find new locks.
                            for (int i = 0; i < newStatus.size(); i++) {
                                ILockBean object = newStatus.get(i);
                                String idLocked = object.getItemId();
                                if (!oldListOfLocks.contains(idLocked)) {
                                    notifyLock(idLocked);
                                }
                            }
                        }
                    } catch (Exception e) {
                        return new Status(Status.ERROR, "org.talend.repository.remoteprovider", 1, e.getMessage(), e);
                    } finally {
                        updateLocksInProgress.set(false);
                        if (debugSvnAccess) {
                            Timer.getTimer("updateLockStatus").stop(); //$NON-NLS-1$
                            PrintWriter pw = new PrintWriter(System.out);
                            Timer.getTimer("updateLockStatus").print(pw); //$NON-NLS-1$
                            pw.flush();
                        }
                    }

                    return Status.OK_STATUS;
                }
            };
            // A system job, not shown to the user, at interactive priority because callers may
            // wait for it.
            job.setUser(false);
            job.setPriority(Job.INTERACTIVE);
            job.schedule();
            if (!runInBackground) {
                try {
                    // Failures while waiting are only logged; the lock list then holds whatever
                    // the job has written so far.
                    waitingJobFinish(job);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }

    }

    /**
     * Checks in order: null item or item without state gives DEFAULT; deleted items give DELETED;
     * built-in routines and system SQL patterns give READ_ONLY; an editable-as-read-only context
     * gives LOCK_BY_USER. Otherwise the first server lock with this item id decides, and no match
     * gives DEFAULT.
     */
    @Override
    public ERepositoryStatus getStatus(Item item) {
        if (item == null) {
            return ERepositoryStatus.DEFAULT;
        }
        ItemState state = item.getState();
        if (state != null) {
            if (state.isDeleted()) {
                return ERepositoryStatus.DELETED;
            }
            if (item instanceof RoutineItem) {
                if (((RoutineItem) item).isBuiltIn()) {
                    return ERepositoryStatus.READ_ONLY;
                }
            }
            if (item instanceof SQLPatternItem) {
                if (((SQLPatternItem) item).isSystem()) {
                    return ERepositoryStatus.READ_ONLY;
                }
            }
            if (getRepositoryContext().isEditableAsReadOnly()) {
                return ERepositoryStatus.LOCK_BY_USER;
            }
            synchronized (lockStatusLock) {
                if (lockStatusFromWebapp != null) {
                    String currentItemId = item.getProperty().getId();
                    for (int i = 0; i < lockStatusFromWebapp.size(); i++) {
                        ILockBean object = lockStatusFromWebapp.get(i);
                        String idLocked = object.getItemId();
                        String userLock = object.getLockerLoginId();
                        String appli = object.getApplicationName();
                        // Entries without an item id can never match and are skipped.
                        if (idLocked == null) {
                            continue;
                        }
                        if (idLocked.equals(currentItemId)) {
                            // a lock taken by the same user from another application counts as locked by other
                            if ("studio".equals(appli) //$NON-NLS-1$
                                    && getRepositoryContext().getUser().getLogin().equals(userLock)) {
                                return ERepositoryStatus.LOCK_BY_USER;
                            } else {
                                return ERepositoryStatus.LOCK_BY_OTHER;
                            }
                        }

                    }
                }
            }
        }
        return ERepositoryStatus.DEFAULT;
    }

    /**
     * Returns holder, application and date of the first server lock on the item, or a LockInfo
     * with empty strings and a null date when the list is null or has none. The item must have a
     * property.
     */
    @Override
    public LockInfo getLockInfo(Item item) {
        String currentItemId = item.getProperty().getId();

        synchronized (lockStatusLock) {
            if (lockStatusFromWebapp != null) {
                for (int i = 0; i < lockStatusFromWebapp.size(); i++) {
                    ILockBean object = lockStatusFromWebapp.get(i);
                    String idLocked = object.getItemId();
                    String userLock = object.getLockerLoginId();
                    String appli = object.getApplicationName();
                    if (currentItemId.equals(idLocked)) {
                        Date date = object.getLockDate();
                        LockInfo info = new LockInfo(userLock, appli, date);
                        return info;
                    }
                }
            }
        }
        return new LockInfo("", "", null); //$NON-NLS-1$  //$NON-NLS-2$
    }

    /**
     * Looks up the latest version of the item in the current project and posts a lock event
     * carrying that item. When the lookup fails, finds nothing or the object has no property,
     * nothing is sent; lookup errors are only logged.
     */
    private void notifyLock(String idToNotify) {
        IRepositoryViewObject object;
        try {
            object = getLastVersion(ProjectManager.getInstance().getCurrentProject(), idToNotify);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return;
        }
        if (object == null || object.getProperty() == null) {
            return;
        }
        Item item = object.getProperty().getItem();
        // The event is sent only when this class is loaded from an OSGi bundle and an EventAdmin
        // service is registered; sendEvent delivers it synchronously to the handlers.
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        if (bundle != null) {
            BundleContext bundleContext = CoreRepositoryPlugin.getDefault().getBundle().getBundleContext();
            ServiceReference ref = (bundleContext != null) ? bundleContext.getServiceReference(EventAdmin.class.getName()) : null;
            if (ref != null) {
                // The EventAdmin class is used to limit the scope of refresh.
                EventAdmin eventAdmin = (EventAdmin) bundleContext.getService(ref);
                Dictionary<String, Object> properties = new Hashtable<String, Object>();
                properties.put("item", item); //$NON-NLS-1$
                Event lockEvent = new Event("org/talend/repository/item/lock", properties); //$NON-NLS-1$
                eventAdmin.sendEvent(lockEvent);
            }

        }
    }

    /**
     * Same delivery as notifyLock but on the item topic, with the item passed in; used by the save
     * wrappers when working offline.
     */
    private void notifyModified(Item item) {
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        if (bundle != null) {
            BundleContext bundleContext = CoreRepositoryPlugin.getDefault().getBundle().getBundleContext();
            ServiceReference ref = (bundleContext != null) ? bundleContext.getServiceReference(EventAdmin.class.getName()) : null;
            if (ref != null) {
                // The EventAdmin class is used to limit the scope of refresh.
                EventAdmin eventAdmin = (EventAdmin) bundleContext.getService(ref);
                Dictionary<String, Object> properties = new Hashtable<String, Object>();
                properties.put("item", item); //$NON-NLS-1$
                // fire an event to renew the GIT info
                Event lockEvent = new Event("org/talend/repository/item/item", properties); //$NON-NLS-1$
                eventAdmin.sendEvent(lockEvent);
            }

        }
    }

    /**
     * Asks the server for a lock when the item is unlocked and the strategy allows it, or when the
     * user already holds it. The bean returned names the holder: this user in the studio means
     * success; anyone else is recorded, replacing any older entry for the item. The result is read
     * back through getStatus, so a lock held by someone else returns false.
     */
    @Override
    public boolean lock(Item item) throws PersistenceException {
        if (getRepositoryContext().isEditableAsReadOnly()) {
            return false;
        }
        ERepositoryStatus status = getStatus(item);
        if ((status == ERepositoryStatus.DEFAULT && canLock(item)) || status == ERepositoryStatus.LOCK_BY_USER) {
            String adminUrl = (String) getRepositoryContext().getFields().get("url"); //$NON-NLS-1$
            User user = getRepositoryContext().getUser();
            String branch = ProjectManager.getInstance().getMainProjectBranch(getRepositoryContext().getProject());
            boolean locked = false;
            ILockBean lockBean = null;
            try {
                IClient administratorClient = ClientFactory.getInstance().getClient(adminUrl);
                lockBean = administratorClient.lock(user, getRepositoryContext().getClearPassword(), branch, item);

                if (lockBean != null) {
                    // Any failure while reading the returned bean is logged and the call reports
                    // false without changing the list.
                    try {
                        String applicationName = lockBean.getApplicationName();
                        String authUser = lockBean.getLockerLoginId();
                        if (applicationName.equals("studio") && authUser.equals(user.getLogin())) { //$NON-NLS-1$
                            locked = true;
                        } else {
                            locked = false;
                            synchronized (lockStatusLock) {
                                removeLockFromList(item.getProperty().getId());
                                // lock by other user or same user in other application.
                                lockStatusFromWebapp.add(lockBean);
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                        return false;
                    }
                } else {
                    locked = false;
                }
            } catch (Exception e) {
                throw new PersistenceException(e);
            }
            // The user's own lock is added once per item id. On a tag it is not added, so true is
            // returned only if the list already held this user's studio lock for the item.
            if (locked && !isOnTag(ProjectManager.getInstance().getCurrentProject())) {
                String id = item.getProperty().getId();
                boolean contains = false;
                synchronized (lockStatusLock) {
                    for (int i = 0; i < lockStatusFromWebapp.size(); i++) {
                        ILockBean object = lockStatusFromWebapp.get(i);
                        String idLocked = object.getItemId();
                        if (id.equals(idLocked)) {
                            // find the lock id in the new list.
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        lockStatusFromWebapp.add(lockBean);
                    }
                }
            }
            if (getStatus(item) == ERepositoryStatus.LOCK_BY_USER) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Removes the first entry with the given item id. When none matches, remove(null) runs, which
     * leaves the list unchanged unless it holds a null entry.
     */
    protected void removeLockFromList(String id) {
        synchronized (lockStatusLock) {
            ILockBean currentLock = null;
            for (int i = 0; i < lockStatusFromWebapp.size(); i++) {
                ILockBean object = lockStatusFromWebapp.get(i);
                String idLocked = object.getItemId();
                if (id.equals(idLocked)) {
                    // find the lock id in the new list.
                    currentLock = object;
                    break;
                }
            }
            lockStatusFromWebapp.remove(currentLock);
        }
    }

    /**
     * Unlocks only an item that the strategy allows and that getStatus reports as locked by this
     * user; an editable-as-read-only context always returns false. The server call comes first,
     * then the local entry is dropped, then an optional commit runs; true is returned only when
     * the item ends up in DEFAULT state.
     */
    @Override
    public boolean unlock(Item item) throws PersistenceException {

        if (getRepositoryContext().isEditableAsReadOnly()) {
            return false;
        }
        if (!(canUnlock(item) && getStatus(item) == ERepositoryStatus.LOCK_BY_USER)) {
            return false;
        }

        String adminUrl = (String) getRepositoryContext().getFields().get("url"); //$NON-NLS-1$
        User user = getRepositoryContext().getUser();
        IClient administratorClient = ClientFactory.getInstance().getClient(adminUrl);
        String branch = ProjectManager.getInstance().getMainProjectBranch(getRepositoryContext().getProject());
        try {
            // A LoginException from the server becomes a PersistenceException, and the local list
            // is then left as it was.
            administratorClient.unLock(user, getRepositoryContext().getClearPassword(), branch, item);
        } catch (LoginException e) {
            throw new PersistenceException(e);
        }
        // remove from the list.
        removeLockFromList(item.getProperty().getId());

        // Once the lock is gone, any commit mode other than 0 in the project URL settings triggers
        // an empty work unit flagged with files modified outside of it, so work-unit execution
        // handles the item's pending changes; updates are skipped for it.
        if (getStatus(item) != ERepositoryStatus.LOCK_BY_USER) {// if the item is not lockByUser,then commit!
            ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(getRepositoryContext().getProject().getEmfProject().getUrl());
            if (projectUrl.getSettings().getCommitMode().intValue() != 0) {
                String log = messageHelper.getUnlockMsg(item);
                RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

                    @Override
                    public void run() throws PersistenceException {
                    }
                };
                repositoryWorkUnit.setAvoidUnloadResources(true);
                repositoryWorkUnit.setAvoidUpdate(true);// no need be updated presently
                repositoryWorkUnit.setFilesModifiedOutsideOfRWU(true);// commit
                executeRepositoryWorkUnit(repositoryWorkUnit);
                repositoryWorkUnit.throwPersistenceExceptionIfAny();
            }
        }
        if (getStatus(item) == ERepositoryStatus.DEFAULT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs logon inside a work unit and rethrows both persistence and login errors the work unit
     * recorded.
     */
    @Override
    public void logOnProject(final IProgressMonitor monitor, final Project project) throws PersistenceException,
            LoginException {

        String log = messageHelper.getLogOnProjectMsg(project);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException, LoginException {
                logOnProjectDelegate(monitor, project);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
        repositoryWorkUnit.throwLoginExceptionIfAny();

    }

    /**
     * After the local logon, the workspace project is refreshed from disk when it is out of sync,
     * so files changed outside the workspace are seen; refresh failures are only logged.
     */
    protected void logOnProjectDelegate(IProgressMonitor monitor, Project project) throws PersistenceException, LoginException {
        super.logOnProject(monitor, project);
        IProject eProject = getEclipseProject(project);
        if (eProject != null) {
            if (!eProject.isSynchronized(IResource.DEPTH_INFINITE)) {
                try {
                    eProject.refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Records the migration tasks through the local implementation inside a work unit.
     */
    @Override
    public void setMigrationTasksDone(final Project project, final List<MigrationTask> list) throws PersistenceException {

        String log = messageHelper.getSetMigrationTasksDoneMsg(project, list);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                setMigrationTasksDoneDelegate(project, list);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void setMigrationTasksDoneDelegate(Project project, List<MigrationTask> list) throws PersistenceException {
        super.setMigrationTasksDone(project, list);

    }

    /**
     * Resources stay loaded after the work unit so the created item objects remain usable by the
     * caller.
     */
    @Override
    public void create(final Project project, final Item item, final IPath path, final boolean... isImportItem)
            throws PersistenceException {

        String log = messageHelper.getCreateMsg(project, item, path);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                createDelegate(project, item, path, isImportItem);
            }
        };
        repositoryWorkUnit.setAvoidUnloadResources(true);
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void createDelegate(Project project, Item item, IPath path, boolean... isImportItem) throws PersistenceException {
        super.create(project, item, path, isImportItem);
    }

    /**
     * Saves the property inside a work unit that keeps resources loaded; when offline, an item
     * event follows so views can refresh.
     */
    @Override
    public void save(final Project project, final Property property) throws PersistenceException {

        String log = messageHelper.getSaveMsg(project, property);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                saveDelegate(project, property);
            }
        };
        repositoryWorkUnit.setAvoidUnloadResources(true);
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
        if (getRepositoryContext().isOffline()) {
            notifyModified(property.getItem());
        }
    }

    protected void saveDelegate(Project project, Property property) throws PersistenceException {
        super.save(project, property);
    }

    /**
     * Same as the property overload, for a whole item.
     */
    @Override
    public void save(final Project project, final Item item) throws PersistenceException {

        String log = messageHelper.getSaveMsg(project, item);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                saveDelegate(project, item);
            }
        };
        repositoryWorkUnit.setAvoidUnloadResources(true);
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
        if (getRepositoryContext().isOffline()) {
            notifyModified(item);
        }
    }

    protected void saveDelegate(Project project, Item item) throws PersistenceException {
        super.save(project, item);
    }

    /**
     * Move of a single object; the work unit is built without a project.
     */
    @Override
    public void moveObject(final IRepositoryViewObject objToMove, final IPath newPath) throws PersistenceException {

        String log = messageHelper.getMoveMsg(objToMove, newPath);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

            @Override
            public void run() throws PersistenceException {
                moveObjectDelegate(objToMove, newPath);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void moveObjectDelegate(IRepositoryViewObject objToMove, IPath newPath) throws PersistenceException {
        super.moveObject(objToMove, newPath);
    }

    @Override
    public void moveObjectMulti(final IRepositoryViewObject[] objToMove, final IPath newPath) throws PersistenceException {

        // Message joins one move message per object, each followed by a space; example: two
        // objects give "m1 m2 ".
        String log = ""; //$NON-NLS-1$
        for (IRepositoryViewObject obj : objToMove) {
            log += messageHelper.getMoveMsg(obj, newPath) + " "; //$NON-NLS-1$
        }
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

            @Override
            public void run() throws PersistenceException {
                moveObjectMultiDelegate(objToMove, newPath);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();

    }

    protected void moveObjectMultiDelegate(IRepositoryViewObject[] objToMove, IPath newPath) throws PersistenceException {
        super.moveObjectMulti(objToMove, newPath);
    }

    @Override
    public void deleteObjectLogical(final Project project, final IRepositoryViewObject objToDelete) throws PersistenceException {

        String log = messageHelper.getDeleteObjectLogicalMsg(project, objToDelete);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                deleteObjectLogicalDelegate(project, objToDelete);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void deleteObjectLogicalDelegate(Project project, IRepositoryViewObject objToDelete) throws PersistenceException {
        super.deleteObjectLogical(project, objToDelete);
    }

    /**
     * Physical delete of one object version through the local implementation, inside a work unit.
     */
    @Override
    public void deleteObjectPhysical(final Project project, final IRepositoryViewObject objToDelete, final String version,
            final boolean isDeleteOnRemote) throws PersistenceException {

        String log = messageHelper.getDeleteObjectPhysicalMsg(project, objToDelete);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                deleteObjectPhysicalDelegate(project, objToDelete, version, isDeleteOnRemote);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    /**
     * Batch physical delete with a fixed message instead of one from the message helper.
     */
    @Override
    public void batchDeleteObjectPhysical(Project project, final List<IRepositoryViewObject> objToDeleteList,
            final boolean isDeleteAllVersion, final boolean isDeleteOnRemote) throws PersistenceException {
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit("Batch delete Object Physical") { //$NON-NLS-1$

            @Override
            public void run() throws PersistenceException {
                batchDeleteObjectPhysicalDelegate(project, objToDeleteList, isDeleteAllVersion, isDeleteOnRemote);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void batchDeleteObjectPhysicalDelegate(Project project, List<IRepositoryViewObject> objToDeleteList,
            boolean isDeleteAllVersion, boolean isDeleteOnRemote) throws PersistenceException {
        super.batchDeleteObjectPhysical(project, objToDeleteList, isDeleteAllVersion, isDeleteOnRemote);
    }

    protected void deleteObjectPhysicalDelegate(Project project, IRepositoryViewObject objToDelete, String version,
            boolean isDeleteOnRemote) throws PersistenceException {
        super.deleteObjectPhysical(project, objToDelete, version, isDeleteOnRemote);
    }

    /**
     * Runs initialize first so the folder data is loaded before the folder is made. The delegate's
     * folder is stored in the work unit's result and returned once any error has been rethrown.
     */
    @Override
    public Folder createFolder(final Project project, final ERepositoryObjectType type, final IPath path, final String label)
            throws PersistenceException {
        // ensure the folder provider assoc files are loaded
        initialize();

        String log = messageHelper.getCreateFolderMsg(project, type, path, label);
        RepositoryWorkUnit<Folder> repositoryWorkUnit = new RepositoryWorkUnit<Folder>(project, log) {

            @Override
            public void run() throws PersistenceException {
                result = (createFolderDelegate(project, type, path, label));
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
        return repositoryWorkUnit.getResult();
    }

    protected Folder createFolderDelegate(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException {
        return super.createFolder(project, type, path, label);
    }

    @Override
    public void moveFolder(final ERepositoryObjectType type, final IPath sourcePath, final IPath targetPath)
            throws PersistenceException {

        String log = messageHelper.getMoveFolderMsg(type, sourcePath, targetPath);
        final RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

            @Override
            public void run() throws PersistenceException {
                moveFolderDelegate(type, sourcePath, targetPath);
            }
        };
        // Transaction is not forced for folder moves, unlike the migration work units further
        // down, which force it.
        repositoryWorkUnit.setForceTransaction(false);
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void moveFolderDelegate(ERepositoryObjectType type, IPath sourcePath, IPath targetPath) throws PersistenceException {
        super.moveFolder(type, sourcePath, targetPath);
    }

    /**
     * Folder delete through the local implementation, inside a work unit.
     */
    @Override
    public void deleteFolder(final Project project, final ERepositoryObjectType type, final IPath path) throws PersistenceException {

        String log = messageHelper.getDeleteFolderMsg(project, type, path);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                deleteFolderDelegate(project, type, path);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void deleteFolderDelegate(Project project, ERepositoryObjectType type, IPath path) throws PersistenceException {
        super.deleteFolder(project, type, path);
    }

    /**
     * Restore from the recycle bin, inside a work unit built without a project.
     */
    @Override
    public void restoreObject(final IRepositoryViewObject objToRestore, final IPath path) throws PersistenceException {

        String log = messageHelper.getRestoreMsg(objToRestore, path);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

            @Override
            public void run() throws PersistenceException {
                restoreObjectDelegate(objToRestore, path);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void restoreObjectDelegate(IRepositoryViewObject objToRestore, IPath path) throws PersistenceException {
        super.restoreObject(objToRestore, path);
    }

    /**
     * Updates the stored paths of items of the given type, inside a work unit.
     */
    @Override
    public void updateItemsPath(final ERepositoryObjectType type, final IPath targetPath) throws PersistenceException {

        String log = messageHelper.getUpdateItemsPathMsg(type, targetPath);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

            @Override
            public void run() throws PersistenceException {
                updateItemsPathDelegate(type, targetPath);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void updateItemsPathDelegate(ERepositoryObjectType type, IPath targetPath) throws PersistenceException {
        super.updateItemsPath(type, targetPath);
    }

    /**
     * Count of remote accesses in progress, guarded by remoteAccessLock; initialize does nothing
     * while it is above zero.
     */
    private int remoteAccess = 0;

    /**
     * Operation flag, work unit and thread are written together under operationInProgressLock; the
     * two getters read the last two without that lock.
     */
    private boolean operationInProgress;

    private RepositoryWorkUnit workUnitInProgress;

    private Thread threadInProgress;

    protected void setOperationInProgress(boolean operationInProgress) {
        setOperationInProgress(operationInProgress, null);
    }

    /*
     * Records the work unit and the thread of the running operation, or clears them when the operation ends.
     */
    protected void setOperationInProgress(boolean operationInProgress, RepositoryWorkUnit workUnitInProgress) {
        synchronized (operationInProgressLock) {
            this.operationInProgress = operationInProgress;
            if (operationInProgress) {
                this.workUnitInProgress = workUnitInProgress;
                this.threadInProgress = Thread.currentThread();
            } else {
                this.workUnitInProgress = null;
                this.threadInProgress = null;
            }
        }
    }

    /**
     * Also backs isRepositoryBusy.
     */
    protected boolean hasOperationInProgress() {
        boolean ope = false;
        synchronized (operationInProgressLock) {
            ope = operationInProgress;
        }
        return ope;
    }

    public RepositoryWorkUnit getWorkUnitInProgress() {
        return workUnitInProgress;
    }

    public Thread getThreadInProgress() {
        return threadInProgress;
    }

    protected void addRemoteAccess() {
        synchronized (remoteAccessLock) {
            remoteAccess++;
        }
    }

    /**
     * Never drops below zero: a call at 0 leaves it at 0, so extra removals do not unbalance later
     * additions.
     */
    protected void removeRemoteAccess() {
        synchronized (remoteAccessLock) {
            if (remoteAccess > 0) {
                remoteAccess--;
            }
        }
    }

    public int getRemoteAccess() {
        return remoteAccess;
    }

    /**
     * Replaces the counter directly, without the lock or the floor at zero.
     */
    protected void setRemoteAccess(int remoteAccess) {
        this.remoteAccess = remoteAccess;
    }

    /**
     * True when at least two accesses are counted, meaning another access besides the caller's.
     */
    protected boolean hasOtherSvnAccess() {
        boolean access = false;
        synchronized (remoteAccessLock) {
            access = remoteAccess > 1;
        }
        return access;
    }

    /**
     * True at 0, or at a negative value set through setRemoteAccess.
     */
    protected boolean hasNoRemoteAccess() {
        boolean access = false;
        synchronized (remoteAccessLock) {
            access = remoteAccess <= 0;
        }
        return access;
    }

    private final Object remoteAccessLock = new Object();

    private final Object operationInProgressLock = new Object();

    /**
     * initialize skips its work while this transaction reports running.
     */
    protected RemoteTransaction transaction = new RemoteTransaction();

    /**
     * Set by computeStrategies from the project settings, false when there are none.
     */
    private boolean customLog;

    public boolean isCustomLog() {
        return this.customLog;
    }

    /**
     * Sets the customLog.
     * 
     * @param customLog the customLog to set
     */
    public void setCustomLog(boolean customLog) {
        this.customLog = customLog;
    }

    /**
     * Local migrations of the main project run first, then the reference settings step and the
     * migrations of every referenced project.
     */
    @Override
    public void executeMigrations(Project mainProject, boolean beforeLogon, SubMonitor monitorWrap) throws PersistenceException {
        super.executeMigrations(mainProject, beforeLogon, monitorWrap);
        executeMigrationForRefProjects(mainProject, beforeLogon, monitorWrap);
    }

    /**
     * Two steps: first the reference list held for the project on the server is saved into the
     * project, then migration tasks run for each referenced project, recursing into their
     * references, with the context switched to each one.
     */
    private void executeMigrationForRefProjects(Project mainProject, boolean beforeLogon, SubMonitor monitorWrap)
            throws PersistenceException {
        // Reference settings taken from the TAC list are saved into the project only online, for
        // the main project, for a user who is not read-only, and before logon. Save failures are
        // logged and the remote reference setting is then kept.
        if (!getRepositoryContext().isOffline()) {
            if (mainProject.isMainProject() && !isReadOnly && beforeLogon) {
                List<ProjectReference> projectReferenceList = ReferenceProjectProvider.getTacReferenceList(mainProject
                        .getTechnicalLabel());
                if (projectReferenceList != null && projectReferenceList.size() > 0) {
                    // A final AtomicBoolean lets the anonymous work unit report success; save
                    // failures are caught inside run(), so the work unit itself succeeds and only
                    // the flag tells the outcome.
                    final AtomicBoolean saved = new AtomicBoolean(false);
                    RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(Messages.getString("ReferenceProjectSetupPage.TaskApplyReferenceSetting")) { //$NON-NLS-1$

                        @Override
                        public void run() throws PersistenceException {
                            try {
                                mainProject.saveProjectReferenceList(projectReferenceList);
                                saved.set(true);
                            } catch (Exception e) {
                                AbstractRemoteProviderRepositoryFactory.log.error("Save reference project settings failed:" + e);
                            }

                        }
                    };
                    repositoryWorkUnit.setAvoidUnloadResources(true);
                    repositoryWorkUnit.setUnloadResourcesAfterRun(true);
                    repositoryWorkUnit.setForceTransaction(true);

                    // execute
                    ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(repositoryWorkUnit);
                    // After a successful save the project is recorded as migrated, so its next
                    // local save rebuilds the referenced projects, and the context project's
                    // reference provider is reset. On a branch the cached list and the remote
                    // reference setting are dropped; on a tag the subclass migrates the setting
                    // first, and a failure there keeps the remote one.
                    if (saved.get()) {
                        migratedReferenceProjectSet.add(mainProject.getTechnicalLabel());
                        getRepositoryContext().getProject().setReferenceProjectProvider(null);

                        if (!isOnTag(mainProject)) {
                            ReferenceProjectProvider.removeTacReferenceList(mainProject.getTechnicalLabel());
                            deleteReferenceProjectOnRemote(mainProject);
                        } else {
                            try {
                                this.migrateRefProjectSettingForTag(mainProject, projectReferenceList);
                                deleteReferenceProjectOnRemote(mainProject);
                            } catch (Exception ex) {
                                log.error("Migrate the project reference setting for tag branch failed:" + ex.getMessage());
                            }
                        }
                    }
                }
            }
        }

        // The second step needs the migration service; with no referenced projects it returns
        // before the context is touched.
        IMigrationToolService service = GlobalServiceRegister.getDefault().getService(
                IMigrationToolService.class);
        if (service != null) {
            List<Project> subProjects = ProjectManager.getInstance().getReferencedProjects(mainProject);
            if (subProjects.size() == 0) {
                return;
            }
            IMigrationToolService migrationToolService = null;
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IMigrationToolService.class)) {
                migrationToolService = GlobalServiceRegister.getDefault().getService(
                        IMigrationToolService.class);
            }
            Project currentProject = getRepositoryContext().getProject();
            User currentUser = getRepositoryContext().getUser();
            for (int i = 0; i < subProjects.size(); i++) {
                // The referenced list is fetched again on every pass and indexed with i, assuming
                // its size matches the first fetch.
                Project refreshedSubProject = ProjectManager.getInstance().getReferencedProjects(mainProject).get(i);
                refreshedSubProject.setMainProject(false);
                // Key is "<branch>/<technical label>", for example "b1/REF1". The record set is
                // shared, so a project reached through several parents, or again through
                // recursion, is migrated once.
                String recordKey = ProjectManager.getInstance().getMainProjectBranch(refreshedSubProject) + "/" //$NON-NLS-1$
                        + refreshedSubProject.getTechnicalLabel();
                Set<String> migrationRecords = ProjectManager.getInstance().getMigrationRecords();
                if (!migrationRecords.contains(recordKey)) {
                    migrationRecords.add(recordKey);
                    // Context project and user are switched to the referenced project and to its
                    // own user object with the same login, falling back to the current user, so
                    // the migration tasks see that project. Strategies are recomputed for it and
                    // failures are logged so the other projects still run.
                    getRepositoryContext().setProject(refreshedSubProject);
                    if (migrationToolService != null) {
                        migrationToolService.updateMigrationSystem(refreshedSubProject.getEmfProject(), false);
                    }
                    IProject eclipseProject = getEclipseProject(refreshedSubProject);
                    Collection<User> refUsers = EcoreUtil.<User> getObjectsByType(refreshedSubProject.getEmfProject().eResource()
                            .getContents(), PropertiesPackage.eINSTANCE.getUser());
                    User refUser = currentUser;
                    for (User refProjectUser : refUsers) {
                        if (refProjectUser.getLogin().equals(currentUser.getLogin())) {
                            refUser = refProjectUser;
                            break;
                        }
                    }
                    if (refUser != null) {
                        getRepositoryContext().setUser(refUser);
                    }
                    try {
                        computeStrategies(eclipseProject, refreshedSubProject);
                        service.executeMigrationTasksForLogon(refreshedSubProject, beforeLogon, monitorWrap);
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    }
                    executeMigrationForRefProjects(refreshedSubProject, beforeLogon, monitorWrap);
                    // Empty work unit flagged with files modified outside of it, with a forced
                    // transaction, so the files written by the migration tasks are handled by
                    // work-unit execution.
                    RepositoryWorkUnit rwu = new RepositoryWorkUnit<Object>(
                            "Commit for the reference project migration") {

                        @Override
                        protected void run() throws LoginException, PersistenceException {
                            // nothing to do
                        }
                    };
                    rwu.setAvoidUnloadResources(true);
                    rwu.setUnloadResourcesAfterRun(true);
                    rwu.setFilesModifiedOutsideOfRWU(true);
                    rwu.setForceTransaction(true);
                    ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(rwu);

                }
            }
            // The original project, user and lock strategy are put back once every referenced
            // project has been processed.
            getRepositoryContext().setProject(currentProject);
            getRepositoryContext().setUser(currentUser);
            IProject eclipseProject = getEclipseProject(currentProject);
            try {
                computeStrategies(eclipseProject, currentProject);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Sends an event with the updated files, unless only the project file changed.<br>
     * 
     * @param filesToUpdate
     */
    public void notifyStatusToRepository(Collection<String> filesToUpdate) {
        List<String> toNotify = new ArrayList<String>(filesToUpdate);
        for (String file : filesToUpdate) {
            if (file.contains("talend.project")) { //$NON-NLS-1$
                toNotify.remove(file);
            }
        }
        if (toNotify.isEmpty()) {
            return;
        }
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        if (bundle != null) {
            BundleContext bundleContext = CoreRepositoryPlugin.getDefault().getBundle().getBundleContext();
            ServiceReference ref = (bundleContext != null) ? bundleContext.getServiceReference(EventAdmin.class.getName()) : null;
            if (ref != null) {
                // The EventAdmin class is used to limit the scope of refresh.
                EventAdmin eventAdmin = (EventAdmin) bundleContext.getService(ref);
                Dictionary<String, Object> properties = new Hashtable<String, Object>();
                properties.put("fileList", filesToUpdate); //$NON-NLS-1$
                Event lockEvent = new Event("org/talend/repository/item/fileList", properties); //$NON-NLS-1$
                eventAdmin.sendEvent(lockEvent);
            }

        }
    }

    /**
     * Description : gets all the locks of the current branch from the server, or null on failure.<br>
     * 
     * @return
     */
    public List<ILockBean> getAllRemoteLocks() {
        List<ILockBean> retValue = null;
        try {
            String adminUrl = (String) getRepositoryContext().getFields().get("url"); //$NON-NLS-1$
            IClient administratorClient = ClientFactory.getInstance().getClient(adminUrl);
            String branch = ProjectManager.getInstance().getMainProjectBranch(getRepositoryContext().getProject());
            retValue = administratorClient.getAllLockStatus(getRepositoryContext().getUser(),
                    getRepositoryContext().getClearPassword(), branch);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return retValue;
    }

    /**
     * Only the caches are cleared before logon.
     */
    @Override
    public void doCleanBeforeLogon() {
        clearCacheForRecycleBin();
    }

    /**
     * Asks the client from getClient(), called without a URL, to delete the branch reference
     * setting for this project and branch; failures are logged at debug level only.
     */
    protected void deleteReferenceProjectOnRemote(Project project) {
        String user = getRepositoryContext().getUser().getLogin();
        String pass = getRepositoryContext().getClearPassword();
        String branchForMainProject = ProjectManager.getInstance().getMainProjectBranch(project);
        try {
            IClient administratorClient = ClientFactory.getInstance().getClient();
            administratorClient.deleteProjectBranchReference(user, pass, project, branchForMainProject,
                    project.getProjectReferenceList());
        } catch (Exception e) {
            log.debug("Delete project reference failed:" + e.getMessage());
        }
    }

    public boolean isUserReadOnlyOnCurrentProject() {
        return isReadOnly;
    }

    /**
     * The Boolean is unboxed when stored.
     */
    public void setUserReadOnlyOnCurrentProject(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * Called only when the main project is on a tag, after the reference list was saved; any
     * exception is logged by the caller.
     */
    protected abstract void migrateRefProjectSettingForTag(Project mainProject, List<ProjectReference> projectReferenceList)
            throws Exception;

    /**
     * Hook with no behaviour here; nothing in this class calls it.
     */
    protected void readRefPorjectSettingFormTag(Project mainProject) throws PersistenceException {
        // nothing to do
    }

    @Override
    public boolean isRepositoryBusy() {
        return hasOperationInProgress();
    }

    /**
     * Waits for the job to end; on the UI thread the display keeps dispatching events meanwhile.
     */
    private void waitingJobFinish(Job job) throws Exception {
        Display display = null;
        if (!CommonsPlugin.isHeadless()) {
            display = Display.getCurrent();
        }

        if (display != null) {
            boolean finished = false;
            while (!finished) {
                IStatus status = job.getResult();
                if (status != null) {
                    finished = true;
                    break;
                }
                try {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }

            }
        } else {
            job.join();
        }

    }

    /**
     * Physical delete of one old version, inside a work unit described by the message helper.
     */
    @Override
    public void deleteOldVersionPhysical(Project project, IRepositoryViewObject objToDelete, String version)
            throws PersistenceException {
        String log = messageHelper.getDeleteOldVersionPhysicalMsg(project, objToDelete);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

            @Override
            public void run() throws PersistenceException {
                deleteOldVersionPhysicalDelegate(project, objToDelete, version);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    /**
     * Batch delete of old versions with a fixed message; the progress monitor is passed on to the
     * local implementation.
     */
    @Override
    public void batchDeleteOldVersionsPhysical(Project project, final List<IRepositoryViewObject> objToDeleteList,
            final boolean isDeleteOnRemote, final IProgressMonitor monitor) throws PersistenceException {
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit("Batch delete(physical) old versions") { //$NON-NLS-1$

            @Override
            public void run() throws PersistenceException {
                batchDeleteOldVersionsPhysicalDelegate(project, objToDeleteList, isDeleteOnRemote, monitor);
            }
        };
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();
    }

    protected void batchDeleteOldVersionsPhysicalDelegate(Project project, List<IRepositoryViewObject> objToDeleteList,
            boolean isDeleteOnRemote, IProgressMonitor monitor) throws PersistenceException {
        super.batchDeleteOldVersionsPhysical(project, objToDeleteList, isDeleteOnRemote, monitor);
    }

    protected void deleteOldVersionPhysicalDelegate(Project project, IRepositoryViewObject objToDelete, String version)
            throws PersistenceException {
        super.deleteOldVersionPhysical(project, objToDelete, version);
    }
}
