/*
 * Tells the shared repository linker base class that Storm process editor inputs are the kind of
 * editor input that links repository view selections to open editors.
 */
package org.talend.repository.storm.ui.viewer.link;

import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.repository.link.AbstractRepositoryEditorInputLinker;
import org.talend.repository.storm.editor.StormProcessEditorInput;

public class StormJobRepoViewLinker extends AbstractRepositoryEditorInputLinker {

    @Override
    protected Class<? extends IRepositoryEditorInput> getRepoEditorInputClass() {
        return StormProcessEditorInput.class;
    }

}
