package org.talend.repository.dsrest.ui.dnd;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/*
 * Tracks SWT shell activation events in order to identify the currently active shell.
 */
class ShellActivationTracker implements Listener {
    private Shell activeShell;

    /*
     * Register this listener as a display filter
     */
    ShellActivationTracker(Display display) {
        // Seeded with the current active shell so a shell is available before any Activate event
        // arrives.
        this.activeShell = display.getActiveShell();
        // As a display filter it sees Activate events for every widget before their own listeners.
        display.addFilter(SWT.Activate, this);
    }

    @Override
    public void handleEvent(Event event) {
        // Activate also fires for ordinary controls. Only shells are recorded.
        if (event.widget instanceof Shell) {
            this.activeShell = (Shell) event.widget;
        }
    }

    /*
     * Falls back to the display's active shell when no live shell has been tracked
     */
    public Shell getActiveShell() {
        if (this.activeShell != null && !this.activeShell.isDisposed())
            return activeShell;

        Display display = Display.getDefault();
        return display.getActiveShell();
    }
}
