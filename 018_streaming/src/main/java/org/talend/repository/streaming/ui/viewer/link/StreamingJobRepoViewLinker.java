/*
 * Ties streaming jobs to the repository view linker by naming StreamingProcessEditorInput as the
 * editor input class this linker handles.
 */
package org.talend.repository.streaming.ui.viewer.link;

import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.repository.link.AbstractRepositoryEditorInputLinker;
import org.talend.repository.streaming.editor.StreamingProcessEditorInput;

public class StreamingJobRepoViewLinker extends AbstractRepositoryEditorInputLinker {

    protected Class<? extends IRepositoryEditorInput> getRepoEditorInputClass() {
        return StreamingProcessEditorInput.class;
    }
}
