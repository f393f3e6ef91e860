package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revplot.PlotCommit;
import org.eclipse.jgit.revplot.PlotLane;

/**
 * A commit of the history table, as the walk of the history creates it.
 */
public class SWTCommit extends PlotCommit<PlotLane> {

    private final SWTWalk walk;

    SWTCommit(AnyObjectId id, SWTWalk walk) {
        super(id);
        this.walk = walk;
    }

    /** The walk that created the commit. */
    SWTWalk getWalk() {
        return walk;
    }
}
