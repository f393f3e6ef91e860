// Stand-in for the host's project manager: the current (logged-on) project, its references and branches.
package org.talend.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.model.IRepositoryNode;

public final class ProjectManager {

    public static final String NAME_TRUNK = "trunk"; //$NON-NLS-1$

    public static final String NAME_BRANCHES = "branches"; //$NON-NLS-1$

    public static final String NAME_TAGS = "tags"; //$NON-NLS-1$

    private static final ProjectManager INSTANCE = new ProjectManager();

    private final Map<String, String> mainProjectBranches = new HashMap<>();

    private final Map<String, String> currentBranchUrls = new HashMap<>();

    private final Map<String, Project> projectsByLabel = new HashMap<>();

    private final Map<String, String> currentBranchUrlsByProjectUrl = new HashMap<>();

    private final Set<Object> updatedRemoteHandlerRecords = new HashSet<>();

    private ProjectManager() {
    }

    /**
     * Whether svn projects get the special technical name SVN_label_BRANCH: off unless the setting
     * host.specialTechnicalProjectName is true.
     */
    public static boolean enableSpecialTechnicalProjectName() {
        return Boolean.getBoolean("host.specialTechnicalProjectName"); //$NON-NLS-1$
    }

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project getCurrentProject() {
        RepositoryContext rc = (RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                .getProperty(Context.REPOSITORY_CONTEXT_KEY);
        return rc == null ? null : rc.getProject();
    }

    /** The technical label of a project label (see Project.createTechnicalName). */
    public static String getTechnicalProjectLabel(String label) {
        return Project.createTechnicalName(label);
    }

    /** A branch name without its "branches/" or "origin/" prefix. */
    public static String getCleanBranchName(String branch) {
        if (branch == null) {
            return null;
        }
        String b = branch;
        for (String prefix : new String[] { NAME_BRANCHES + "/", "origin/" }) { //$NON-NLS-1$ //$NON-NLS-2$
            if (b.startsWith(prefix)) {
                b = b.substring(prefix.length());
            }
        }
        return b;
    }

    public static String getCurrentBranchLabel(Project project) {
        return getCleanBranchName(getInstance().getMainProjectBranch(project));
    }

    public String getFormatedBranchName(String branch) {
        if (branch == null || branch.equals(NAME_TRUNK) || branch.startsWith(NAME_BRANCHES + "/") //$NON-NLS-1$
                || branch.startsWith(NAME_TAGS + "/")) { //$NON-NLS-1$
            return branch;
        }
        return NAME_BRANCHES + "/" + branch; //$NON-NLS-1$
    }

    public String getMainProjectBranch(Project project) {
        return project == null ? null : getMainProjectBranch(project.getEmfProject());
    }

    public String getMainProjectBranch(org.talend.core.model.properties.Project project) {
        return project == null ? null : getMainProjectBranch(project.getTechnicalLabel());
    }

    /** The branch set for the project, else the one chosen at the logon (field branchSelection_<label> of the context). */
    public String getMainProjectBranch(String technicalLabel) {
        String branch = mainProjectBranches.get(technicalLabel);
        if (branch == null) {
            RepositoryContext context = (RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                    .getProperty(Context.REPOSITORY_CONTEXT_KEY);
            branch = context == null ? null : context.getFields().get("branchSelection_" + technicalLabel); //$NON-NLS-1$
        }
        return branch;
    }

    public void setMainProjectBranch(Project project, String branch) {
        setMainProjectBranch(project.getEmfProject(), branch);
    }

    public void setMainProjectBranch(org.talend.core.model.properties.Project project, String branch) {
        mainProjectBranches.put(project.getTechnicalLabel(), branch);
    }

    public String getCurrentBranchURL(Project project) {
        String url = currentBranchUrls.get(project.getTechnicalLabel());
        return url != null ? url : project.getEmfProject().getUrl();
    }

    /** The branch url of the project that has this url, or the url itself. */
    public String getCurrentBranchURL(String projectUrl) {
        String url = currentBranchUrlsByProjectUrl.get(projectUrl);
        return url != null ? url : projectUrl;
    }

    public void setCurrentBranchURL(Project project, String url) {
        currentBranchUrls.put(project.getTechnicalLabel(), url);
        currentBranchUrlsByProjectUrl.put(project.getEmfProject().getUrl(), url);
    }

    /** The Eclipse project of the project, named by its technical label. */
    public IProject getResourceProject(org.talend.core.model.properties.Project project) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
    }

    /** The remote handlers already updated during this logon. */
    public Set<Object> getUpdatedRemoteHandlerRecords() {
        return updatedRemoteHandlerRecords;
    }

    /** The projects the given project refers to, directly. */
    public List<Project> getReferencedProjects(Project project) {
        List<Project> result = new ArrayList<>();
        if (project != null) {
            for (ProjectReference ref : project.getEmfProject().getReferencedProjects()) {
                if (ref.getReferencedProject() != null) {
                    result.add(new Project(ref.getReferencedProject(), false));
                }
            }
        }
        return result;
    }

    public List<Project> getReferencedProjects() {
        return getReferencedProjects(getCurrentProject());
    }

    /** Every project the given project refers to, directly or not. */
    public List<Project> getAllReferencedProjects(Project project, boolean withMain) {
        List<Project> result = new ArrayList<>();
        if (project == null) {
            return result;
        }
        if (withMain) {
            result.add(project);
        }
        for (Project ref : getReferencedProjects(project)) {
            if (!result.contains(ref)) {
                result.add(ref);
                for (Project sub : getAllReferencedProjects(ref, false)) {
                    if (!result.contains(sub)) {
                        result.add(sub);
                    }
                }
            }
        }
        return result;
    }

    public List<Project> getAllReferencedProjects() {
        return getAllReferencedProjects(getCurrentProject(), false);
    }

    public Project getProjectFromProjectTechLabel(String label) {
        Project current = getCurrentProject();
        if (current != null) {
            for (Project p : getAllReferencedProjects(current, true)) {
                if (p.getTechnicalLabel() != null && p.getTechnicalLabel().equalsIgnoreCase(label)) {
                    return p;
                }
            }
        }
        return projectsByLabel.get(label);
    }

    /** Lets the host know a project that is not the current one (e.g. the one being logged on). */
    public void addProject(Project project) {
        projectsByLabel.put(project.getTechnicalLabel(), project);
    }

    /** The project holding the object: the EMF project of its resource's project folder, else the current one. */
    public org.talend.core.model.properties.Project getProject(EObject object) {
        Project current = getCurrentProject();
        if (object != null && object.eResource() != null && current != null) {
            Resource r = object.eResource();
            for (Project p : getAllReferencedProjects(current, false)) {
                if (r.getURI().toString().contains("/" + p.getTechnicalLabel() + "/")) { //$NON-NLS-1$ //$NON-NLS-2$
                    return p.getEmfProject();
                }
            }
        }
        return current == null ? null : current.getEmfProject();
    }

    public org.talend.core.model.properties.Project getProject(Item item) {
        return getProject((EObject) item);
    }

    public org.talend.core.model.properties.Project getProject(Property property) {
        return getProject((EObject) property);
    }

    public boolean isInCurrentMainProject(EObject object) {
        Project current = getCurrentProject();
        return current != null && current.getEmfProject() == getProject(object);
    }

    public boolean isInCurrentMainProject(IRepositoryNode node) {
        IRepositoryViewObject object = node == null ? null : node.getObject();
        return object == null || object.getProperty() == null || isInCurrentMainProject(object.getProperty());
    }

    // ---------------------------------------------------------------- remote projects (ids, records, folders)

    private static final Map<String, Integer> PROJECT_IDS = new HashMap<>();

    private final Set<String> beforeLogonRecords = new HashSet<>();

    private final Set<String> logonRecords = new HashSet<>();

    private final Set<String> migrationRecords = new HashSet<>();

    private final Map<String, String> projectLabelWithOriginVersion = new HashMap<>();

    private final Map<String, Set<String>> folders = new HashMap<>();

    /** Forgets the projects read only for a while (the stand-in keeps none: other projects are read when needed). */
    public void clearTempProjects() {
        // none kept
    }

    /** Keeps the server id of a remote project, by technical label. */
    public static void cacheProjectId(String technicalLabel, int id) {
        PROJECT_IDS.put(technicalLabel, id);
    }

    public static void clearCachedProjectIds() {
        PROJECT_IDS.clear();
    }

    /** The branch/label of the projects whose logon was prepared, so each is prepared once. */
    public Set<String> getBeforeLogonRecords() {
        return beforeLogonRecords;
    }

    /** The branch/label of the projects logged on. */
    public Set<String> getLogonRecords() {
        return logonRecords;
    }

    /** The branch/label of the referenced projects migrated. */
    public Set<String> getMigrationRecords() {
        return migrationRecords;
    }

    /** The version a project was made with, by project label. */
    public Map<String, String> getProjectLabelWithOriginVersion() {
        return projectLabelWithOriginVersion;
    }

    /** The folder paths known of a project, kept until clearFolderCache(). */
    public Set<String> getFolders(org.talend.core.model.properties.Project project) {
        return folders.computeIfAbsent(project.getTechnicalLabel(), k -> new HashSet<>());
    }

    public void clearFolderCache() {
        folders.clear();
    }

    /** A reference is valid when it names a project other than the project itself. */
    public static boolean validReferenceProject(org.talend.core.model.properties.Project project, ProjectReference reference) {
        return reference != null && reference.getReferencedProject() != null && project != null
                && !project.getTechnicalLabel().equals(reference.getReferencedProject().getTechnicalLabel());
    }
}
