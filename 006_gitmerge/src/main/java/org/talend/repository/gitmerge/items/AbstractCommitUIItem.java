/*
 * Wraps an AbstractConflictUIItem as a node of a commit tree with parent and child links. For item
 * nodes, the constructor maps the conflict item's CommitFileStatus to a State, and that State
 * fixes which Actions apply. Non-item nodes keep a null state and offer no actions. The replace
 * methods delegate to the underlying conflict item and report any failure as a CommitException.
 * Ordering and path or category lookups delegate to the wrapped conflict UI item.
 */
package org.talend.repository.gitmerge.items;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;

public class AbstractCommitUIItem implements Comparable<Object> {

    public enum Action {
        REPLACE_WITH_FILE_IN_GIT_INDEX,
        REPLACE_WITH_HEAD_REVISION,
        STAGE,
        UNSTAGE,
        DELETE,
        IGNORE,
        LAUNCH_MERGE_TOOL,
        REPLACE_WITH_OURS_THEIRS_MENU,
        ASSUME_UNCHANGED,
        UNTRACK
    }

    /**
     * Each state holds a fixed action set built when the enum loads; for example, UNTRACKED offers
     * STAGE, DELETE and IGNORE.
     */
    public enum State {
        ADDED(EnumSet.of(Action.UNSTAGE)),
        CHANGED(EnumSet.of(Action.REPLACE_WITH_HEAD_REVISION, Action.UNSTAGE)),
        REMOVED(EnumSet.of(Action.REPLACE_WITH_HEAD_REVISION, Action.UNSTAGE)),
        MISSING(EnumSet.of(Action.REPLACE_WITH_HEAD_REVISION, Action.STAGE)),
        MISSING_AND_CHANGED(EnumSet.of(Action.REPLACE_WITH_FILE_IN_GIT_INDEX,
                Action.REPLACE_WITH_HEAD_REVISION, Action.STAGE)),
        MODIFIED(EnumSet.of(Action.REPLACE_WITH_HEAD_REVISION, Action.STAGE, Action.ASSUME_UNCHANGED, Action.UNTRACK)),
        MODIFIED_AND_CHANGED(EnumSet.of(Action.REPLACE_WITH_FILE_IN_GIT_INDEX,
                Action.REPLACE_WITH_HEAD_REVISION, Action.STAGE)),
        MODIFIED_AND_ADDED(EnumSet.of(Action.REPLACE_WITH_FILE_IN_GIT_INDEX, Action.STAGE)),
        UNTRACKED(EnumSet.of(Action.STAGE, Action.DELETE, Action.IGNORE)),
        CONFLICTING(EnumSet.of(Action.REPLACE_WITH_FILE_IN_GIT_INDEX, Action.REPLACE_WITH_HEAD_REVISION, Action.STAGE,
                Action.LAUNCH_MERGE_TOOL, Action.REPLACE_WITH_OURS_THEIRS_MENU));

        private final Set<Action> availableActions;

        State(Set<Action> availableActions) {
            this.availableActions = availableActions;
        }

        /**
         * Returns the shared EnumSet itself, so changing it changes the actions of every item in
         * this state.
         */
        public Set<Action> getAvailableActions() {
            return availableActions;
        }
    }

    /**
     * Null for non-item nodes unless setState is called.
     */
    private State state;

    private AbstractConflictUIItem conflictUIItem;

    private AbstractCommitUIItem parentUIItem;

    /**
     * Starts as an empty LinkedList; setChildren may replace it with null, which hasChildren
     * treats as no children.
     */
    private Collection<AbstractCommitUIItem> children;

    public AbstractCommitUIItem(AbstractConflictUIItem conflictUIItem) {
        // The field must be assigned before isItemNode runs, because isItemNode reads it through
        // getConflictUIItem; a null conflict UI item throws NullPointerException here.
        this.conflictUIItem = conflictUIItem;

        this.children = new LinkedList<AbstractCommitUIItem>();
        if (isItemNode()) {
            // A null CommitFileStatus makes the switch in map throw NullPointerException.
            state = map(this.conflictUIItem.getConflictItem().getCommitFileStatus());
        }
    }

    public void replaceWithIndex(IProgressMonitor monitor) throws CommitException {
        try {
            getConflictUIItem().getConflictItem().replaceWithIndex(monitor);
        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            throw new CommitException(e);
        }
    }

    public void replaceWithHead(IProgressMonitor monitor) throws CommitException {
        try {
            getConflictUIItem().getConflictItem().replaceWithHead(monitor);
        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            throw new CommitException(e);
        }
    }

    /**
     * Maps a commit file status to the UI state.
     *
     * @param fileStatus
     * @return
     */
    private State map(CommitFileStatus fileStatus) {
        // All ten CommitFileStatus constants map to the State of the same name, so the default
        // branch is reached only if a status without a matching case is added.
        switch (fileStatus) {
        case MISSING:
            return State.MISSING;
        case MISSING_AND_CHANGED:
            return State.MISSING_AND_CHANGED;
        case MODIFIED:
            return State.MODIFIED;
        case MODIFIED_AND_CHANGED:
            return State.MODIFIED_AND_CHANGED;
        case MODIFIED_AND_ADDED:
            return State.MODIFIED_AND_ADDED;
        case UNTRACKED:
            return State.UNTRACKED;
        case ADDED:
            return State.ADDED;
        case CONFLICTING:
            return State.CONFLICTING;
        case CHANGED:
            return State.CHANGED;
        case REMOVED:
            return State.REMOVED;
        default:
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public int compareTo(Object o) {
        // Orders by the wrapped conflict UI items; an object of any other type compares as equal
        // (0).
        if (o instanceof AbstractCommitUIItem) {
            return this.conflictUIItem.compareTo(((AbstractCommitUIItem) o).conflictUIItem);
        }
        return 0;
    }

    public boolean isItemNode() {
        return getConflictUIItem().isItemNode();
    }

    public boolean hasChildren() {
        final Collection<AbstractCommitUIItem> childList = getChildren();
        if (childList != null && !childList.isEmpty()) {
            return true;
        }
        return false;
    }

    public Set<Action> getAvailableActions() {
        State s = getState();
        // Non-item nodes have no state and get the immutable empty set.
        if (s == null) {
            return Collections.EMPTY_SET;
        }
        return s.getAvailableActions();
    }

    public String getViewPath() {
        return getConflictUIItem().getViewPath();
    }

    public int getCategory() {
        return getConflictUIItem().getCategory();
    }

    public AbstractConflictUIItem getConflictUIItem() {
        return this.conflictUIItem;
    }

    public void setConflictUIItem(AbstractConflictUIItem item) {
        conflictUIItem = item;
    }

    public AbstractCommitUIItem getParentUIItem() {
        return parentUIItem;
    }

    /**
     * Does not add this item to the parent's children; callers keep both links in step.
     */
    public void setParentUIItem(AbstractCommitUIItem parentUIItem) {
        this.parentUIItem = parentUIItem;
    }

    /**
     * Getter for children.
     *
     * @return the children
     */
    public Collection<AbstractCommitUIItem> getChildren() {
        return this.children;
    }

    /**
     * Sets the children.
     *
     * @param children the children to set
     */
    public void setChildren(Collection<AbstractCommitUIItem> children) {
        this.children = children;
    }

    /**
     * Getter for state.
     * 
     * @return the state
     */
    public State getState() {
        return this.state;
    }

    /**
     * Sets the state.
     * 
     * @param state the state to set
     */
    public void setState(State state) {
        this.state = state;
    }
}
