/*
 * Shows the SVN statuses whose paths end in ".properties" as a change tree, lets the user check
 * nodes, and splits the given statuses into selected and unselected sets on OK. retrieveViewModels
 * passes each matching status to the inherited retrieveViewModelFromStatus, which fills
 * modelRootMap. The root models of that map are then returned. getContentFromStatus maps a status
 * to the change kind shown. Nodes and statuses are matched by exact equality of node full path and
 * status path.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.remoteprovider.model.ChangeViewModel;
import org.talend.repository.remoteprovider.ui.dialog.repository.AbstractDetectConflictsDialog;
import org.tigris.subversion.javahl.Status;
import org.tigris.subversion.javahl.StatusKind;

/**
 * Dialog to view the changed resources.
 */
public class DetectConflictsDialog extends AbstractDetectConflictsDialog {

    /**
     * Empty until OK is pressed. After OK it holds the statuses matching checked nodes.
     */
    private Set<Status> selectedStatus = new HashSet<Status>();
    private Set<Status> unSelectedStatus = new HashSet<Status>();
    /**
     * Caller-supplied statuses, which make up every status either result set can contain.
     * collectSelectedStatus iterates it without a null check, so it must be non-null when OK is
     * pressed.
     */
    private Set<Status> statusSet;
    /**
     * Checked with contains, so membership relies on the equals and hashCode of Status.
     */
    private Set<Status> lockedByOthers;

    /**
     * @param parentShell
     */
    public DetectConflictsDialog(Shell parentShell,  IProject project, Set<Status> statusSet, Set<Status> lockedByOthers) {
        super(parentShell, project);
        this.statusSet = statusSet;
        this.lockedByOthers = lockedByOthers;
    }

    @Override
    protected void okPressed() {
        // Unselected means statuses matching any changed node, minus those matching a checked
        // node. Example: changed nodes match A, B and C and only A is checked, so the selected set
        // is {A} and the unselected set is {B, C}.
        Set<ChangeViewModel> checkedNodes = getCheckedNodes();
        selectedStatus = collectSelectedStatus(checkedNodes);
        unSelectedStatus.clear();
        unSelectedStatus.addAll(collectSelectedStatus(changedNodes));
        unSelectedStatus.removeAll(selectedStatus);
        
        // Called last so both sets are complete before the base class closes the dialog.
        super.okPressed();
    }

    protected Set<Status> collectSelectedStatus(Set<ChangeViewModel> checkedNodes) {
        Set<Status> selectedStatusSet = new HashSet<Status>();
        // Nodes are keyed by full path, and nodes without one are skipped. With duplicate paths
        // the last node wins, but only the presence of the key matters.
        Map<String, ChangeViewModel> modelMap = new HashMap<String, ChangeViewModel>();
        for (ChangeViewModel node : checkedNodes) {
            String fullPath = node.getFullPath();
            if (fullPath != null) {
                modelMap.put(fullPath, node);
            }
        }

        // A status is kept when its path equals a key. Statuses outside statusSet are never
        // returned.
        for (Status status : statusSet) {
            String path = status.getPath();
            if (modelMap.get(path) != null) {
                selectedStatusSet.add(status);
            }
        }
        return selectedStatusSet;
    }

    /**
     * @return the selectedStatus
     */
    public Set<Status> getSelectedStatus() {
        return this.selectedStatus;
    }

    /**
     * @return the unSelectedStatus
     */
    public Set<Status> getUnSelectedStatus() {
        return this.unSelectedStatus;
    }

    @Override
    protected List<ChangeViewModel> retrieveViewModels() {
        final List<ChangeViewModel> models = new ArrayList<ChangeViewModel>();

        if (statusSet != null && statusSet.size() > 0) {
            for (final Status status : statusSet) {
                if (status.getPath() != null) {
                    // Only ".properties" paths produce tree nodes. Other statuses still count when
                    // the sets are split, provided a node with the same path exists.
                    if (status.getPath().endsWith(".properties")) {
                        
                        retrieveViewModelFromStatus(status, status.getPath());
                    }
                }
            }
        }
        
        //retrieve all view models
        Set<ERepositoryObjectType> keySet = modelRootMap.keySet();
        // One model per object type. Only those without a parent, the tree roots, are returned to
        // the viewer.
        for(ERepositoryObjectType key : keySet){
            ChangeViewModel model = (ChangeViewModel) modelRootMap.get(key);
            if (model != null && model.getParent() == null) {
                models.add(model);
            }
        }

        return models;
    }

    @Override
    protected ChangeViewModel.EContentType getContentFromStatus(Object object, String path) {
        Status status = ((Status) object);
        // Being locked by others takes precedence over any text status. The modified text status
        // counts as modified only when the repository's last commit revision is not newer than the
        // last changed revision. Otherwise it falls through to conflict, like any unlisted code.
        if (lockedByOthers.contains(status)) {
            return ChangeViewModel.EContentType.locked;
        } else {
            // A normal text status is also displayed as modified.
            if (status.getTextStatus() == StatusKind.normal) {
                return ChangeViewModel.EContentType.modified;
            } else if (status.getTextStatus() == StatusKind.added) {
                return ChangeViewModel.EContentType.added;
            } else if (status.getTextStatus() == StatusKind.modified
                    && (status.getReposLastCmtRevisionNumber() <= status.getLastChangedRevisionNumber())) {
                return ChangeViewModel.EContentType.modified;
            } else if (status.getTextStatus() == StatusKind.deleted) {
                return ChangeViewModel.EContentType.deleted;
            } else {
                return ChangeViewModel.EContentType.conflict;
            }
        }
    }



}
