/*
 * A background job that grows an SWTCommitList from the walk in steps of BATCH_SIZE, driven by
 * load hints the page sets: a row number or a commit to reach. Each run reads what the hints ask
 * for, then hands the whole list, also as an array, to the page with a commit to select and
 * whether reading failed. run and the hint setters are synchronized on the job, so a hint set
 * during a run takes effect on the next run. release closes the walk, and later runs then cancel
 * at once.
 */
package org.talend.repository.gitprovider.ui.history;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.widgets.Control;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Reads the commits of the history walk in batches, up to the row (or the commit) the table asks for, and hands
 * each batch read to the history page.
 */
class GenerateHistoryJobOld extends Job {

    /** How many commits are read beyond the row asked for. */
    static final int BATCH_SIZE = 256;

    private final ProcessGitHistoryComposite page;

    private final Control graph;

    private final ResourceManager resources;

    private final SWTCommitList allCommits = new SWTCommitList();

    /**
     * Made on the walk once, in the constructor, and passed to the page with every list handed
     * over.
     */
    private final RevFlag highlightFlag;

    private RevWalk walk;

    /**
     * The row the table wants; with BATCH_SIZE added it sets how many commits a run reads up to.
     */
    private int itemToLoad = 1;

    private RevCommit commitToLoad;

    private RevCommit commitToSelect;

    /**
     * Set once the walk yields fewer commits than asked for; from then on no more are read.
     */
    private boolean complete;

    GenerateHistoryJobOld(ProcessGitHistoryComposite page, Control graph, RevWalk walk, ResourceManager resources) {
        super("Reading the git history"); //$NON-NLS-1$
        this.page = page;
        this.graph = graph;
        this.walk = walk;
        this.resources = resources;
        this.highlightFlag = walk.newFlag("highlight"); //$NON-NLS-1$
        allCommits.source(walk);
    }

    @Override
    protected synchronized IStatus run(IProgressMonitor monitor) {
        if (walk == null || graph.isDisposed()) {
            return Status.CANCEL_STATUS;
        }
        boolean incomplete = false;
        try {
            int before = allCommits.size();
            if (commitToLoad != null) {
                // Reads batch after batch until the commit appears, the walk ends or the job is
                // cancelled; the commit is then marked for selection even if it was never found.
                while (!complete && !monitor.isCanceled() && !allCommits.contains(commitToLoad)) {
                    fill(allCommits.size() + BATCH_SIZE);
                }
                commitToSelect = commitToLoad;
                commitToLoad = null;
            } else if (!complete && allCommits.size() < itemToLoad + BATCH_SIZE) {
                fill(itemToLoad + BATCH_SIZE);
            }
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            // Nothing new was read and there is nothing to select, so the page keeps the list it
            // already shows. A first run that reads nothing still goes on, so the page sees an
            // empty history.
            if (before == allCommits.size() && before > 0 && commitToSelect == null) {
                return Status.OK_STATUS;
            }
        } catch (IOException e) {
            // After a read error the page still gets what was read, flagged as incomplete, once
            // the warning is set.
            ExceptionHandler.process(e);
            incomplete = true;
            page.setWarningTextInUIThread(this);
        }
        SWTCommit[] asArray = allCommits.toArray(new SWTCommit[allCommits.size()]);
        page.showCommitList(this, allCommits, asArray, commitToSelect, incomplete, highlightFlag);
        // Cleared after the hand-over, so the next run does not select the same commit again.
        commitToSelect = null;
        return Status.OK_STATUS;
    }

    private void fill(int count) throws IOException {
        int before = allCommits.size();
        allCommits.fillTo(count);
        // fillTo adding nothing, or stopping short of count, means the walk ran out.
        if (allCommits.size() == before || allCommits.size() < count) {
            complete = true;
        }
    }

    /** The row past which the table needs more commits read. */
    synchronized int loadMoreItemsThreshold() {
        // Example: with 512 commits read the threshold is 448, a quarter batch before the end;
        // once complete it is never reached.
        return complete ? Integer.MAX_VALUE : allCommits.size() - BATCH_SIZE / 4;
    }

    synchronized void setLoadHint(int item) {
        // Rows below 1 are raised to 1.
        itemToLoad = Math.max(item, 1);
    }

    synchronized void setLoadHint(RevCommit commit) {
        commitToLoad = commit;
    }

    boolean isComplete() {
        return complete;
    }

    ResourceManager getResources() {
        return resources;
    }

    /** Frees the walk; the job reads nothing more. */
    void release() {
        if (walk != null) {
            walk.close();
            // Set to null so a later run returns CANCEL_STATUS instead of using a closed walk.
            walk = null;
        }
    }
}
