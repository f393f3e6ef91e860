/*
 * Supplies tree children for a repository selection dialog whose nodes are SVN directory entries.
 * Entries named "branches" or "tags" are expanded by listing that folder under the project root
 * URL through the SvnHandler, leaving out the entry that matches the project's current branch
 * path. In compare mode every directory entry is a leaf. Other elements, and listings that fail,
 * are handled by the inherited provider after the error has been reported.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.ui.dialog.repository.RepositorySelectionTreeContentProvider;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

public class SvnRepositorySelectionTreeContentProvider extends RepositorySelectionTreeContentProvider {

    private SvnHandler svnHandler;

    /**
     * When true, getChildren returns no children and hasChildren returns false for every DirEntry.
     */
    private boolean isSVNCompare = false;

    public SvnRepositorySelectionTreeContentProvider(Project project, SvnHandler svnHandler) {
        super(project);
        this.svnHandler = svnHandler;
    }

    public SvnRepositorySelectionTreeContentProvider(Project project, SvnHandler svnHandler, boolean isSVNCompare) {
        this(project, svnHandler);
        this.isSVNCompare = isSVNCompare;

    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof DirEntry) {
            if (isSVNCompare) {
                Object[] obj = new Object[0];
                return obj;
            }

            // For example, with technical label "DEMO" and a current branch of "/branches/b1",
            // this is "/DEMO/branches/b1"; it is compared with each listed entry's absolute path
            // plus its name.
            String currentBranch = new SVNUtil().getCurrentBranch();
            String pathOfProjectWithBranch = "/" + project.getTechnicalLabel() + currentBranch;

            if (((DirEntry) parentElement).getPath().equals("branches")) {
                try {
                    // The folder name is joined with exactly one slash: a root "R" becomes
                    // "R/branches", and a root "R/" also becomes "R/branches".
                    String urlPath = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                    if (urlPath != null && !urlPath.endsWith("/")) {
                        urlPath = urlPath + "/" + "branches";
                    } else {
                        urlPath = urlPath + "branches";
                    }
                    List<DirEntry> dirList = new ArrayList<DirEntry>();
                    DirEntry[] dirs = svnHandler.list(urlPath);
                    // An entry with absolute path "/DEMO/branches" and name "b1" gives
                    // "/DEMO/branches/b1" and is dropped when that is the current branch path, so
                    // the branch in use is not offered.
                    for (DirEntry dir : dirs) {
                        String pathOnSvn = dir.getAbsPath() + "/" + dir.getPath();
                        if (!pathOnSvn.equals(pathOfProjectWithBranch)) {
                            dirList.add(dir);
                        }
                    }
                    return dirList.toArray();

                } catch (ClientException e) {
                    // After reporting a failed listing, control falls through to super.getChildren
                    // instead of returning a partial result.
                    ExceptionHandler.process(e);
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                }
            } else if (((DirEntry) parentElement).getPath().equals("tags")) {
                try {
                    String urlPath = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                    if (urlPath != null && !urlPath.endsWith("/")) {
                        urlPath = urlPath + "/" + "tags";
                    } else {
                        urlPath = urlPath + "tags";
                    }

                    List<DirEntry> dirList = new ArrayList<DirEntry>();
                    DirEntry[] dirs = svnHandler.list(urlPath);
                    for (DirEntry dir : dirs) {
                        String pathOnSvn = dir.getAbsPath() + "/" + dir.getPath();
                        if (!pathOnSvn.equals(pathOfProjectWithBranch)) {
                            dirList.add(dir);
                        }
                    }
                    return dirList.toArray();
                } catch (ClientException e) {
                    ExceptionHandler.process(e);
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                }
            }
        }

        return super.getChildren(parentElement);
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof DirEntry) {
            if (isSVNCompare) {
                return false;
            }
            if (((DirEntry) element).getPath().equals("branches")) {
                if (((DirEntry) element).getPath().equals("branches")) {
                    try {
                        String urlPath = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                        if (urlPath != null && !urlPath.endsWith("/")) {
                            urlPath = urlPath + "/" + "branches";
                        } else {
                            urlPath = urlPath + "branches";
                        }
                        // Any entry in the remote folder makes the node expandable; this count
                        // does not apply the current-branch filter used by getChildren.
                        if (svnHandler.list(urlPath).length > 0) {
                            return true;
                        } else {
                            return false;
                        }

                    } catch (ClientException e) {
                        // On a listing error the answer comes from super.hasChildren after the
                        // error is reported.
                        ExceptionHandler.process(e);
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    }
                }
            } else if (((DirEntry) element).getPath().equals("tags")) {
                if (((DirEntry) element).getPath().equals("tags")) {
                    try {
                        String urlPath = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                        if (urlPath != null && !urlPath.endsWith("/")) {
                            urlPath = urlPath + "/" + "tags";
                        } else {
                            urlPath = urlPath + "tags";
                        }
                        if (svnHandler.list(urlPath).length > 0) {
                            return true;
                        } else {
                            return false;
                        }

                    } catch (ClientException e) {
                        ExceptionHandler.process(e);
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        }

        return super.hasChildren(element);
    }

}
