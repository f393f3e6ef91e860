// Stand-in for the host's editor input of a job-like item: the input that holds the job model it loaded.
package org.talend.core.ui.editor;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.repository.IRepositoryEditorInput;

public abstract class JobEditorInput implements IRepositoryEditorInput {

    /** The job model the input loaded from its item. */
    public abstract IProcess2 getLoadedProcess();
}
