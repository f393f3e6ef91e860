// Stand-in for the host's link between an open editor and the repository tree: an editor input of the linker's
// class stands for the item it holds.
package org.talend.core.repository.link;

import org.eclipse.ui.IEditorInput;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryEditorInput;

public abstract class AbstractRepositoryEditorInputLinker {

    protected abstract Class<? extends IRepositoryEditorInput> getRepoEditorInputClass();

    public boolean isRelation(IEditorInput editorInput) {
        return getRepoEditorInputClass().isInstance(editorInput);
    }

    /** The id of the item the editor input holds, or null when the input is not of this linker. */
    public String getItemId(IEditorInput editorInput) {
        if (!isRelation(editorInput)) {
            return null;
        }
        Item item = ((IRepositoryEditorInput) editorInput).getItem();
        return item == null || item.getProperty() == null ? null : item.getProperty().getId();
    }
}
