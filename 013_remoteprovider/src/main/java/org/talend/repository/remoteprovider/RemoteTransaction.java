/*
 * Builds an indented log of nested operations: begin logs a message and goes one level deeper, end
 * goes back up, and addLog prefixes each line with two spaces per level.
 */
package org.talend.repository.remoteprovider;

import java.util.ArrayList;
import java.util.List;

public class RemoteTransaction {

    static final String OFFSET = "  ";

    /**
     * Nesting depth; nothing stops it from going below zero if end is called more often than
     * begin.
     */
    int level;

    String lastLog;

    final List<String> logs;

    public RemoteTransaction() {
        level = 0;
        logs = new ArrayList<String>();
    }

    /**
     * A null message still adds a level, it just writes no line.
     */
    public void begin(String message) {
        if (message != null) {
            addLog(message);
        }
        level++;
    }

    public void end() {
        level--;
    }

    /**
     * A message equal to the previous one is dropped. Example: at level 2, "Save" is stored as "
     * Save".
     */
    public void addLog(String log) {
        if (lastLog != null && lastLog.equals(log)) {
            return;
        }
        lastLog = log;

        int capacity = log.length() + level * OFFSET.length();
        // A negative level would make the capacity negative, which StringBuffer rejects, so it is
        // clamped to zero.
        capacity = capacity > 0 ? capacity : 0;
        StringBuffer buf = new StringBuffer(capacity);
        for (int i = 1; i <= level; i++) {
            buf.append(OFFSET); // $NON-NLS-1$
        }
        buf.append(log);

        logs.add(buf.toString());
    }

    public String getLogs() {
        StringBuffer buf = new StringBuffer(logs.size() * 75);
        for (String line : logs) {
            buf.append(line).append("\n"); // $NON-NLS-1$
        }
        return buf.toString();
    }

    public boolean isRunning() {
        if (level != 0) {
            return true;
        }
        return false;
    }

    /**
     * lastLog is reset so that a message repeated after clearing is logged again.
     */
    public void clearLogs() {
        logs.clear();
        lastLog = null;
    }

}
