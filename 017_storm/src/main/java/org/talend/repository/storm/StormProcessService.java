/*
 * Serves Storm and Spark streaming jobs to the shared repository and editor code. It finds the
 * Storm root node in a project tree, recognizes Storm items and editors, and opens the Storm
 * editor. It also picks wizard icons and framework checks by fixed framework labels, hands out
 * streaming component handlers, and builds test-case editor inputs and processes. The only
 * instance state is a JobTopNodesPropertyTester used when collecting standard nodes, plus a static
 * logger for missing parent jobs. The test-case methods act only on TestContainerItem and return
 * null for any other item.
 */
package org.talend.repository.storm;

import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponentsHandler;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IStormProcessService;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;
import org.talend.repository.spark.editor.SparkStreamingComponentsHandler;
import org.talend.repository.spark.editor.StructuredStreamComponentsHandler;
import org.talend.repository.spark.editor.TestCaseSparkStreamingProcess;
import org.talend.repository.storm.editor.StormProcessEditorInput;
import org.talend.repository.storm.editor.TestCaseStormProcessEditorInput;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.ui.ESTORMProcessImage;
import org.talend.repository.storm.util.StormInfosUtil;
import org.talend.repository.storm.util.StormJobUtil;
import org.talend.repository.view.di.viewer.tester.JobTopNodesPropertyTester;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.models.JobTestContainerProcess;

public class StormProcessService implements IStormProcessService {

    /**
     * Created once per service instance and reused by collectStandardProcessNode.
     */
    private JobTopNodesPropertyTester jobTopTester = new JobTopNodesPropertyTester();

    private static final Logger LOGGER = LoggerFactory.getLogger(StormProcessService.class);

    /**
     * Returns the project's root node for the Storm process repository type, or null when the
     * project node is null or has no such root.
     */
    public IRepositoryNode getRootNode(IProjectRepositoryNode projectNode) {
        if (projectNode != null) {
            IRepositoryNode rootNode = projectNode.getRootRepositoryNode(StormProcessRepositoryObjectType.stormProcessType);
            if (rootNode != null) {
                return rootNode;
            }
        }
        return null;
    }

    @Override
    public boolean collectStandardProcessNode(List<String> filteredContents, Object node) {
        if (jobTopTester.isStandardNode(node)) {
            filteredContents.add(node.getClass().getName());
            return true;
        }
        return false;
    }

    public boolean isStormItem(Item item) {
        if (item instanceof StormProcessItem) {
            return true;
        }
        return false;
    }

    /**
     * Compares the editor site's id with the same Storm editor id that openStormEditor uses; a
     * null part yields false.
     */
    public boolean isStormEditor(IEditorPart editorPart) {
        if (editorPart == null) {
            return false;
        }
        return editorPart.getSite().getId().equals("org.talend.repository.storm.editor"); //$NON-NLS-1$
    }

    /**
     * Returns null without opening anything when there is no active workbench window or no active
     * page; otherwise it opens and activates the Storm editor.
     */
    public IEditorPart openStormEditor(ProcessItem item) throws PersistenceException, PartInitException {
        IEditorPart editorPart = null;
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return editorPart;
        }
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return editorPart;
        }
        // The input is created with load set to true, and its repository node is set to null
        // before the editor opens.
        ProcessEditorInput fileEditorInput = new StormProcessEditorInput(item, true);
        fileEditorInput.setRepositoryNode(null);
        editorPart = activePage.openEditor(fileEditorInput, "org.talend.repository.storm.editor", true); //$NON-NLS-1$
        return editorPart;
    }

    @Override
    public void generateSparkStreamingInfosParameter(IProcess2 process) {
        StormInfosUtil.generateSparkStreamingInfosParameter(process);
    }

    @Override
    public IImage getStormWizardIcon(String framework) {
        // Only the exact labels "Storm" and "Spark Streaming" have icons; any other value,
        // including null, returns null.
        if ("Storm".equals(framework)) { //$NON-NLS-1$
            return ESTORMProcessImage.STORM_WIZ_ICON;
        }
        if ("Spark Streaming".equals(framework)) { //$NON-NLS-1$
            return ESTORMProcessImage.SPARKSTREAMING_WIZ_ICON;
        }
        return null;
    }

    @Override
    public IComponentsHandler getSparkStreamingComponentsHandler() {
        // A new handler instance is returned on each call.
        return new SparkStreamingComponentsHandler();
    }

    @Override
    public IComponentsHandler getStructuredStreamComponentsHandler() {
        return new StructuredStreamComponentsHandler();
    }

    @Override
    public boolean isStructuredStream(Item item) {
        // The literal sits on the left of equals, so a null framework gives false.
        return "Spark Structured Streaming".equals(StormJobUtil.getFramework(item)); //$NON-NLS-1$
    }

    @Override
    public boolean isSparkStreaming(Item item) {
        // The framework is held as an Object here; equals on the literal returns false for null or
        // for any value that is not this string.
        Object obj = StormJobUtil.getFramework(item);
        if ("Spark Streaming".equals(obj)) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    @Override
    public IRepositoryEditorInput createTestCaseStormProcessEditorInput(ProcessItem processItem, boolean load,
            String originalJobID, List<INode> testNodes, Boolean lastVersion, Boolean readonly) {
        // Only TestContainerItem gets a test-case editor input. A PersistenceException during
        // construction goes to ExceptionHandler and becomes null, and any other item also yields
        // null.
        if (processItem instanceof TestContainerItem) {
            try {
                return new TestCaseStormProcessEditorInput((TestContainerItem) processItem, load, originalJobID, testNodes,
                        lastVersion, readonly);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                return null;
            }
        }
        return null;
    }

    @Override
    public IProcess2 createBigdataProcess(Item item) {
        if (item instanceof TestContainerItem) {
            String originalJobID = ((TestContainerItem) item).getTestContainerProcess().getOriginalJobID();
            String parentVersion = ((TestContainerItem) item).getTestContainerProcess().getParentVersion();
            if (originalJobID != null) {
                try {
                    IRepositoryViewObject parent = null;
                    // A recorded parentVersion selects that exact version of the parent; otherwise
                    // the latest version is used.
                    if (parentVersion != null) {
                        parent = ProxyRepositoryFactory.getInstance().getSpecificVersion(originalJobID, parentVersion, true);
                    } else {
                        parent = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);
                    }
                    // If the parent, its property or its item is missing, the parent job cannot be
                    // used, so the test case label and job id are logged and null is returned.
                    if (parent == null || parent.getProperty() == null || parent.getProperty().getItem() == null) {
                        LOGGER.error("Test case: {} is missing job id: {}", item.getProperty().getLabel(), originalJobID);
                        return null;
                    }
                    Item parentItem = parent.getProperty().getItem();
                    // The category comes from the parent job's item, not the test case's, so the
                    // test case follows its parent's framework.
                    ComponentCategory catory = ComponentCategory.getComponentCategoryFromItem(parentItem);
                    switch (catory) {
                    case CATEGORY_4_SPARKSTREAMING:
                        // The process is built from the test case's own property but carries the
                        // parent's category.
                        TestCaseSparkStreamingProcess sparkProcess = new TestCaseSparkStreamingProcess(item.getProperty(),
                                catory);
                        //always need regenerate code
                        sparkProcess.setNeedRegenerateCode(true);
                        return sparkProcess;
                    // Parents in any category other than Spark Streaming get no process here.
                    default:
                        return null;
                    }
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                    return null;
                }
            } else {
                // With no original job id, a generic test container process is built, with null as
                // its second argument.
                return new JobTestContainerProcess(item.getProperty(), null);
            }
        }
        return null;
    }
}
