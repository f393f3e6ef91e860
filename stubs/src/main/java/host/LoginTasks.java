// Stand-in for the host's login tasks: every task registered on org.talend.core.login_task (element task, attribute
// class; an org.talend.login.AbstractLoginTask) runs, in the order of the registry, each time a project is logged on.
package host;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.talend.commons.exception.ExceptionHandler;

public final class LoginTasks {

    public static final String POINT = "org.talend.core.login_task"; //$NON-NLS-1$

    private LoginTasks() {
    }

    /** Runs every registered task; one that fails is reported and the logon goes on. */
    public static void run(IProgressMonitor monitor) {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(POINT)) {
            try {
                ((IRunnableWithProgress) e.createExecutableExtension("class")).run(monitor); //$NON-NLS-1$
            } catch (Exception ex) {
                ExceptionHandler.process(ex);
            }
        }
    }
}
