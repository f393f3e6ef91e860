package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jgit.api.Status;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.remoteprovider.model.ChangeViewModel;
import org.talend.repository.remoteprovider.ui.dialog.repository.AbstractDetectConflictsDialog;

/**
 * 
 * NOTES: There are several statuses here.
 * <li>
 * For added, rename, copy, etc., these statuses are uncommitted changes (file has not been committed yet).</li><li>
 * For modified, removed, they are modified files (file has been committed already).</li><li>
 * For untracked and missing, these are unversioned files.</li>
 * 
 */
public class DetectConflictsDialog extends AbstractDetectConflictsDialog {

    /**
     * JGit statuses to list. Any Status that is also in lockedByOthers is shown as locked for
     * every one of its paths.
     */
    private Set<Status> statusSet;

    private Set<Status> lockedByOthers;

    /**
     * Both sets hold status-relative paths and are filled only when OK is pressed.
     */
    private Set<String> selectedStatus = new HashSet<String>();

    private Set<String> unSelectedStatus = new HashSet<String>();

    public DetectConflictsDialog(Shell parentShell, IProject project, Set<Status> statusSet, Set<Status> lockedByOthers) {
        super(parentShell, project);
        this.statusSet = statusSet;
        this.lockedByOthers = lockedByOthers;
    }

    @Override
    protected void okPressed() {
        Set<ChangeViewModel> checkedNodes = getCheckedNodes();
        // Selected means the files of the checked nodes plus their related files. Unselected means
        // the files of all changed nodes minus the selected ones, so no path is in both.
        selectedStatus = collectSelectedStatus(checkedNodes);
        unSelectedStatus.clear();
        unSelectedStatus.addAll(collectSelectedStatus(changedNodes));
        unSelectedStatus.removeAll(selectedStatus);
        super.okPressed();
    }

    /**
     * Maps tree nodes to status paths. Nodes are matched by absolute path, built from the parent
     * of the project folder. For example, project /ws/PROJ and "PROJ/process/j_0.1.item" give
     * "/ws/PROJ/process/j_0.1.item".
     */
    protected Set<String> collectSelectedStatus(Set<ChangeViewModel> checkedNodes) {
        Set<String> selectedFilesSet = new HashSet<String>();
        Map<String, ChangeViewModel> modelMap = new HashMap<String, ChangeViewModel>();
        for (ChangeViewModel node : checkedNodes) {
            String fullPath = node.getFullPath();
            if (fullPath != null) {
                modelMap.put(fullPath, node);
            }
        }
        for (Status status : statusSet) {
            Set<String> modifiedFilesSet = status.getUncommittedChanges();
            Set<String> unIndexFilesSet = status.getUntracked();

            /*
             * add file name without suffix here, for every different type of item under this item
             */
            Set<String> itemRootSet = new HashSet<String>();

            for (String path : modifiedFilesSet) {
                String fullPath = project.getLocation().removeLastSegments(1).append(path).toString();
                if (modelMap.get(fullPath) != null) {
                    // Strips the last extension, so "PROJ/process/j_0.1.properties" gives
                    // "PROJ/process/j_0.1".
                    String itemRoot = path.substring(0, path.lastIndexOf("."));
                    itemRootSet.add(itemRoot);
                }
            }

            for (String path : unIndexFilesSet) {
                String fullPath = project.getLocation().removeLastSegments(1).append(path).toString();
                if (modelMap.get(fullPath) != null) {
                    String itemRoot = path.substring(0, path.lastIndexOf("."));
                    itemRootSet.add(itemRoot);
                }
            }

            /*
             * find every path that contains those names, for example, if modify job just add component, there will be an
             * additional properties file for this item, that is jobname.item, jobname.properties, then contains
             * .jobName, will find two paths here, or there are some duplicated item in it, there will be serveral
             * related folder, those folders will contain this name also.
             * 
             * if select an item, the corresponding properties, item and related folder will also be checked
             */
            for (String itemRoot : itemRootSet) {
                // Matching is by substring not followed by a digit, so the root "…/j_0.1" selects
                // j_0.1.item, j_0.1.properties and any changed path that contains it, but not j_0.10.
                // A checked node found in no status adds nothing.
                for (String modifiedFile : modifiedFilesSet) {
                    if (containsItemRoot(modifiedFile, itemRoot)) {
                        selectedFilesSet.add(modifiedFile);
                    }
                }
                for (String unIndexFile : unIndexFilesSet) {
                    if (containsItemRoot(unIndexFile, itemRoot)) {
                        selectedFilesSet.add(unIndexFile);
                    }
                }
            }
        }
        return selectedFilesSet;
    }

