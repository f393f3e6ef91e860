/*
 * Compares local repository items with versions stored in SVN for the current branch.
 * initCurrentBranchSVNJob lists the branch and gathers every ".item" entry under the item type's
 * folder into svndirEntryList. getVersions, getAllBranches and the dialog factories feed a
 * selection UI from that list and from the branch list. checkDifferent and checkSVNDifferent
 * export the chosen item and its properties file into the project's temp folder, refresh the
 * workspace, then run the inherited comparison on those files. svndirEntryList stays null until
 * initCurrentBranchSVNJob has filled it.
 */
package org.talend.repository.svnprovider.utils.compare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.repository.IRepositorySelectionDialog;
import org.talend.core.tis.showchanges.tool.ISvnCompareTool;
import org.talend.core.tis.showchanges.tool.RemoteCompareTool;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

public class SVNCompareTool extends RemoteCompareTool implements ISvnCompareTool {

    /**
     * Filled by initCurrentBranchSVNJob with the item entries found on the branch. Read by
     * getVersions and by checkDifferent(version1, name, version).
     */
    protected List<DirEntry> svndirEntryList;

    protected List<DirEntry> dirEntryList;

    protected List<String> svnVersions;

    /**
     * Read once, in the constructor. When true, initCurrentBranchSVNJob does nothing.
     */
    private boolean isLocalProject;

    private SVNUtil svnUtil = new SVNUtil();

    public SVNCompareTool() {
        super();
        isLocalProject = svnUtil.getProject().isLocal();
    }

    public String getCurrentBranch() {
        return svnUtil.getCurrentBranch();
    }

