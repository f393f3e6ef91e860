// Stand-in for the host's common exception handler: logs the problem through log4j.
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
        LOG.log(priority, ex == null ? null : ex.getMessage(), ex);
    }

    public static void warn(String message) {
        LOG.warn(message);
    }

    public static void log(String message) {
        LOG.info(message);
    }
}
