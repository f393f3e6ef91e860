// Stand-in for the host's exception handler: writes the problem to the standard error (messages go to log4j).
package org.talend.commons.exception;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public final class ExceptionHandler {

    private static final Logger LOG = Logger.getLogger(ExceptionHandler.class);

    private ExceptionHandler() {
    }

    public static void process(Throwable ex) {
        CommonExceptionHandler.process(ex);
    }

    public static void process(Throwable ex, Priority priority) {
        CommonExceptionHandler.process(ex, priority);
    }

    public static void log(String message) {
        LOG.info(message);
    }

    public static void logDebug(String message) {
        LOG.debug(message);
    }
}
