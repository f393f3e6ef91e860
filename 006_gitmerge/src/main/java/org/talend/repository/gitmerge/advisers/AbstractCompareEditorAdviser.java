/*
 * Abstract adviser for compare editors on conflict UI items: subclasses build an
 * ITalendCompareEditorInput from an item, open an editor from an item or a ready input, and report
 * whether an item can be edited.
 */
package org.talend.repository.gitmerge.advisers;

import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;

public abstract class AbstractCompareEditorAdviser {

    public abstract ITalendCompareEditorInput getEditorInput(AbstractConflictUIItem conflictItem) throws Exception;

    public abstract ITalendCompareEditorInput openConflictEditor(ITalendCompareEditorInput input) throws Exception;

    public abstract ITalendCompareEditorInput openConflictEditor(AbstractConflictUIItem conflictItem) throws Exception;

    public abstract boolean canEdit(AbstractConflictUIItem item);

}
