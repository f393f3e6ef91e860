/*
 * Base class for resolvers that pick out system-level conflict items and handle them around an
 * integrity check. A subclass claims items in isSystemItem and keeps them until clearStatus. It
 * acts on them in the before, per-item and after hooks, which do nothing here. checkCancel lets
 * long steps stop early. The shared SystemConflictItemsManager supplies the strategy and project
 * data the subclasses consult.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;

public abstract class AbstractSystemItemConflictResolver {

    protected SystemConflictItemsManager systemConflictItemsManager;

    public AbstractSystemItemConflictResolver(SystemConflictItemsManager systemConflictItemsManager) {
        this.systemConflictItemsManager = systemConflictItemsManager;
    }

    /**
     * Drops whatever items the subclass collected, so a later pass starts empty.
     */
    public abstract void clearStatus();

    protected SystemConflictItemsManager getSystemConflictItemsManager() {
        return this.systemConflictItemsManager;
    }

    public void setSystemConflictItemsManager(SystemConflictItemsManager systemConflictItemsManager) {
        this.systemConflictItemsManager = systemConflictItemsManager;
    }

    public void beforeCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
    }

    public void checkIntegrity(final AbstractConflictItem conflictItem, final IProgressMonitor progressMonitor)
            throws Exception {
    }

    public void afterCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
    }

    public void onInterruptCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
    }

    /**
     * By default no item is claimed.
     */
    public boolean isSystemItem(final IProgressMonitor monitor, final AbstractConflictItem conflictItem) throws Exception {
        return false;
    }

    public void checkCancel(IProgressMonitor progressMonitor) throws Exception {
        // With a null monitor only the thread's interrupt flag is checked. Either condition aborts
        // through MergeCancelException rather than returning a flag.
        if ((progressMonitor != null && progressMonitor.isCanceled()) || Thread.currentThread().isInterrupted()) {
            throw new MergeCancelException(Messages.getString("AbstractSystemItemConflictResolver.checkCancel.cancelled")); //$NON-NLS-1$
        }
    }

}
