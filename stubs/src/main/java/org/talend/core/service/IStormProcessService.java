// Stand-in for the host's service of the streaming job type (a part registers it): its repository root, editor,
// palettes and test-case models.
package org.talend.core.service;

import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.IService;
import org.talend.core.model.components.IComponentsHandler;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;

public interface IStormProcessService extends IService {

    IRepositoryNode getRootNode(IProjectRepositoryNode projectNode);

    boolean collectStandardProcessNode(List<String> filteredContents, Object node);

    boolean isStormItem(Item item);

    boolean isStormEditor(IEditorPart editorPart);

    IEditorPart openStormEditor(ProcessItem item) throws PersistenceException, PartInitException;

    void generateSparkStreamingInfosParameter(IProcess2 process);

    IImage getStormWizardIcon(String framework);

    IComponentsHandler getSparkStreamingComponentsHandler();

    IComponentsHandler getStructuredStreamComponentsHandler();

    boolean isSparkStreaming(Item item);

    boolean isStructuredStream(Item item);

    IRepositoryEditorInput createTestCaseStormProcessEditorInput(ProcessItem processItem, boolean load, String originalJobID,
            List<INode> testNodes, Boolean lastVersion, Boolean readonly);

    IProcess2 createBigdataProcess(Item item);
}
