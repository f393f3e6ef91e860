// Stand-in for the host's editor input of a job-like item: the input that holds the job model it loaded.
package org.talend.core.ui.editor;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.repository.IRepositoryEditorInput;

public abstract class JobEditorInput implements IRepositoryEditorInput {

    /** The job model the input loaded from its item. */
    public abstract IProcess2 getLoadedProcess();

    private boolean forceReadOnly;

    /** Forces the job open read-only, or not; answers the read-only state the editor should take. */
    public boolean setForceReadOnly(boolean forceReadOnly) {
        this.forceReadOnly = forceReadOnly;
        return forceReadOnly || (getLoadedProcess() != null && getLoadedProcess().isReadOnly());
    }

    public boolean isForceReadOnly() {
        return forceReadOnly;
    }
}