    public void initCurrentBranchSVNJob(String path, Project project) {
        if (isLocalProject) {
            return;
        }
        // A null project defaults to the current project, and a null path defaults to the current
        // branch.
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }
        if (path == null) {
            path = getCurrentBranch();
        }
        if (svnUtil == null) {
            svnUtil = new SVNUtil();
        }
        try {
            SvnHandler svnHandler = svnUtil.getSvnHandler();
            String url = svnUtil.getSVNBranchPath(path, project);
            // check branch
            DirEntry[] ds = svnHandler.list(url);
            // An empty listing returns early and leaves svndirEntryList as it was.
            if (ds.length <= 0) {
                // does not has branch, return
                return;
            }

            // "process" is the fallback folder. When the inherited processNode has an object type,
            // that type's folder is used instead.
            String folderName = "process"; //$NON-NLS-1$
            if (processNode != null && processNode.getObjectType() != null) {
                folderName = processNode.getObjectType().getFolder();
            }

            svndirEntryList = getAllFiles(svnHandler, url + "/" + folderName); //$NON-NLS-1$

        } catch (Exception e) {
            // Any failure is handed to ExceptionHandler and not rethrown, so callers get no signal
            // that the list was not refreshed.
            ExceptionHandler.process(e);
        }
    }

    /**
     * Walks the tree depth-first in listing order. "bin" and any name with a dot count as leaves,
     * and a leaf is kept only if its name contains "item". Every other name is treated as a folder
     * and listed recursively. For example, "job_0.1.item" is kept, "job_0.1.properties" and "bin"
     * are dropped, and "sub" is listed as url + "/sub".
     */
    private List<DirEntry> getAllFiles(SvnHandler svnHandler, String url) throws ClientException {
        List<DirEntry> list = new ArrayList<DirEntry>();
        DirEntry[] dirEntrys = svnHandler.list(url);

        for (DirEntry entry : dirEntrys) {
            if (entry.getPath().equals("bin") || entry.getPath().contains(".")) { //$NON-NLS-1$ //$NON-NLS-2$
                if (entry.getPath().contains("item")) { //$NON-NLS-1$
                    list.add(entry);
                }
            } else {
                String filePath = url + "/" + entry.getPath(); //$NON-NLS-1$
                list.addAll(getAllFiles(svnHandler, filePath));
            }
        }
        return list;
    }

    public List<DirEntry> getSvndirEntryList() {
        return this.svndirEntryList;
    }

    public void checkSVNDifferent(DirEntry svnJobEntry, IRepositoryViewObject version1) {

        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        Project project = ProjectManager.getInstance().getCurrentProject();

        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        String projectPath = eclipseProject.getLocation().toOSString();

        String svnItemPath = svnJobEntry.getPath();
        // The properties name is cut at the last "item": "job_0.1.item" becomes
        // "job_0.1.properties". The path must contain "item", or substring throws.
        String svnJobPath = svnItemPath.substring(0, svnItemPath.lastIndexOf("item")) + "properties"; //$NON-NLS-1$ //$NON-NLS-2$
        String rootUrl = ""; //$NON-NLS-1$

        // initRoot gives a URL inside the repository. info(...).getRepository() then replaces it
        // with the repository root, to which the entry's absolute path is appended.
        rootUrl = svnUtil.initRoot(project);
        try {
            SvnHandler svnHandler = svnUtil.getSvnHandler();
            rootUrl = svnUtil.getSvnHandler().info(rootUrl).getRepository();
            String url2 = rootUrl + svnJobEntry.getAbsPath() + "/" + svnJobPath; // job properties url //$NON-NLS-1$
            String url1 = rootUrl + svnJobEntry.getAbsPath() + "/" + svnItemPath;// job item url //$NON-NLS-1$
            // Both files are exported flat into "<project>/temp", where checkDifferent later looks
            // them up.
            String localPath = projectPath + File.separator + "temp"; //$NON-NLS-1$
            svnHandler.doExport(url2, localPath, -1, true);
            svnHandler.doExport(url1, localPath, -1, true);
        } catch (Exception e) {
            // An export failure is only reported. The comparison below still runs, against
            // whatever the temp folder holds.
            ExceptionHandler.process(e);
            // tip cant find job in svn
        }

        try {
            // Without this refresh the workspace would not see the newly exported files.
            getTempFolder().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        } catch (CoreException e1) {
            ExceptionHandler.process(e1);
        }

        // Compare the exported files with the local version
        checkDifferent(svnItemPath, svnJobPath, eclipseProject, version1, false);

    }

    public void checkSVNTagDifferent(DirEntry svnJobEntry, IRepositoryViewObject version, boolean isTagModifiedJob) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        Project project = ProjectManager.getInstance().getCurrentProject();

        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        String projectPath = eclipseProject.getLocation().toOSString();

        String svnItemPath = svnJobEntry.getPath();
        String svnJobPath = svnItemPath.substring(0, svnItemPath.lastIndexOf("item")) + "properties"; //$NON-NLS-1$ //$NON-NLS-2$

        IFile file = eclipseProject.getFile(new Path("temp/" + svnJobPath)); //$NON-NLS-1$
        IFile itemFile = eclipseProject.getFile(new Path("temp/" + svnItemPath)); //$NON-NLS-1$

        // Files already exported into temp are reused, so a second look at the same tag entry
        // makes no new SVN request.
        if (file.exists() && itemFile.exists()) {
            checkDifferent(svnItemPath, svnJobPath, eclipseProject, version, isTagModifiedJob);
        } else {
            String rootUrl = ""; //$NON-NLS-1$

            rootUrl = svnUtil.initRoot(project);
            try {
                SvnHandler svnHandler = svnUtil.getSvnHandler();
                rootUrl = svnUtil.getSvnHandler().info(rootUrl).getRepository();
                String url2 = rootUrl + svnJobEntry.getAbsPath() + "/" + svnJobPath; // job properties url //$NON-NLS-1$
                String url1 = rootUrl + svnJobEntry.getAbsPath() + "/" + svnItemPath;// job item url //$NON-NLS-1$
                String localPath = projectPath + File.separator + "temp"; //$NON-NLS-1$
                svnHandler.doExport(url2, localPath, -1, true);
                svnHandler.doExport(url1, localPath, -1, true);
            } catch (Exception e) {
                ExceptionHandler.process(e);
                // tip cant find job in svn
            }

            try {
                // Unlike checkSVNDifferent, this refreshes the whole project to full depth.
                eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (CoreException e1) {
                ExceptionHandler.process(e1);
            }

            // Compare the exported files with the local version
            checkDifferent(svnItemPath, svnJobPath, eclipseProject, version, isTagModifiedJob);
        }
    }

    /**
     * Strips the first path segment unless it is trunk, branches or tags.
     * 
     * @param path
     * @return
     */
    @SuppressWarnings("unused")
    private String motifyAbsPath(String path) {
        String[] paths = path.split("/"); //$NON-NLS-1$
        if (paths.length > 0) {
            if (paths[1].equals("trunk") || paths[1].equals("branches") || paths[1].equals("tags")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return path;
            } else {
                // Example: "/repo/trunk/x" splits into "", "repo", "trunk", "x". Since "repo" is
                // not trunk, branches or tags, the leading slash is dropped to give
                // "repo/trunk/x", and the text from the next slash gives "/trunk/x".
                path = path.replaceFirst("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
                path = path.substring(path.indexOf("/")); //$NON-NLS-1$
                return path;
            }
        }

        return path;
    }

    private void checkDifferent(String svnItemPath, String propertiesPath, IProject eclipseProject,
            IRepositoryViewObject version1, boolean isTagModifiedJob) {
        // Both paths are taken relative to the project's temp folder, matching where the exports
        // were written.
        IFile propFile = eclipseProject.getFile(new Path("temp/" + propertiesPath)); //$NON-NLS-1$
        IFile itemFile = eclipseProject.getFile(new Path("temp/" + svnItemPath)); //$NON-NLS-1$

        checkDifferent(version1, itemFile, propFile, isTagModifiedJob);
    }

    protected boolean isRemoteStorage(String url) {
        try {
            // True only when the URL parses to SVN storage. A parse failure is reported and gives
            // false.
            if (ProjectUrlHelper.fromUrl(url).getStorage() == ProjectUrl.ProjectStorage.SVN) {
                return true;
            } else {
                return false;
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        return false;
    }

    public IRepositorySelectionDialog getSelectionJobDialog(Shell parent, List<DirEntry> svndirEntryList,
            boolean isSVNCompare) {
        return new SvnRepositorySelectionDialog(parent, svndirEntryList, isSVNCompare);
    }

    public IRepositorySelectionDialog getSelectionJobDialog(Shell parent, ERepositoryObjectType repositoryType) {
        return new SvnRepositorySelectionDialog(parent, repositoryType);
    }

    public String[] getAllBranches() {
        List<DirEntry> allBrancheList = svnUtil.getSVNBranchList();

        Set<String> branches = new HashSet<String>();
        // "trunk" becomes "/trunk", and entries whose parent path ends in "/branches" or "/tags"
        // get that prefix. Any other entry is skipped. The HashSet drops duplicates, so the array
        // order is not defined.
        for (DirEntry en : allBrancheList) {
            if (en.getPath().equals("trunk")) { //$NON-NLS-1$
                branches.add("/" + en.getPath()); //$NON-NLS-1$
            } else {
                if (en.getAbsPath().endsWith("/branches")) { //$NON-NLS-1$
                    branches.add("/branches/" + en.getPath()); //$NON-NLS-1$
                } else if (en.getAbsPath().endsWith("/tags")) { //$NON-NLS-1$
                    branches.add("/tags/" + en.getPath()); //$NON-NLS-1$
                }
            }
        }

        return branches.toArray(new String[0]);
    }

    @Override
    public List<Object> getVersions(Object obj) {
        if (obj instanceof DirEntry) {
            DirEntry svnJobEntry = (DirEntry) obj;
            String name = formatString(svnJobEntry.getPath());
            List<String> svnVersions = new ArrayList<String>();
            // Collects a version from each listed entry whose formatted name equals the selected
            // one. Example: if the formatted name is "job" and the entry is "job_0.1.item",
            // removing "job" leaves "_0.1.item". The text from just after "_" up to one char
            // before "item" is then "0.1".
            for (DirEntry dir : getSvndirEntryList()) {
                String fullName = dir.getPath();
                String otherName = formatString(fullName);
                if (otherName.equals(name)) {
                    String v = fullName.replaceFirst(otherName, ""); //$NON-NLS-1$
                    v = v.substring(v.indexOf("_") + 1, v.indexOf("item") - 1); //$NON-NLS-1$ //$NON-NLS-2$
                    svnVersions.add(v);
                }
            }
            return new ArrayList<>(svnVersions);
        }
        return super.getVersions(obj);
    }

    @Override
    public String getLabel(Object obj) {

        if (obj instanceof DirEntry) {
            return formatString(((DirEntry) obj).getPath());
        }

        return super.getLabel(obj);
    }

    public void checkDifferent(IRepositoryViewObject version1, String name, String version) {
        // diffRoot is cleared first, so it stays null when no entry matches.
        diffRoot = null;
        // For example, name "job" and version "0.1" give "job_0.1.item". Only the first exact
        // match is compared.
        String fullName = name + '_' + version + ".item"; //$NON-NLS-1$
        for (DirEntry dir : getSvndirEntryList()) {
            String path = dir.getPath();
            if (path.equals(fullName)) {
                checkSVNDifferent(dir, version1);
                return;
            }
        }
    }
}
