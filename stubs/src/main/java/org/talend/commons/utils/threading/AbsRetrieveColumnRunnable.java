// Stand-in for the host's background retrieval of the columns of one table of a wizard: a runnable that can be
// cancelled and then updates the wizard on the UI thread.
package org.talend.commons.utils.threading;

public abstract class AbsRetrieveColumnRunnable implements Runnable {

    private volatile boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /** Shows the result of the retrieval; runs on the UI thread. */
    public abstract void updateUIInThreadIfThread();
}
