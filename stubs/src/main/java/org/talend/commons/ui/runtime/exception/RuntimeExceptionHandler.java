// Stand-in for the host's handler of exceptions met while running an action: logs as the core handler does.
package org.talend.commons.ui.runtime.exception;

public final class RuntimeExceptionHandler {

    private RuntimeExceptionHandler() {
    }

    public static void process(Throwable ex) {
        org.talend.commons.exception.ExceptionHandler.process(ex);
    }
}
