package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * ProgressMonitorAdapter which forwards every call to the wrapped progress monitor, if one is set.
 *
 */
public class ProgressMonitorAdapter implements IProgressMonitor {

    /**
     * May be null or replaced at any time; every method checks it on each call.
     */
    private IProgressMonitor pm;

    /**
     * Sets the progress monitor which will do the real work.
     *
     * @param pm progress monitor
     */
    public void setProgressMonitor(IProgressMonitor pm) {
        this.pm = pm;
    }

    /**
     * Gets the progress monitor which is doing the real work.
     *
     * @return IProgressMonitor
     */
    public IProgressMonitor getProgressMonitor() {
        return this.pm;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        if (pm != null) {
            pm.beginTask(name, totalWork);
        }
    }

    @Override
    public void done() {
        if (pm != null) {
            pm.done();
        }
    }

    @Override
    public void internalWorked(double work) {
        if (pm != null) {
            pm.internalWorked(work);
        }
    }

    @Override
    public boolean isCanceled() {
        if (pm != null) {
            return pm.isCanceled();
        } else {
            return false;
        }
    }

    @Override
    public void setCanceled(boolean value) {
        if (pm != null) {
            pm.setCanceled(value);
        }
    }

    @Override
    public void setTaskName(String name) {
        if (pm != null) {
            pm.setTaskName(name);
        }
    }

    @Override
    public void subTask(String name) {
        if (pm != null) {
            pm.subTask(name);
        }
    }

    @Override
    public void worked(int work) {
        if (pm != null) {
            pm.worked(work);
        }
    }

}
