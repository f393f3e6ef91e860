// Stand-in for the host's UI exception handler: logs as the core handler does.
package org.talend.commons.ui.runtime.exception;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void process(Throwable ex) {
        org.talend.commons.exception.ExceptionHandler.process(ex);
    }
}
