// Stand-in for EGit's labels: the short text of a branch's tracking status (commits ahead and behind its upstream).
package org.eclipse.egit.ui.internal;

import org.eclipse.jgit.lib.BranchTrackingStatus;

public final class GitLabels {

    private GitLabels() {
    }

    /** "↑2 ↓1" for two commits ahead and one behind; "" when in step. */
    public static String formatBranchTrackingStatus(BranchTrackingStatus status) {
        StringBuilder sb = new StringBuilder();
        if (status.getAheadCount() > 0) {
            sb.append('\u2191').append(status.getAheadCount());
        }
        if (status.getBehindCount() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append('\u2193').append(status.getBehindCount());
        }
        return sb.toString();
    }
}
