/*
 * Finds the conflict on the project's .project file and marks it as a system item that keeps the
 * self version. After the integrity check it adds that item to the index again. The one remembered
 * item decides whether the before and after hooks do anything, and clearStatus forgets it.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class DotProjectConflictResolver extends AbstractSystemItemConflictResolver {

    public static final String DOT_PROJECT_FILE = ".project"; //$NON-NLS-1$

    /**
     * At most one item is held; a later match replaces an earlier one.
     */
    private AbstractConflictItem dotProjectConflictItem;

    public DotProjectConflictResolver(SystemConflictItemsManager systemConflictItemsManager) {
        super(systemConflictItemsManager);
    }

    @Override
    public void clearStatus() {
        this.dotProjectConflictItem = null;
    }

    public AbstractConflictItem getDotProjectConflictItem() {
        return dotProjectConflictItem;
    }

    public void setDotProjectConflictItem(AbstractConflictItem dotProjectConflictItem) {
        this.dotProjectConflictItem = dotProjectConflictItem;
    }

    @Override
    public void beforeCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
        // Without a claimed .project item the hook does nothing.
        if (!shouldCheckIntegrity()) {
            return;
        }
        super.beforeCheckIntegrity(progressMonitor);
    }

    @Override
    public void afterCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
        if (!shouldCheckIntegrity()) {
            return;
        }
        super.afterCheckIntegrity(progressMonitor);

        // The index is added here whatever the strategy says, unlike the conditional add in
        // isSystemItem.
        addDotProjectToIndex();
    }

    @Override
    public boolean isSystemItem(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
        if (!(conflictItem instanceof GeneralConflictItem)) {
            return false;
        }
        List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
        if (conflictFiles == null || conflictFiles.isEmpty()) {
            return false;
        }
        // Only the first conflict file of the item is examined.
        ConflictFile conflictFile = conflictFiles.get(0);
        IPath conflictPath = new Path(conflictFile.getConflictPath());
        // the conflict path may start with the project name, remove it so the path is relative to the project root
        if (this.getSystemConflictItemsManager().isConflictPathContainsProjectName()) {
            // For example, "MyProj/.project" becomes ".project".
            conflictPath = conflictPath.removeFirstSegments(1);
        }
        MergeUtils.checkCancel(monitor);
        // toPortableString uses '/' separators, so the comparison does not depend on the operating
        // system. Only a .project at the project root matches, so "sub/.project" does not.
        if (DOT_PROJECT_FILE.equals(conflictPath.toPortableString())) {
            conflictItem.setSystemItem(true);
            conflictItem.setConflictStatus(ConflictStatus.KEEP_SELF_VERSION);
            // Indexing right away depends on the strategy; the item is remembered either way.
            if (this.getSystemConflictItemsManager().getSystemConflictStrategy().shouldManageDotProject()) {
                try {
                    conflictItem.addIndex();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            setDotProjectConflictItem(conflictItem);
            return true;
        }
        return false;
    }

    /**
     * True exactly when a .project item has been claimed since the last clearStatus.
     */
    protected boolean shouldCheckIntegrity() {
        if (this.dotProjectConflictItem == null) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no .project item was claimed.
     */
    public void addDotProjectToIndex() throws Exception {
        if (this.dotProjectConflictItem != null) {
            this.dotProjectConflictItem.addIndex();
        }
    }

}
