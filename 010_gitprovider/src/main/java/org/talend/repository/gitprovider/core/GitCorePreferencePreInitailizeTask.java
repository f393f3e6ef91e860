/*
 * Runs at login to turn off EGit's automatic project sharing preference. It writes only when the
 * value reads true, which includes a missing key because of the true default, and then persists it
 * with flush. A flush failure goes to ExceptionHandler instead of failing the task.
 */
package org.talend.repository.gitprovider.core;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.login.AbstractLoginTask;

public class GitCorePreferencePreInitailizeTask extends AbstractLoginTask {

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        IEclipsePreferences p = InstanceScope.INSTANCE.getNode("org.eclipse.egit.core"); //$NON-NLS-1$
        if (p.getBoolean("core_autoShareProjects", true)) { //$NON-NLS-1$
            p.putBoolean("core_autoShareProjects", false); //$NON-NLS-1$
            try {
                p.flush();
            } catch (BackingStoreException e) {
                ExceptionHandler.process(e);
            }
        }
    }
}
