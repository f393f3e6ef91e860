/*
 * Collects Git-merge conflict items for process-type repository objects and later adds the merged
 * ones to the index. isSystemItem keeps each matching Talend conflict item in a shared list but
 * returns true only to flag the match; it does not mark the item. checkIntegrity then indexes only
 * listed items whose merge finished with an existing, non-system, undeleted self version.
 * clearStatus empties the list. A JVM system property read once in the constructor can switch the
 * whole behaviour off.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

public class ProcessPomConflictItemResolver extends AbstractSystemItemConflictResolver {

    /**
     * Filled by isSystemItem and emptied by clearStatus; checkIntegrity acts only on items found
     * here. The synchronized wrapper serializes each add, contains and clear call.
     */
    private List<AbstractConflictItem> targetConflictItems;

    /**
     * Only conflict items whose repository object type is in this list are accepted by
     * isSystemItem.
     */
    private List<ERepositoryObjectType> typesSupportPom = ERepositoryObjectType.getAllTypesOfProcess2();

    private boolean resolveProcessPoms;

    public ProcessPomConflictItemResolver(SystemConflictItemsManager systemConflictItemsManager) {
        super(systemConflictItemsManager);

        targetConflictItems = Collections.synchronizedList(MergeUtils.createResizeList(AbstractConflictItem.class));

        String property = "talend.studio.git.autoMerge.resolveProcessPoms";
        // Defaults to true when the property is unset. Boolean.valueOf gives true only for "true"
        // in any letter case, so "false" or any other value disables the resolver.
        resolveProcessPoms = Boolean.valueOf(System.getProperty(property, Boolean.TRUE.toString()));
    }

    @Override
    public boolean isSystemItem(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
        if (!resolveProcessPoms) {
            return false;
        }
        if (!(conflictItem instanceof TalendConflictItem)) {
            return false;
        }

        if (!typesSupportPom.contains(conflictItem.getRepositoryObjectType())) {
            return false;
        }

        // Returning true here claims the item, and recording it lets checkIntegrity recognise it
        // later by list membership.
        targetConflictItems.add(conflictItem);

        return true;
    }

    @Override
    public void checkIntegrity(AbstractConflictItem item, IProgressMonitor progressMonitor) throws Exception {
        super.checkIntegrity(item, progressMonitor);

        // The strategy can veto pom handling even for items already collected.
        if (!getSystemConflictItemsManager().getSystemConflictStrategy().shouldManageProcessPom()) {
            return;
        }

        if (!targetConflictItems.contains(item)) {
            return;
        }

        ConflictStatus conflictStatus = item.getConflictStatus();
        // Only items whose conflict is already resolved as MERGED are indexed; pending or other
        // states are left alone.
        if (!ConflictStatus.MERGED.equals(conflictStatus)) {
            return;
        }

        if (!item.getConflictType().hasSelfVersion()) { // no self
            return;
        }

        TalendConflictItem ti = (TalendConflictItem) item;

        ImportItem selfVersionImportItem = ti.getImportItemSelfVersion();
        // A self version that is itself a system item is skipped. A missing import item does not
        // stop indexing.
        if (selfVersionImportItem != null && selfVersionImportItem.isSystemItem()) {
            return;
        }

        if (ti.getSelfVersionItem().getState().isDeleted()) {
            return;
        }

        // record to index.
        item.addIndex();
    }

    @Override
    public void clearStatus() {
        targetConflictItems.clear();
    }

}