    private static boolean containsItemRoot(String path, String itemRoot) {
        int index = path.indexOf(itemRoot);
        while (index >= 0) {
            int end = index + itemRoot.length();
            if (end == path.length() || !Character.isDigit(path.charAt(end))) {
                return true;
            }
            index = path.indexOf(itemRoot, index + 1);
        }
        return false;
    }

    public Set<String> getSelectedStatus() {
        return selectedStatus;
    }

    public Set<String> getUnSelectedStatus() {
        return unSelectedStatus;
    }

    @Override
    protected List<ChangeViewModel> retrieveViewModels() {
        List<ChangeViewModel> models = new ArrayList<ChangeViewModel>();
        if (statusSet != null && statusSet.size() > 0) {
            /**
             * There are several statuses here.
             * <li>
             * For added, rename, copy, etc., these statuses are uncommitted changes (file has not been committed yet).
             * </li><li>
             * For modified, removed, they are modified files (file has been committed already).</li><li>
             * For untracked and missing, these are unversioned files.</li>
             */
            for (Status status : statusSet) {
                Set<String> set = status.getUncommittedChanges();
                for (String path : set) {
                    // Only .properties files become tree nodes. The other files of each item are
                    // picked up later through collectSelectedStatus.
                    if (path != null && path.endsWith(".properties")) {//$NON-NLS-1$
                        path = project.getLocation().removeLastSegments(1).append(path).toString();
                        retrieveViewModelFromStatus(status, path);
                    }
                }

                Set<String> setUntracked = status.getUntracked();
                for (String path : setUntracked) {
                    if (path != null && path.endsWith(".properties")) {//$NON-NLS-1$
                        path = project.getLocation().removeLastSegments(1).append(path).toString();
                        retrieveViewModelFromStatus(status, path);
                    }
                }
            }
        }

        // Only models with no parent are returned, and they serve as the roots of the tree.
        Set<ERepositoryObjectType> keySet = modelRootMap.keySet();
        for (ERepositoryObjectType key : keySet) {
            ChangeViewModel model = (ChangeViewModel) modelRootMap.get(key);
            if (model != null && model.getParent() == null) {
                models.add(model);
            }
        }

        return models;
    }

    @Override
    protected ChangeViewModel.EContentType getContentFromStatus(Object object, String path) {
        Status status = (Status) object;
        // Locked takes precedence over everything else.
        if (lockedByOthers.contains(status)) {
            return ChangeViewModel.EContentType.locked;
        }
        Set<String> untrackedFilesSet = status.getUntracked();
        Set<String> modifiedFilesSet = status.getModified();
        Set<String> deletedFilesSet = status.getRemoved();

        // Checked in this order: untracked, then modified, then removed. A path in none of them is
        // reported as a conflict.
        if (!untrackedFilesSet.isEmpty() && untrackedFilesSet.contains(path)) {
            return ChangeViewModel.EContentType.added;
        }
        if (!modifiedFilesSet.isEmpty() && modifiedFilesSet.contains(path)) {
            return ChangeViewModel.EContentType.modified;
        }
        if (!deletedFilesSet.isEmpty() && deletedFilesSet.contains(path)) {
            return ChangeViewModel.EContentType.deleted;
        }
        return ChangeViewModel.EContentType.conflict;
    }
}
