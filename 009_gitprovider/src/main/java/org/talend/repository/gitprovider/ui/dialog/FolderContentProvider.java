/*
 * Lists the folders of the current project's remote repository for a JFace tree, calling
 * GitHandler.list on URLs built from the project root URL. The viewer input is a root path string.
 * getElements records it in rootAbsPath and returns the folders right under it. getChildren and
 * hasChildren cut that recorded root out of each element and drop file entries, so the viewer must
 * ask for elements before children. A PersistenceException goes to ExceptionHandler and gives an
 * empty result.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

public class FolderContentProvider implements ITreeContentProvider {

    /**
     * Label that FolderLabelProvider shows in place of the folder names process and joblets.
     */
    public static final String DEFAULT = "(default)";//$NON-NLS-1$

    private GitHandler gitHandler;

    /**
     * Input string of the latest getElements call; getChildren and hasChildren cut this prefix out
     * of element paths, and it stays null until getElements has run.
     */
    private String rootAbsPath;

    private GITUtil gitUtil;

    public FolderContentProvider(GitHandler gitHandler) {
        this.gitHandler = gitHandler;
        gitUtil = new GITUtil();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        List<String> dirList = new ArrayList<String>();
        if (inputElement instanceof String) {
            String root = (String) inputElement;
            this.rootAbsPath = root;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();
            try {
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                // Makes sure the project URL ends in a slash before the root path is appended.
                if (url != null && !url.endsWith("/")) {//$NON-NLS-1$
                    url = url + "/";//$NON-NLS-1$
                }
                StringBuffer urlBuff = new StringBuffer(url);
                // A root under branches already carries its branches segment: only its leading slash
                // goes, the URL ending with one.
                if (root.contains("/branches")) {//$NON-NLS-1$
                    root = StringUtils.removeStart(root, "/");//$NON-NLS-1$
                }
                urlBuff.append(root);

                // The path is first listed without a trailing slash as a probe. Only when that
                // returns entries is the listing repeated with the slash, and that second result
                // becomes the elements, unfiltered. An empty probe leaves the tree empty.
                if (gitHandler.list(urlBuff.toString()).length > 0) {
                    urlBuff.append("/");//$NON-NLS-1$
                    String[] dirs = gitHandler.list(urlBuff.toString());
                    for (String dir : dirs) {
                        dirList.add(dir);
                    }
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        // Non-String input or a PersistenceException gives an empty array, never null.
        return dirList.toArray();
    }

    /**
     * No listeners or resources are held, so there is nothing to release or rewire here.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        List<String> dirList = new ArrayList<String>();
        if (parentElement instanceof String) {
            String root = (String) parentElement;
            StringBuffer absUrlBuffer = null;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();
            try {
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                // The URL is project root URL + stripped path + "/" + element, with no slash added
                // after the root URL here. Example: an element process that does not contain the
                // recorded root stays unchanged, giving the root URL followed by process/process.
                // An element that contains the root and /branches has the root replaced by
                // /branches; Pattern.quote makes the root match literally.
                String absPath = root;
                // strip the root path, keeping the branches prefix when the path lies under branches
                if (absPath.contains(this.rootAbsPath)) {
                    if (absPath.contains("/branches")) {//$NON-NLS-1$
                        absPath = absPath.replaceFirst(Pattern.quote(this.rootAbsPath), "/branches");//$NON-NLS-1$
                    } else {
                        absPath = absPath.replaceFirst(Pattern.quote(this.rootAbsPath), "");//$NON-NLS-1$
                    }
                }
                absUrlBuffer = new StringBuffer(absPath);
                absUrlBuffer.append("/");//$NON-NLS-1$
                absUrlBuffer.append(root);
                url = url + absUrlBuffer.toString();
                String[] dirs = gitHandler.list(url);
                for (String dir : dirs) {
                    // Names containing .item, .properties or .screenshot anywhere, or equal to
                    // bin, are dropped so that only folder names reach the tree; a name like
                    // a.items is dropped too.
                    if (dir.contains(".item") || dir.contains(".properties") || dir.contains(".screenshot")
                            || dir.equals("bin")) {//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
                        continue;
                    }
                    dirList.add(dir);
                }

            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }

        return dirList.toArray();
    }

    @Override
    public Object getParent(Object element) {
        // Parents are not tracked, so null is returned for every element.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        List<String> dirList = new ArrayList<String>();
        if (element instanceof String) {
            String root = (String) element;
            StringBuffer absUrlBuffer = null;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();
            try {
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                // Same URL building and filtering as getChildren, so both agree on which nodes get
                // an expand arrow.
                String absPath = root;
                // strip the root path, keeping the branches prefix when the path lies under branches
                if (absPath.contains(this.rootAbsPath)) {
                    if (absPath.contains("/branches")) {//$NON-NLS-1$
                        absPath = absPath.replaceFirst(Pattern.quote(this.rootAbsPath), "/branches");//$NON-NLS-1$
                    } else {

                        absPath = absPath.replaceFirst(Pattern.quote(this.rootAbsPath), "");//$NON-NLS-1$
                    }
                }
                absUrlBuffer = new StringBuffer(absPath);
                absUrlBuffer.append("/");//$NON-NLS-1$
                absUrlBuffer.append(root);
                url = url + absUrlBuffer.toString();
                String[] dirs = gitHandler.list(url);
                for (String dir : dirs) {
                    if (dir.contains(".item") || dir.contains(".properties") || dir.contains(".screenshot")
                            || dir.equals("bin")) {//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
                        continue;
                    }
                    dirList.add(dir);
                }

                // One surviving entry is enough for true, though the whole folder is still listed
                // and filtered.
                if (dirList.size() > 0) {
                    return true;
                }

            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                // A failed listing reports the error and shows the node as a leaf.
                return false;
            }
        }

        return false;
    }

}
