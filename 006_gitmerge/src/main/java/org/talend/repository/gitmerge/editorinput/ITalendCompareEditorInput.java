/*
 * Eclipse editor input tied to a single conflict UI item, with a separate identity check in
 * isSameEditorInput and a releaseResources hook for implementers.
 */
package org.talend.repository.gitmerge.editorinput;

import org.eclipse.ui.IEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;

public interface ITalendCompareEditorInput extends IEditorInput {

    @Override
    public boolean equals(Object obj);

    public boolean isSameEditorInput(Object editorInput);

    public AbstractConflictUIItem getConflictUIItem();

    public void setConflictUIItem(AbstractConflictUIItem conflictItem);

    public void releaseResources();
}
