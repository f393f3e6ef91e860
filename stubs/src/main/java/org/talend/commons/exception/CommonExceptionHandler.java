// Stand-in for the host's common exception handler: writes the problem to the standard error.
package org.talend.commons.exception;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public final class CommonExceptionHandler {

    private static final Logger LOG = Logger.getLogger(CommonExceptionHandler.class);

    private CommonExceptionHandler() {
    }

    public static void process(Throwable ex) {
        process(ex, ex instanceof WarningException ? Level.WARN : Level.ERROR);
    }

    public static void process(Throwable ex, Priority priority) {
        // This stub prints to standard error; the host handler logs through log4j at that
        // priority.
        System.err.println(priority + ": " + (ex == null ? null : ex.getMessage())); //$NON-NLS-1$
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    public static void warn(String message) {
        LOG.warn(message);
    }

    public static void log(String message) {
        LOG.info(message);
    }
}
