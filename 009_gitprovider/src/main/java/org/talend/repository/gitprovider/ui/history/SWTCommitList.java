package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jgit.revplot.PlotCommitList;
import org.eclipse.jgit.revplot.PlotLane;

/**
 * The commits of the history table, laid out in lanes as the walk gives them.
 */
class SWTCommitList extends PlotCommitList<PlotLane> {
}
