/*
 * Collects conflicts whose self-version import item is flagged as a system item. It marks each one
 * as a system item and, if the strategy manages built-in items, marks it resolved as keeping the
 * others' version. Before the integrity check, every collected item takes their version and is
 * added to the index. clearStatus empties the collection between passes.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.items.ConflictItemWithImportItem;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

public class BuildInConflictItemResolver extends AbstractSystemItemConflictResolver {

    /**
     * Items claimed by isSystemItem, kept in claim order until clearStatus; the synchronized
     * wrapper guards each add and clear.
     */
    protected List<AbstractConflictItem> buildinConflictItems = Collections.synchronizedList(new LinkedList<AbstractConflictItem>());

    public BuildInConflictItemResolver(SystemConflictItemsManager systemConflictItemsManager) {
        super(systemConflictItemsManager);
    }

    @Override
    public void clearStatus() {
        this.buildinConflictItems.clear();
    }

    @Override
    public boolean isSystemItem(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
        if (!(conflictItem instanceof ConflictItemWithImportItem)) {
            return false;
        }
        ConflictItemWithImportItem conflictItemWithImportItem = (ConflictItemWithImportItem) conflictItem;
        ImportItem selfVersionImportItem = conflictItemWithImportItem.getImportItemSelfVersion();
        if (selfVersionImportItem == null) {
            return false;
        }
        // The item is recorded even when the strategy does not manage built-in items, so
        // beforeCheckIntegrity still applies their version to it.
        if (selfVersionImportItem.isSystemItem()) {
            this.buildinConflictItems.add(conflictItem);
            conflictItem.setSystemItem(true);
            if (this.getSystemConflictItemsManager().getSystemConflictStrategy().shouldManageBuiltinItem()) {
                // If marking the item resolved fails, the error is reported and the item is still
                // claimed.
                try {
                    conflictItem.markAsResolved(ConflictStatus.KEEP_OTHERS_VERSION);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void beforeCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
        // With nothing collected the hook returns before doing any work.
        if (this.buildinConflictItems.isEmpty()) {
            return;
        }
        super.beforeCheckIntegrity(progressMonitor);

        Iterator<AbstractConflictItem> conflictItemIter = this.buildinConflictItems.iterator();
        while (conflictItemIter.hasNext()) {
            // The cancel check runs before each item, so a cancel stops between items. Items
            // already processed keep their version and index entry.
            checkCancel(progressMonitor);
            AbstractConflictItem conflictItem = conflictItemIter.next();
            conflictItem.acceptTheirs(progressMonitor);
            conflictItem.addIndex();
        }
    }

}
