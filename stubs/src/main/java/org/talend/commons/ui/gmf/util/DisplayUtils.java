// Stand-in for the host's display helper: the SWT display and the shell that dialogs open on.
package org.talend.commons.ui.gmf.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DisplayUtils {

    public static Display getDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    /** The active shell, else the first open shell, else null (dialogs then open without parent). */
    public static Shell getDefaultShell() {
        Display display = getDisplay();
        Shell[] result = new Shell[1];
        display.syncExec(() -> {
            result[0] = display.getActiveShell();
            if (result[0] == null && display.getShells().length > 0) {
                result[0] = display.getShells()[0];
            }
        });
        return result[0];
    }

    /** Runs the runnable on a new thread of its own that drives a display, and waits for it. */
    public static void syncExecInNewUIThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(() -> {
            Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
            try {
                runnable.run();
            } finally {
                display.dispose();
            }
        }, "UI thread"); //$NON-NLS-1$
        thread.start();
        thread.join();
    }

    /** The default shell; a new shell when there is none and create is true. */
    public static Shell getDefaultShell(boolean create) {
        Shell shell = getDefaultShell();
        if (shell == null && create) {
            Shell[] created = new Shell[1];
            getDisplay().syncExec(() -> created[0] = new Shell(getDisplay()));
            shell = created[0];
        }
        return shell;
    }

    /** The active window of the workbench, or null when no workbench runs. */
    public static org.eclipse.ui.IWorkbenchWindow getActiveWorkbenchWindow() {
        return org.eclipse.ui.PlatformUI.isWorkbenchRunning() ? org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                : null;
    }
}
