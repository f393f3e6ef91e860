// Stand-in for the host's map-reduce job service (a part that edits map-reduce jobs registers it).
package org.talend.designer.core;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.IService;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.ui.editor.ProcessEditorInput;

public interface ICreateMRProcessService extends IService {

    ProcessEditorInput getMRProcessEditorInput(ProcessItem processItem, boolean load) throws PersistenceException;

    /** The editor input of the map-reduce job, of its latest version or not, read-only or not. */
    default ProcessEditorInput getMRProcessEditorInput(ProcessItem processItem, boolean load, boolean lastVersion, boolean readOnly)
            throws PersistenceException {
        return getMRProcessEditorInput(processItem, load);
    }
}
