// Stand-in for the host designer's service that builds the models, editor inputs and edit action of streaming
// jobs (a part registers it).
package org.talend.designer.core;

import org.eclipse.jface.action.IAction;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.IService;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.model.RepositoryNode;

public interface ICreateStormProcessService extends IService {

    Process createSparkProcess(Property property);

    Process createSparkStreamProcess(Property property);

    Process createSparkStructuredStreamProcess(Property property);

    ProcessEditorInput getStromProcessEditorInput(ProcessItem processItem, boolean load) throws PersistenceException;

    ProcessEditorInput getStromProcessEditorInput(ProcessItem processItem, boolean load, boolean lastVersion, boolean readOnly)
            throws PersistenceException;

    IAction getEditProcessAction(RepositoryNode node);
}
