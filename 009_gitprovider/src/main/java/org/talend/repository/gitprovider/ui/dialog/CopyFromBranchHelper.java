/*
 * Supports copying items from another branch. It lists the project's branches without the current
 * one, checks a chosen branch out into a shared temporary folder under the workspace's
 * .repositories directory, and deletes that folder when done. A branch must be loaded with
 * loadBranchesToTempFolder before anything is read from getBranchProjectLocation. The helper also
 * carries the project, Git handler and selected branch so that callers can share them.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.model.general.Project;
import org.talend.repository.gitprovider.core.GitHandler;

public class CopyFromBranchHelper {

    /**
     * Every branch loaded through a helper goes under this one folder, so a single delete removes
     * them all.
     */
    private static final String BRANCH_TEMP_FOLDER_NAME = "temp_importBranch"; //$NON-NLS-1$

    private Project project;

    private GitHandler gitHandler;

    private String selectedSourceBranch;

    public CopyFromBranchHelper(Project project, GitHandler gitHandler) {
        this.project = project;
        this.gitHandler = gitHandler;
    }

    /**
     * Elements are either plain branch-name strings or Map.Entry objects whose List value holds
     * more names. The current branch is removed in place from the list the handler returned. The
     * result is null if the handler returned null or its call threw.
     */
    public List<Object> getBranchTrees() {
        List<Object> dirEntryMap = null;
        try {
            dirEntryMap = gitHandler.getBranchsfromRepository(this.project);
            String currentBranch = gitHandler.getCurrentBranch(this.project);
            /*
             * remove the current branch from list
             */
            if (dirEntryMap != null && StringUtils.isNotBlank(currentBranch)
                    && GitHandler.LOCAL_MODE != gitHandler.getMode()) {
                for (Iterator<Object> iter = dirEntryMap.iterator(); iter.hasNext();) {
                    Object next = iter.next();
                    if (next instanceof String) {
                        String node = (String) next;
                        if (currentBranch.equals(node)) {
                            iter.remove();
                            // Only the first match is removed, and the scan of all remaining
                            // elements ends here.
                            break;
                        }
                    } else if (next instanceof Map.Entry) {
                        @SuppressWarnings("rawtypes")
                        Map.Entry nodeMap = (Map.Entry) next;
                        // Entries whose value is not a List are kept unchanged.
                        if (nodeMap.getValue() instanceof List) {
                            List<Object> nodeList = (List<Object>) nodeMap.getValue();
                            boolean found = false;
                            for (Iterator<Object> subIter = nodeList.iterator(); subIter.hasNext();) {
                                Object subIterNext = subIter.next();
                                if (subIterNext instanceof String) {
                                    String subNode = (String) subIterNext;
                                    if (currentBranch.equals(subNode)) {
                                        found = true;
                                        subIter.remove();
                                        break;
                                    }
                                }
                            }
                            // A group left with no names is dropped. This also drops a group that
                            // was empty to begin with, once it is visited before the current
                            // branch is found.
                            if (nodeList.isEmpty()) {
                                iter.remove();
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The error is reported and not rethrown, so the caller gets whatever was built so
            // far: null, an unfiltered list, or a partly filtered one.
            ExceptionHandler.process(e);
        }
        return dirEntryMap;
    }

    /**
     * temp folder where branches are loaded
     *
     * @return the temp folder location
     */
    public String getBranchesStoreTempFolderLocation() {
        // For example, a workspace root at /ws gives /ws/.repositories/temp_importBranch.
        String location = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()
                + "/.repositories/" + BRANCH_TEMP_FOLDER_NAME; //$NON-NLS-1$
        return location;
    }

    /*
     * get project location in such temp location
     */
    public String getBranchProjectLocation(String branchName) {
        // The layout of each branch's folder inside the temporary area is left to the handler.
        return gitHandler.getBranchProjectLocation(getBranchesStoreTempFolderLocation(), branchName, this.project);
    }

    /**
     * load branches code to a temp folder
     */
    public void loadBranchesToTempFolder(String branchName) {
        String tempFolder = getBranchesStoreTempFolderLocation();
        File branchProject = new File(getBranchProjectLocation(branchName));
        // An existing checkout is reused, so choosing the same branch twice does not check it out
        // again, and its content stays as it was until cleanup.
        if (branchProject.exists()) {
            return;
        }
        try {
            gitHandler.checkoutBranchStandalone(tempFolder, branchName);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    public void cleanupBranchesTempFolder() {
        // Removes the whole temporary folder, including every branch loaded into it.
        FilesUtils.deleteFile(getBranchesStoreTempFolderLocation());
    }

    /**
     * Getter for project.
     *
     * @return the project
     */
    public Project getProject() {
        return this.project;
    }

    /**
     * Getter for gitHandler.
     *
     * @return the gitHandler
     */
    public GitHandler getGitHandler() {
        return this.gitHandler;
    }

    /**
     * Getter for selectedSourceBranch.
     *
     * @return the selectedSourceBranch
     */
    public String getSelectedSourceBranch() {
        return this.selectedSourceBranch;
    }

    /**
     * Sets the selectedSourceBranch.
     *
     * @param selectedSourceBranch the selectedSourceBranch to set
     */
    public void setSelectedSourceBranch(String selectedSourceBranch) {
        // Only stores the name; it does not trigger a checkout.
        this.selectedSourceBranch = selectedSourceBranch;
    }

}
