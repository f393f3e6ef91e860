// Stand-in for EGit's decoratable resource: the git state of an element shown in a view, read by the decorator.
package org.eclipse.egit.ui.internal.decorators;

public interface IDecoratableResource {

    /** The staging state of a file. */
    enum StagingState {
        NOT_STAGED, ADDED, REMOVED, MODIFIED
    }

    String getName();

    boolean isTracked();

    /** Changed in the work tree and not staged. */
    boolean isDirty();

    boolean hasConflicts();

    StagingState getStagingState();
}
