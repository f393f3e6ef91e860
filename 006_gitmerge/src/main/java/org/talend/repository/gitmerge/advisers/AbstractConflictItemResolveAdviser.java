package org.talend.repository.gitmerge.advisers;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;

/**
 * Adviser that turns raw conflict files into conflict items, and those items into UI items. The
 * list returned by convertConflictItems has the element type that convertConflictUIItems takes.
 */
public abstract class AbstractConflictItemResolveAdviser {

    /**
     * Convert the a list of conflict file to conflict item
     */
    public abstract List<AbstractConflictItem> convertConflictItems(IProgressMonitor monitor,
            List<ConflictFile> conflictFiles, AbstractProjectConflictManager conflictManager) throws Exception;

    /**
     * Convert the a list of conflict item(contains remote item and local item, or void object of them) to conflict
     * UIitem
     */
    public abstract List<AbstractConflictUIItem> convertConflictUIItems(IProgressMonitor monitor, String remoteBranch, List<AbstractConflictItem> items, AbstractProjectConflictManager conflictManager)
            throws Exception;

    /**
     * run this action after conflict be resolve
     */
    public abstract void afterConflictResolved(AbstractConflictItem conflictUIItem) throws Exception;

    public abstract boolean canCompare(AbstractConflictUIItem uiItem);

    public abstract ITalendCompareEditorInput openConflictEditor(AbstractConflictUIItem uiItem) throws Exception;

    /**
     * Builds a conflict key from a repository path and object type; the format is left to each
     * implementation.
     */
    public abstract String getConflictKey(String repositoryPath, ERepositoryObjectType objectType);

    /**
     * Builds a key from a relative path and project label; the uniqueness rule is left to each
     * implementation.
     */
    public abstract String generateUniqueOriginalKey(String relativePath, String projectLabel);

}
