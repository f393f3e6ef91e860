/*
 * Tree content provider that browses SVN folders under the current project's repository root URL.
 * getElements takes a DirEntry as the viewer input and records its absolute path in rootAbsPath.
 * It then lists the folder at the root URL, with "branches/" added when that path contains
 * "/branches", followed by the entry name. getChildren and hasChildren build an entry's URL from
 * the root URL, the entry's absolute path with the rootAbsPath prefix rewritten, and its name.
 * They then list it, hiding names containing ".item", ".properties" or ".screenshot" and the name
 * "bin". Those two methods rely on rootAbsPath, so getElements must run first. Every call queries
 * the repository again through SvnHandler, and errors go to ExceptionHandler and yield no entries.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

public class FolderContentProvider implements ITreeContentProvider {

    /**
     * Label that FolderLabelProvider shows in place of the folder names "process" and "joblets".
     */
    public static final String DEFAULT = "(default)";

    private SvnHandler svnHandler;

    /**
     * Set only by getElements and read by getChildren and hasChildren. Until it is set,
     * contains(rootAbsPath) throws NullPointerException.
     */
    private String rootAbsPath;

    private SVNUtil svnUtil;
    
    public FolderContentProvider(SvnHandler svnHandler) {
        this.svnHandler = svnHandler;
        svnUtil = new SVNUtil();
    }

    public Object[] getElements(Object inputElement) {
        List<DirEntry> dirList = new ArrayList<DirEntry>();
        if(inputElement instanceof DirEntry){
            DirEntry root = (DirEntry)inputElement;
            rootAbsPath = root.getAbsPath();
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();
            try {
                url= ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
                // Normalizes the root URL to end with "/" so that segments can be appended
                // directly.
                if(url != null && !url.endsWith("/")){
                    url +="/";
                }
                StringBuffer urlBuff = new StringBuffer(url);
                // Example: root URL R, root path "b1" and an absolute path containing "/branches"
                // give R + "branches/b1". Without "/branches" the result is R + "b1".
                if(root.getAbsPath().contains("/branches")){
                    urlBuff.append("branches");
                    urlBuff.append("/");
                }
                urlBuff.append(root.getPath());
                // Lists the folder once to test that it is not empty, then lists it again with a
                // trailing "/" to collect the entries. No name filter applies at this top level.
                if(svnHandler.list(urlBuff.toString()).length > 0){
                    urlBuff.append("/");
                    for(DirEntry dir : svnHandler.list(urlBuff.toString())){
                       dirList.add(dir); 
                    }
                    
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            } catch (ClientException e) {
                ExceptionHandler.process(e);
            }
            
        }
        // Empty when the input is not a DirEntry or the listing failed.
        return dirList.toArray();
    }

    public void dispose() {

    }

    /**
     * No cached state depends on the input, and rootAbsPath is replaced on the next call to
     * getElements.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

    public Object[] getChildren(Object parentElement) {
        List<DirEntry> dirList = new ArrayList<DirEntry>();
        if (parentElement instanceof DirEntry) {
            DirEntry root = (DirEntry) parentElement;
            StringBuffer absUrlBuffer = null;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();
            try {
                url = ProjectUrlHelper
                        .getProjectRootUrl(project.getEmfProject());
                String absPath = root.getAbsPath();
                // The root's absolute prefix is swapped for "/branches" under branches and removed
                // otherwise, which leaves a path relative to the project root URL. replaceFirst
                // matches rootAbsPath literally. Example: root "/r", entry absPath
                // "/r/x" and name "y" give root URL + "/x/y".
                if(absPath.contains(rootAbsPath)){
                    if(absPath.contains("/branches")){
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                    }else{
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                    }
                    
                }
                absUrlBuffer = new StringBuffer(absPath);
                absUrlBuffer.append("/");
                absUrlBuffer.append(root.getPath());
                // The rewritten path starts with "/" in the usual case, so it is appended to the
                // root URL as is.
                url += absUrlBuffer.toString();
                for (DirEntry dir : svnHandler.list(url)) {
                    // Matching uses contains, so a name such as "a.item.bak" is hidden too. Only a
                    // name exactly equal to "bin" is excluded by that rule.
                    if(dir.getPath().contains(".item") || dir.getPath().contains(".properties") || dir.getPath().contains(".screenshot")
                            || dir.getPath().equals("bin")){
                        continue;
                    }
                    dirList.add(dir);
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            } catch (ClientException e) {
                ExceptionHandler.process(e);
            }

        }
        return dirList.toArray();
    }

    public Object getParent(Object element) {
        // Parents are not tracked. The viewer gets null for every element.
        return null;
    }

    /**
     * Repeats the listing and filtering of getChildren, and answers true when at least one entry
     * survives. For example, a folder holding only "bin" and "x.item" gives false.
     */
    public boolean hasChildren(Object element) {
        List<DirEntry> dirList = new ArrayList<DirEntry>();
        if (element instanceof DirEntry) {
            DirEntry root = (DirEntry) element;
            StringBuffer absUrlBuffer = null;
            String url = null;
            Project project = ProjectManager.getInstance().getCurrentProject();
            try {
                url = ProjectUrlHelper
                        .getProjectRootUrl(project.getEmfProject());
                
                String absPath = root.getAbsPath();
                if(absPath.contains(rootAbsPath)){
                    if(absPath.contains("/branches")){
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "/branches");
                    }else{
                        absPath = absPath.replaceFirst(Pattern.quote(rootAbsPath), "");
                    }
                    
                }
                absUrlBuffer = new StringBuffer(absPath);
                absUrlBuffer.append("/");
                absUrlBuffer.append(root.getPath());
                url += absUrlBuffer.toString();
                for (DirEntry dir : svnHandler.list(url)) {
                    if(dir.getPath().contains(".item") || dir.getPath().contains(".properties") || dir.getPath().contains(".screenshot")
                            || dir.getPath().equals("bin")){
                        continue;
                    }
                    dirList.add(dir);
                }
                if(dirList.size() > 0){
                    return true;
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            } catch (ClientException e) {
                ExceptionHandler.process(e);
            }

        }
        // Non-DirEntry elements and failed listings both report no children.
        return false;
    }

}
