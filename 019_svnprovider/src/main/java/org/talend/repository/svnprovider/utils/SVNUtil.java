/*
 * Browses the remote SVN layout of the current or a given project through an SvnHandler. It lists
 * the trunk, branches and tags entries under the project root URL, walks folders to collect
 * entries with chosen file extensions, and builds branch switch URLs and technical project names.
 * The project and handler are resolved lazily and cached in fields, so the first call to
 * getProject or getSvnHandler fixes them for later calls. The branch, tag and root folder listings
 * are also cached after their first successful SVN listing. Most failures are passed to
 * ExceptionHandler, and the method then returns an empty or partial list, or null, instead of
 * throwing.
 */
package org.talend.repository.svnprovider.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.repository.CoreRepositoryPlugin;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.DecoratedMessageSvnHandler;
import org.talend.repository.svnprovider.SvnActivator;
import org.talend.repository.svnprovider.SvnEclipseHandler;
import org.talend.repository.svnprovider.SvnEclipseHandlerFactory;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.SvnHandlerFactory;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.NodeKind;
import org.tigris.subversion.javahl.SVNClientInterface;

public class SVNUtil {

    /**
     * Cached project, filled from ProjectManager's current project on first use unless set through
     * setProject; once set, a later change of current project is not picked up.
     */
    private Project project;

    /**
     * Handler used for every SVN listing in this class, built by initSVNHandler the first time
     * getSvnHandler needs it.
     */
    private SvnHandler svnHandler;

    /**
     * Top-level entries of the project root whose path contains trunk, branches or tags, filled by
     * initFolderList.
     */
    private List<DirEntry> dirEntryList;

    /**
     * Children of the branches folder, listed once and reused; stays null while the listing fails,
     * so the getter retries on the next call.
     */
    private DirEntry[] branchesChild;

    /**
     * Children of the tags folder, cached the same way as branchesChild.
     */
    private DirEntry[] tagsChild;

    /**
     * Getter for project.
     * 
     * @return the project
     */
    public Project getProject() {
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }

