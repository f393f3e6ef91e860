/*
 * Supplies a JFace tree with folder names fetched through GitHandler.list under the current
 * project's root URL. getElements receives a root path string as viewer input, stores it in
 * rootAbsPath and lists the entries under it. getChildren and hasChildren then build each
 * element's URL using rootAbsPath and list it, dropping item, properties and screenshot entries
 * and bin. Because those two read rootAbsPath, getElements must run first. A PersistenceException
 * is passed to ExceptionHandler and yields an empty result. getParent returns null, so the viewer
 * cannot walk upward from an element.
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

    private GitHandler gitHandler;

    /**
     * Label that FolderLabelProvider shows in place of the process and joblets folder names.
     */
    public final static String DEFAULT = "(default)"; //$NON-NLS-1$

    /**
     * Set only by getElements. Until then getChildren and hasChildren would throw on
     * contains(null).
     */
    private String rootAbsPath;

    private GITUtil gitUtil;

    public FolderContentProvider(GitHandler gitHandler) {
        this.gitHandler = gitHandler;
        this.gitUtil = new GITUtil();
    }

    public Object[] getElements(Object inputElement) {
        List<String> dirList = new ArrayList<String>();
        if (inputElement instanceof String) {
            String root = (String) inputElement;
            rootAbsPath = root;
            String url = null;
            StringBuffer urlBuff = null;
            Project project = ProjectManager.getInstance().getCurrentProject();

            try {
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                // A slash is added when missing so the root can be appended directly. For example,
                // a URL "R" becomes "R/".
                if (url != null && !url.endsWith("/")) { //$NON-NLS-1$
                    url += "/"; //$NON-NLS-1$
                }
                urlBuff = new StringBuffer(url);
                // A root under branches already carries its branches segment: only its leading slash
                // goes, the URL ending with one.
                if (root.contains("/branches")) { //$NON-NLS-1$
                    root = StringUtils.removeStart(root, "/"); //$NON-NLS-1$
                }
                // For example, root "/branches/dev" becomes "branches/dev", giving
                // "R/branches/dev". A root without "/branches" is appended unchanged.
                urlBuff.append(root);
                // The first call, without a trailing slash, only checks that something exists. The
                // second, with the slash, fetches the entries that are returned.
                if (gitHandler.list(urlBuff.toString()).length > 0) {
                    urlBuff.append("/"); //$NON-NLS-1$
                    for (String dir : gitHandler.list(urlBuff.toString())) {
                        dirList.add(dir);
                    }
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        // Empty when the input is not a String, nothing is listed, or listing fails.
        return dirList.toArray();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public Object[] getChildren(Object parentElement) {
        List<String> dirList = new ArrayList<String>();
        if (parentElement instanceof String) {
            String root = (String) parentElement;
            StringBuffer absUrlBuffer = null;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();

            try {
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());

                // The URL becomes the project root URL, then absPath, a slash and the element
                // itself. absPath drops the rootAbsPath part, or replaces it with "/branches". For
                // example, rootAbsPath "/tags/v1" and element "/tags/v1/x" give absPath "/x".
                String absPath = root;
                // replaceFirst matches rootAbsPath literally. Paths containing "/branches" get that
                // prefix in place of the root.
                if (absPath.contains(rootAbsPath)) {
                    if (absPath.contains("/branches")) { //$NON-NLS-1$
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches"); //$NON-NLS-1$
                    } else {
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), ""); //$NON-NLS-1$
                    }

                }
                absUrlBuffer = new StringBuffer(absPath);
                absUrlBuffer.append("/"); //$NON-NLS-1$
                absUrlBuffer.append(root);
                url += absUrlBuffer.toString();
                for (String dir : gitHandler.list(url)) {
                    // The three extensions match anywhere in the name, so "a.item.b" is dropped
                    // too. "bin" is removed only on an exact match.
                    if (!dir.contains(".item") && !dir.contains(".properties") && !dir.contains(".screenshot") && !dir.equals("bin")) { //$NON-NLS-1$//$NON-NLS-1$
                        dirList.add(dir);
                    }
                }

            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }

        }

        return dirList.toArray();
    }

    public Object getParent(Object element) {
        return null;
    }

    /**
     * Repeats getChildren's URL building and filter, so each element asked about costs one remote
     * listing. It returns true when at least one entry survives the filter.
     */
    public boolean hasChildren(Object element) {
        List<String> dirList = new ArrayList<String>();
        if (element instanceof String) {
            String root = (String) element;
            StringBuffer absUrlBuffer = null;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();

            try {
                url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());

                String absPath = root;

                if (absPath.contains(rootAbsPath)) {
                    if (absPath.contains("/branches")) { //$NON-NLS-1$
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches"); //$NON-NLS-1$
                    } else {
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), ""); //$NON-NLS-1$
                    }

                }
                absUrlBuffer = new StringBuffer(absPath);
                absUrlBuffer.append("/"); //$NON-NLS-1$
                absUrlBuffer.append(root);
                url += absUrlBuffer.toString();
                for (String dir : gitHandler.list(url)) {
                    if (!dir.contains(".item") && !dir.contains(".properties") && !dir.contains(".screenshot") && !dir.equals("bin")) { //$NON-NLS-1$//$NON-NLS-1$
                        dirList.add(dir);
                    }
                }

                if (dirList.size() > 0) {
                    return true;
                }

            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }

        }
        return false;
    }

}
