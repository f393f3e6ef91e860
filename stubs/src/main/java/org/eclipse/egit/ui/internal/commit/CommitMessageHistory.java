// Stand-in for EGit's history of commit messages: the last ones, newest first (kept in memory).
package org.eclipse.egit.ui.internal.commit;

import java.util.LinkedList;
import java.util.List;

public final class CommitMessageHistory {

    private static final int MAX = 10;

    private static final LinkedList<String> HISTORY = new LinkedList<>();

    private CommitMessageHistory() {
    }

    public static synchronized void saveCommitHistory(String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        HISTORY.remove(message);
        HISTORY.addFirst(message);
        while (HISTORY.size() > MAX) {
            HISTORY.removeLast();
        }
    }

    public static synchronized List<String> getCommitHistory() {
        return new LinkedList<>(HISTORY);
    }
}
