// Stand-in for the host's action logger of the usage statistics: no statistics are sent, each action is counted
// and logged.
package org.talend.repository.token;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class RepositoryActionLogger {

    private static final Logger LOG = Logger.getLogger(RepositoryActionLogger.class);

    private static final Map<String, Integer> COUNTS = new HashMap<>();

    private RepositoryActionLogger() {
    }

    public static synchronized void logAction(String action) {
        int count = COUNTS.merge(action, 1, Integer::sum);
        LOG.info("Action " + action + " (" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
