// Stand-in for the host's editor input of a job-like item: the input that holds the job model it loaded. Two inputs of
// the same kind on the same item (its id and version) are equal, so the page finds the editor open on a job again.
package org.talend.core.ui.editor;

import java.util.Objects;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.ui.editor.RepositoryEditorInput;

public abstract class JobEditorInput extends RepositoryEditorInput {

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

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass() || getItem() == null || ((JobEditorInput) obj).getItem() == null) {
            return false;
        }
        Property mine = getItem().getProperty();
        Property theirs = ((JobEditorInput) obj).getItem().getProperty();
        return Objects.equals(mine.getId(), theirs.getId()) && Objects.equals(mine.getVersion(), theirs.getVersion());
    }

    @Override
    public int hashCode() {
        return getItem() == null ? 0 : Objects.hash(getItem().getProperty().getId(), getItem().getProperty().getVersion());
    }
}
