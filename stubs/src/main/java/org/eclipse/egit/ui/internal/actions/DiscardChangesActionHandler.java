// Stand-in for EGit's "discard changes" command handler: the base of handlers that put resources back to a
// revision; it finds the shell of the event.
package org.eclipse.egit.ui.internal.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;

public abstract class DiscardChangesActionHandler extends AbstractHandler {

    /** The active shell of the event's context, else the active shell of the display. */
    protected Shell getShell(ExecutionEvent event) {
        if (event != null && event.getApplicationContext() instanceof IEvaluationContext) {
            Object shell = ((IEvaluationContext) event.getApplicationContext()).getVariable(ISources.ACTIVE_SHELL_NAME);
            if (shell instanceof Shell) {
                return (Shell) shell;
            }
        }
        return Display.getDefault().getActiveShell();
    }
}