        return project;
    }

    /**
     * Sets the project.
     * 
     * @param project the project to set
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Getter for branchesChild.
     * 
     * @return the branchesChild
     */
    public DirEntry[] getBranchesChild() {
        if (branchesChild == null) {
            initBranchChild();
        }

        return this.branchesChild;
    }

    /**
     * Getter for tagsChild.
     * 
     * @return the tagsChild
     */
    public DirEntry[] getTagsChild() {
        if (tagsChild == null) {
            initTagChild();
        }

        return this.tagsChild;
    }

    /**
     * Getter for dirEntryList.
     * 
     * @return the dirEntryList
     */
    public List<DirEntry> getDirEntryList() {
        // A null list and an empty list both trigger a new listing, so a root with none of the
        // three folders is listed again on every call.
        if (dirEntryList == null) {
            initFolderList();
        }
        if (dirEntryList.size() <= 0) {
            initFolderList();
        }
        return this.dirEntryList;
    }

    /**
     * Get the SVN branch list: the trunk entry and the children of branches and tags.
     * 
     * @return
     */
    public List<DirEntry> getSVNBranchList() {
        List<DirEntry> svnList = new ArrayList<DirEntry>();
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }

        try {
            String url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
            String urlTemp = url;
            // Each root entry is classified by substring: a path containing trunk is added itself,
            // while one containing branches or tags is replaced by that folder's children.
            // Example: root entries trunk, branches and tags, with branches holding b1 and tags
            // holding t1, give [trunk, b1, t1].
            for (DirEntry dirEntry : getSvnHandler().list(urlTemp)) {

                // The URL is reset for each entry, so the folder name appended in one iteration
                // does not carry over into the next.
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());

                if (dirEntry.getPath().contains(SVNConstants.NAME_TRUNK)) {
                    svnList.add(dirEntry);
                } else if (dirEntry.getPath().contains(SVNConstants.NAME_BRANCHES)) {

                    if (url == null || url.endsWith(SVNConstants.SEP_CHAR)) {
                        url += SVNConstants.NAME_BRANCHES;
                    } else {
                        url += SVNConstants.SEP_CHAR + SVNConstants.NAME_BRANCHES;
                    }

                    for (DirEntry dirBranch : getSvnHandler().list(url)) {
                        svnList.add(dirBranch);
                    }

                } else if (dirEntry.getPath().contains(SVNConstants.NAME_TAGS)) {

                    if (url == null || url.endsWith(SVNConstants.SEP_CHAR)) {
                        url += SVNConstants.NAME_TAGS;
                    } else {
                        url += SVNConstants.SEP_CHAR + SVNConstants.NAME_TAGS;
                    }

                    for (DirEntry dirBranch : getSvnHandler().list(url)) {
                        svnList.add(dirBranch);
                    }
                }
            }
            return svnList;
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        // Reached after a listing error; the entries gathered before the failure are returned.
        return svnList;
    }

    /**
     * SVN action handler
     * 
     * @return
     * @throws PersistenceException
     */
    public SvnHandler getSvnHandler() throws PersistenceException {
        if (svnHandler == null) {
            initSVNHandler();
        }

        return svnHandler;
    }

    /**
     * Sets the svnHandler.
     * 
     * @param svnHandler the svnHandler to set
     */
    public void setSvnHandler(SvnHandler svnHandler) {
        this.svnHandler = svnHandler;
    }

    /**
     * Prefers the global SvnEclipseHandler shared through SvnEclipseHandlerFactory; when there is
     * none, it creates one, registers it as the global handler and takes its SvnHandler.
     */
    public void initSVNHandler() throws PersistenceException {
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }
        String projectURL = project.getEmfProject().getUrl();
        SvnEclipseHandler svnEclipseHandler = null;
        ProjectUrl projectUrl = null;
        try {
            // If the URL cannot be parsed, the error is only reported and the global handler
            // lookup below is skipped as well, so a new handler is created.
            projectUrl = ProjectUrlHelper.fromUrl(projectURL);

            // if GlobalHandler is already set, use it
            svnEclipseHandler = SvnEclipseHandlerFactory.getGlobalHandler();

        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        if (svnEclipseHandler == null) {
            RepositoryContext repositoryContext = (RepositoryContext) CorePlugin.getContext().getProperty(
                    "repositoryContext"); //$NON-NLS-1$
            // The otp flag is forced to true only while the handler is created and is restored in
            // finally, so it returns to its earlier value even if creation throws.
            boolean otp = repositoryContext.isOtp();
            repositoryContext.setOtp(true);
            try {
                svnEclipseHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project.getEmfProject(),
                        SvnHandler.NORMAL_MODE, true);
            } finally {
                repositoryContext.setOtp(otp);
            }
            SvnEclipseHandlerFactory.setGlobalHandler(svnEclipseHandler);
            svnHandler = svnEclipseHandler.getSvnHandler();
            // When the new Eclipse handler carries no SvnHandler, a plain one is built on a client
            // stored under this plugin's state location.
            if (svnHandler == null) {
                IPath svnStateLocation = SvnActivator.getDefault().getStateLocation();
                SVNClientInterface svnClient = SvnHandlerFactory.createSvnClient(svnStateLocation.toPortableString());
                svnHandler = new SvnHandler(svnClient);
            }
        } else {
            // With custom commit logs enabled and a global handler that is not already decorated,
            // a DecoratedMessageSvnHandler is built from the global handler's client and mode plus
            // the project's commit log pattern.
            if (projectUrl.getSettings().isCustomLog()
                    && !(svnEclipseHandler.getSvnHandler() instanceof DecoratedMessageSvnHandler)) {
                svnHandler = new DecoratedMessageSvnHandler(svnEclipseHandler.getSvnClient(), svnEclipseHandler
                        .getSvnHandler().getMode(), projectUrl.getCommitLogPattern());
            }
            // When no decorated handler was built and none had been set before, the global
            // handler's own SvnHandler is used.
            if (svnHandler == null) {
                svnHandler = svnEclipseHandler.getSvnHandler();
            }
        }
    }

    public void initFolderList() {
        // The cache is replaced before listing, so after a failure it is an empty list and
        // getDirEntryList lists again.
        this.dirEntryList = new ArrayList<DirEntry>();
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }

        try {
            String url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());

            for (DirEntry dirEntry : getSvnHandler().list(url)) {
                // Root entries whose path contains none of trunk, branches or tags are dropped.
                if (dirEntry.getPath().contains(SVNConstants.NAME_TRUNK)
                        || dirEntry.getPath().contains(SVNConstants.NAME_BRANCHES)
                        || dirEntry.getPath().contains(SVNConstants.NAME_TAGS)) {
                    dirEntryList.add(dirEntry);
                }
            }
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Lists the branches folder under the project root, using the same separator handling as
     * getSVNBranchList, and caches the entries.
     */
    private void initBranchChild() {
        try {
            String url = ProjectUrlHelper.getProjectRootUrl(getProject().getEmfProject());

            if (url == null || url.endsWith(SVNConstants.SEP_CHAR)) {
                url += SVNConstants.NAME_BRANCHES;
            } else {
                url += SVNConstants.SEP_CHAR + SVNConstants.NAME_BRANCHES;
            }
            this.branchesChild = getSvnHandler().list(url);
        } catch (ClientException e) {
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Lists the tags folder under the project root and caches the entries, in the same way as
     * initBranchChild.
     */
    private void initTagChild() {
        try {
            String url = ProjectUrlHelper.getProjectRootUrl(getProject().getEmfProject());

            if (url == null || url.endsWith(SVNConstants.SEP_CHAR)) {
                url += SVNConstants.NAME_TAGS;
            } else {
                url += SVNConstants.SEP_CHAR + SVNConstants.NAME_TAGS;
            }
            this.tagsChild = getSvnHandler().list(url);
        } catch (ClientException e) {
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Get the SVN switch branch path which input from the branch select dialog.
     * 
     * @param path
     * @param project
     * @return
     */
    public String getSVNBranchPath(String path, Project project) {
        String switchPath = SVNConstants.EMPTY_CHAR;

        if (path.equals(SVNConstants.NAME_TRUNK)) {
            switchPath = SVNConstants.SEP_CHAR + path;
        } else {
            switchPath = path;
        }

        final String switchUrl = initRootPath(project) + switchPath;
        return switchUrl;
    }

    /**
     * Returns the location part of the project's stored URL, or null when that URL cannot be
     * parsed.
     */
    public String initRootPath(Project project) {
        String url = null;
        String emfUrl = project.getEmfProject().getUrl();
        ProjectUrl projectUrl = null;

        try {
            projectUrl = ProjectUrlHelper.fromUrl(emfUrl);
            url = projectUrl.getLocation();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return url;
    }

    /**
     * Get the root path for SVN.
     * 
     * @param project
     */
    public String initRoot(Project project) {
        // Gives the same result as initRootPath, computed the same way.
        String url = null;
        String emfUrl = project.getEmfProject().getUrl();
        ProjectUrl projectUrl = null;

        try {
            projectUrl = ProjectUrlHelper.fromUrl(emfUrl);
            url = projectUrl.getLocation();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return url;
    }

    /**
     * Get current branch except trunk.
     */
    public String getCurrentBranch() {
        // A non-SVN project gives an empty string, while an SVN location outside trunk, branches
        // and tags gives null, so callers see two different "no branch" results.
        if (!this.isSVNProject()) {
            return ""; //$NON-NLS-1$
        }

        // Reads the branch URL that ProjectManager holds for the current project, not the cached
        // project field.
        String projectUrl = ProjectManager.getInstance().getCurrentBranchURL(
                ProjectManager.getInstance().getCurrentProject());

        String urlPath = ""; //$NON-NLS-1$
        ProjectUrl currentProjectUrl = null;
        try {
            ProjectUrl pUrl = ProjectUrlHelper.fromUrl(projectUrl);
            urlPath = pUrl.getLocation();

            // The location must end with trunk or contain branches or tags; for example
            // '.../p/trunk' and '.../p/branches/b1' pass, but '.../p' does not.
            if (!(urlPath.endsWith(SVNConstants.NAME_TRUNK) || urlPath.contains(SVNConstants.NAME_BRANCHES) || urlPath
                    .contains(SVNConstants.NAME_TAGS))) {
                return null;
            }

            if ("".equals(urlPath) || urlPath == null) { //$NON-NLS-1$
                return null;
            }
            currentProjectUrl = ProjectUrlHelper.fromUrl(ProjectManager.getInstance().getCurrentProject().getEmfProject()
                    .getUrl());

        } catch (PersistenceException e) {
        }
        // SvnUrlUtil derives the branch name from the location and the current project's parsed
        // URL.
        return SvnUrlUtil.getCurrentBranch(urlPath, currentProjectUrl);
    }

    public boolean isSVNProject() {
        String url = null;
        // Each check below answers false when it fails: a local project, a missing stored URL, no
        // branch URL from ProjectManager, or a branch URL whose storage is not SVN or that cannot
        // be parsed.
        if (this.getProject().isLocal()) {
            return false;
        }
        String emfProUrl = this.getProject().getEmfProject().getUrl();
        if (emfProUrl == null) {
            return false;
        }

        // get the currentProject connection
        url = ProjectManager.getInstance().getCurrentBranchURL(emfProUrl);

        if (url == null) {
            return false;
        }

        // check if it is svn connection.
        try {
            if (ProjectUrlHelper.fromUrl(url).getStorage() != ProjectUrl.ProjectStorage.SVN) {
                return false;
            }
            return true;

        } catch (PersistenceException e) {
            return false;
        }

    }

    /**
     * Does current svn project is tag mode(only can reading).
     */
    public boolean isSvnTagProject() {
        // Depends only on the repository context flags: true when the context is online and
        // editable as read-only.
        if (!ProxyRepositoryFactory.getInstance().getRepositoryContext().isOffline()
                && ProxyRepositoryFactory.getInstance().getRepositoryContext().isEditableAsReadOnly()) {
            return true;
        }
        return false;
    }

    public static String getSVNProjectURL(final org.talend.core.model.properties.Project emfProject) {
        // Returns the location of the branch URL for the given EMF project; when parsing fails,
        // the unparsed branch URL is returned instead.
        String parentPath = ProjectManager.getInstance().getCurrentBranchURL(emfProject.getUrl());
        String urlPath = parentPath;
        try {
            urlPath = ProjectUrlHelper.fromUrl(parentPath).getLocation();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return urlPath;
    }

    public List<DirEntry> getAllJobs(DirEntry rootDir, String rootAbsPath) {
        // Collects every item, properties and screenshot file under rootDir, descending into all
        // subfolders.
        String[] extensions = { ".item", ".properties", ".screenshot" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return getAllItems(rootDir, rootAbsPath, "", true, extensions); //$NON-NLS-1$
    }

    public List<DirEntry> getAllItems(final DirEntry rootDir, final String rootAbsPath, final String folderPath,
            boolean withSubFolders, String[] extensions) {
        List<DirEntry> jobList = new ArrayList<DirEntry>();
        try {
            // Lists the folder built by calculateFolderUrl; each recursive call passes an empty
            // folderPath, so only the first level uses the given one.
            String url = calculateFolderUrl(rootDir, rootAbsPath, folderPath);
            DirEntry dirs[] = getSvnHandler().list(url);
            for (DirEntry entry : dirs) {
                // When recursing, directories are only descended into and never matched; without
                // recursion, a directory whose name ends with an extension is kept like a file.
                if (withSubFolders && entry.getNodeKind() == NodeKind.dir) {
                    jobList.addAll(getAllItems(entry, rootAbsPath, "", withSubFolders, extensions)); //$NON-NLS-1$
                } else {
                    // An entry is added once for each extension it ends with.
                    for (String extension : extensions) {
                        if (entry.getPath().endsWith(extension)) {
                            jobList.add(entry);
                        }
                    }
                }
            }
        } catch (PersistenceException e) {
            // On a failure the entries found so far in this folder are returned, and a recursive
            // caller goes on with the sibling entries.
            ExceptionHandler.process(e);
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
        return jobList;

    }

    /**
     * rootAbsPath is matched literally by replaceFirst. Example: absPath "/p/trunk", rootAbsPath
     * "/p/trunk", name "process" give root URL + "/process" + folderPath. Under a branch, the
     * rootAbsPath part becomes "/branches".
     */
    public String calculateFolderUrl(DirEntry rootDir, String rootAbsPath, String folderPath) throws PersistenceException {
        String url = null;
        StringBuffer absUrlBuffer = null;
        url = ProjectUrlHelper.getProjectRootUrl(this.getProject().getEmfProject());
        String absPath = rootDir.getAbsPath();
        // Only the first literal occurrence of rootAbsPath is replaced, and only if absPath
        // contains it; otherwise absPath is used whole.
        if (absPath.contains(rootAbsPath)) {
            if (absPath.contains("/" + SVNConstants.NAME_BRANCHES)) { //$NON-NLS-1$
                absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/" + SVNConstants.NAME_BRANCHES); //$NON-NLS-1$
            } else {
                absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), ""); //$NON-NLS-1$
            }
        }
        absUrlBuffer = new StringBuffer(absPath);
        absUrlBuffer.append("/"); //$NON-NLS-1$
        absUrlBuffer.append(rootDir.getPath());
        // A leading slash is added only when the joined path lacks one; for example absPath 'a'
        // and name 'x' give '/a/x'.
        if (!absUrlBuffer.toString().startsWith("/")) { //$NON-NLS-1$
            url += "/" + absUrlBuffer.toString(); //$NON-NLS-1$
        } else {
            url += absUrlBuffer.toString();
        }
        // folderPath is appended as given; a non-empty one such as '/sub' turns '.../x' into
        // '.../x/sub'.
        url += folderPath;
        return url;
    }

    public List<DirEntry> getAllByFolder(final DirEntry rootDir, final String rootAbsPath, final String folderPath) {
        // Lists a single folder without subfolders, keeping item, properties, screenshot, xml and
        // link files.
        String[] extensions = { ".item", ".properties", ".screenshot", ".xml", ".link" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        return getAllItems(rootDir, rootAbsPath, folderPath, false, extensions);
    }

    /**
     * Builds the folder URL as calculateFolderUrl does, but without the leading-slash check and
     * without a folderPath, then returns the first direct child whose name equals foldername, or
     * null.
     */
    public DirEntry getProcessORJobletFolder(final DirEntry rootDir, final String rootAbsPath, final String foldername) {
        DirEntry dir = null;
        String url = null;
        StringBuffer absUrlBuffer = null;
        try {
            url = ProjectUrlHelper.getProjectRootUrl(this.getProject().getEmfProject());
            String absPath = rootDir.getAbsPath();
            if (absPath.contains(rootAbsPath)) {
                if (absPath.contains("/" + SVNConstants.NAME_BRANCHES)) { //$NON-NLS-1$
                    absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/" + SVNConstants.NAME_BRANCHES); //$NON-NLS-1$
                } else {
                    absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), ""); //$NON-NLS-1$
                }
            }
            absUrlBuffer = new StringBuffer(absPath);
            absUrlBuffer.append("/"); //$NON-NLS-1$
            absUrlBuffer.append(rootDir.getPath());
            url += absUrlBuffer.toString();
            DirEntry[] dirs = getSvnHandler().list(url);
            for (DirEntry entry : dirs) {
                if (entry.getPath().equals(foldername)) {
                    return entry;
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
        return dir;
    }

    /**
     * Resolves foldername one '/'-separated segment at a time: it lists rootDir, finds the child
     * named after the first segment and recurses into it with the rest.
     */
    public DirEntry getFolder(final DirEntry rootDir, final String rootAbsPath, final String foldername) {
        DirEntry dir = null;
        String url = null;
        StringBuffer absUrlBuffer = null;
        try {
            url = ProjectUrlHelper.getProjectRootUrl(this.getProject().getEmfProject());
            String absPath = rootDir.getAbsPath();
            if (absPath.contains(rootAbsPath)) {
                boolean contains = false;
                // When the project root URL already ends with rootAbsPath plus a separator,
                // rootAbsPath is stripped rather than replaced by '/branches', even for a path
                // under branches.
                if (url != null && url.endsWith(rootAbsPath + SVNConstants.SEP_CHAR)) {
                    contains = true;
                }
                if (absPath.contains("/" + SVNConstants.NAME_BRANCHES) && !contains) { //$NON-NLS-1$
                    absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/" + SVNConstants.NAME_BRANCHES); //$NON-NLS-1$
                } else {
                    absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), ""); //$NON-NLS-1$
                }
            }
            absUrlBuffer = new StringBuffer(absPath);
            absUrlBuffer.append("/"); //$NON-NLS-1$
            absUrlBuffer.append(rootDir.getPath());
            if (!absUrlBuffer.toString().startsWith("/")) { //$NON-NLS-1$
                url += "/" + absUrlBuffer.toString(); //$NON-NLS-1$
            } else {
                url += absUrlBuffer.toString();
            }
            DirEntry[] dirs = getSvnHandler().list(url);
            // Example: 'a/b/c' matches child 'a', recurses with 'b/c', then with 'c', where the
            // name must match exactly; a missing segment gives null.
            int index = foldername.indexOf("/"); //$NON-NLS-1$
            for (DirEntry entry : dirs) {
                if (index == -1) {
                    if (entry.getPath().equals(foldername)) {
                        return entry;
                    }
                } else {
                    String subFirst = foldername.substring(0, foldername.indexOf("/")); //$NON-NLS-1$
                    String subSecond = foldername.substring(foldername.indexOf("/") + 1); //$NON-NLS-1$
                    if (entry.getPath().equals(subFirst)) {
                        return getFolder(entry, rootAbsPath, subSecond);
                    }
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
        return dir;
    }

    /**
     * Sends the changed files, relative to the workspace, to the repository as an event.
     * 
     * @param filesToUpdate [location format]
     */
    public void notifySvnStatusToRepository(Collection<String> filesToUpdate) {
        List<String> toNotify = new ArrayList<String>();
        IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        for (String file : filesToUpdate) {
            try {
                // talend.project files are skipped, and the rest become workspace-relative
                // portable paths; a path that fails conversion is reported and dropped.
                if (!file.endsWith("talend.project")) { //$NON-NLS-1$
                    IPath filePath = new Path(file);
                    filePath = filePath.makeRelativeTo(workspacePath);
                    toNotify.add(filePath.toPortableString());
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        // No event is sent when nothing remains to report.
        if (toNotify.isEmpty()) {
            return;
        }

        // The event is sent only when this class runs inside an OSGi bundle and an EventAdmin
        // service is registered; sendEvent delivers it synchronously.
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        if (bundle != null) {
            // The service is looked up through CoreRepositoryPlugin's bundle context, not this
            // class's own bundle.
            BundleContext bundleContext = CoreRepositoryPlugin.getDefault().getBundle().getBundleContext();
            ServiceReference ref = bundleContext != null ? bundleContext.getServiceReference(EventAdmin.class.getName())
                    : null;
            if (ref != null) {
                EventAdmin eventAdmin = (EventAdmin) bundleContext.getService(ref);
                Dictionary<String, Object> properties = new Hashtable<String, Object>();
                // Listeners on the topic below read the relative paths under the key fileList.
                properties.put("fileList", toNotify); //$NON-NLS-1$
                Event lockEvent = new Event("org/talend/repository/item/fileList", properties); //$NON-NLS-1$
                eventAdmin.sendEvent(lockEvent);
            }
        }
    }

    public String removeSvnItemFolderByType(String filePath, String typeFolderName) {
        // typeFolderName is used as a regex by replaceFirst, and only its first match is removed;
        // for example 'process/job.item' with 'process/' gives 'job.item'.
        String newFilePath = filePath.replaceFirst(typeFolderName, SVNConstants.EMPTY_CHAR);
        return newFilePath;
    }

    public static String getSvnTechnicalProjectName(String projectLabel) {
        String technicalLabel = ProjectManager.getTechnicalProjectLabel(projectLabel);
        // Uses the branch that ProjectManager records for the main project.
        String branchForMainProject = ProjectManager.getInstance().getMainProjectBranch(technicalLabel);
        return getSvnTechnicalProjectName2(technicalLabel, branchForMainProject);
    }

    public static String getSvnTechnicalProjectName(String projectLabel, String branch) {
        String technicalLabel = ProjectManager.getTechnicalProjectLabel(projectLabel);
        return getSvnTechnicalProjectName2(technicalLabel, branch);
    }

    private static String getSvnTechnicalProjectName2(String technicalProjectLabel, String branch) {
        // Without the special naming option, the technical label is returned unchanged and the
        // branch is ignored.
        if (!ProjectManager.enableSpecialTechnicalProjectName()) {
            return technicalProjectLabel;
        }
        String technicalProjectName = technicalProjectLabel;
        if (branch != null) {
            // The branch is trimmed, each character outside letters, digits and underscore becomes
            // '_', and the result is upper-cased. Example: label 'DEMO' with branch '
            // branches/v1.0 ' gives 'DEMO_BRANCHES_V1_0', then 'SVN_DEMO_BRANCHES_V1_0'.
            String branchStr = branch.trim().replaceAll("[^a-zA-Z0-9_]", SVNConstants.UNDER_LINE_CHAR).toUpperCase(); //$NON-NLS-1$
            technicalProjectName += SVNConstants.UNDER_LINE_CHAR + branchStr;
        }
        // The SVN_ prefix is added even when branch is null, so 'DEMO' becomes 'SVN_DEMO'.
        technicalProjectName = SVNConstants.SVN.toUpperCase() + SVNConstants.UNDER_LINE_CHAR + technicalProjectName;
        return technicalProjectName;
    }
}
