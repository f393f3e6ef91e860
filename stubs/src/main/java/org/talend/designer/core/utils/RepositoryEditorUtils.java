// Stand-in for the host's helpers that open repository items in editors: the editor input of a job item.
package org.talend.designer.core.utils;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ui.editor.ProcessEditorInput;

public final class RepositoryEditorUtils {

    private RepositoryEditorUtils() {
    }

    /** The editor input of a job item (its job loaded when load is true); null for another kind of item. */
    public static JobEditorInput getProcessItemEditorInput(Item item, boolean load) throws PersistenceException {
        if (item instanceof ProcessItem) {
            return new ProcessEditorInput((ProcessItem) item, load, true, false);
        }
        return null;
    }
}
