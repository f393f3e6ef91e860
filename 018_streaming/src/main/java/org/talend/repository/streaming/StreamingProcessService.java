/*
 * Answers the designer's questions about streaming jobs: it finds the streaming root node,
 * recognises streaming items, editors and framework names, opens the streaming editor, and builds
 * component handlers and test-case editor inputs and processes. The only instance state is a
 * JobTopNodesPropertyTester, used by collectStandardProcessNode, plus a static logger. Framework
 * detection compares the value from StreamingJobUtil.getFramework with the literals "Spark
 * Streaming" and "Spark Structured Streaming", and getStormWizardIcon picks its icon from the same
 * literals. createBigdataProcess loads a test container's parent job from the repository and
 * chooses the test-case process class from that parent's component category.
 */
package org.talend.repository.streaming;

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
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;
import org.talend.repository.spark.editor.SparkStreamingComponentsHandler;
import org.talend.repository.spark.editor.StructuredStreamComponentsHandler;
import org.talend.repository.spark.editor.TestCaseSparkStreamingProcess;
import org.talend.repository.spark.editor.TestCaseStructuredStreamProcess;
import org.talend.repository.streaming.editor.StreamingProcessEditorInput;
import org.talend.repository.streaming.editor.TestCaseStreamingProcessEditorInput;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.streaming.util.StreamingInfosUtil;
import org.talend.repository.streaming.util.StreamingJobUtil;
import org.talend.repository.view.di.viewer.tester.JobTopNodesPropertyTester;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.models.JobTestContainerProcess;

public class StreamingProcessService implements IStormProcessService {

    /**
     * One tester instance is created per service and reused on every collectStandardProcessNode
     * call.
     */
    private JobTopNodesPropertyTester jobTopTester = new JobTopNodesPropertyTester();

    private static final Logger LOGGER = LoggerFactory.getLogger(StreamingProcessService.class);

    @Override
    public IRepositoryNode getRootNode(IProjectRepositoryNode projectNode) {
        if (projectNode != null) {
            // The result is null either when projectNode is null or when the project has no root
            // node for streamingProcessType; the inner null check returns the same value as
            // falling through.
            IRepositoryNode mrNode = projectNode
                    .getRootRepositoryNode(StreamingProcessRepositoryObjectType.streamingProcessType);
            if (mrNode == null) {
                return null;
            }
            return mrNode;
        }
        return null;
    }

    @Override
    public boolean collectStandardProcessNode(List<String> filteredContents, Object node) {
        // As a side effect it appends the node's class name, not the node itself, to the caller's
        // list, so filteredContents must be non-null whenever the node is standard.
        if (jobTopTester.isStandardNode(node)) {
            filteredContents.add(node.getClass().getName());
            return true;
        }
        return false;
    }

    @Override
    public boolean isStormItem(Item item) {
        // instanceof is false for null, so a null item gives false.
        if (item instanceof StormProcessItem) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isStormEditor(IEditorPart editorPart) {
        if (editorPart == null) {
            return false;
        }
        // The id matches the editor id that openStormEditor opens, so an editor opened there is
        // recognised here.
        return editorPart.getSite().getId().equals("org.talend.repository.streaming.editor"); //$NON-NLS-1$
    }

    @Override
    public IEditorPart openStormEditor(ProcessItem item) throws PersistenceException, PartInitException {
        IEditorPart editorPart = null;
        // Returns null without opening anything when there is no active window or page, as when
        // called off the UI thread.
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return editorPart;
        }
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return editorPart;
        }

        ProcessEditorInput fileEditorInput = new StreamingProcessEditorInput(item, true);
        // The editor input is opened with no repository node attached.
        fileEditorInput.setRepositoryNode(null);
        // The final true activates the editor; a failure to create it surfaces as
        // PartInitException instead of a null result.
        editorPart = activePage.openEditor(fileEditorInput, "org.talend.repository.streaming.editor", true); //$NON-NLS-1$
        return editorPart;
    }

    @Override
    public void generateSparkStreamingInfosParameter(IProcess2 process) {
        StreamingInfosUtil.generateSparkStreamingInfosParameter(process);
    }

    @Override
    public IImage getStormWizardIcon(String framework) {
        // Each framework name is compared with the constant on the left, so a null or unknown
        // framework gives null and no exception.
        if ("Storm".equals(framework)) {
            return EStreamingProcessImage.STORM_WIZ_ICON;
        } else if ("Spark Streaming".equals(framework)) {
            return EStreamingProcessImage.SPARKSTREAMING_WIZ_ICON;
        } else if ("Spark Structured Streaming".equals(framework)) {
            return EStreamingProcessImage.STRUCTURED_STREAM_WIZ_ICON;
        }

        return null;
    }

    @Override
    public IComponentsHandler getSparkStreamingComponentsHandler() {
        // Returns a new handler on every call; nothing is cached.
        return new SparkStreamingComponentsHandler();
    }

    @Override
    public IComponentsHandler getStructuredStreamComponentsHandler() {
        return new StructuredStreamComponentsHandler();
    }

    @Override
    public boolean isSparkStreaming(Item item) {
        // getFramework returns an Object, and calling equals on the literal keeps a null framework
        // a plain false.
        Object obj = StreamingJobUtil.getFramework(item);
        if ("Spark Streaming".equals(obj)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isStructuredStream(Item item) {
        Object obj = StreamingJobUtil.getFramework(item);
        if ("Spark Structured Streaming".equals(obj)) {
            return true;
        }
        return false;
    }

    @Override
    public IRepositoryEditorInput createTestCaseStormProcessEditorInput(ProcessItem processItem, boolean load,
            String originalJobID, List<INode> testNodes, Boolean lastVersion, Boolean readonly) {
        // Only test container items get an input; any other item gets null. A PersistenceException
        // is reported through ExceptionHandler and also ends in null, so callers cannot tell the
        // two cases apart.
        if (processItem instanceof TestContainerItem) {
            try {
                return new TestCaseStreamingProcessEditorInput((TestContainerItem) processItem, load, originalJobID, testNodes,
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
            // The original job id and parent version link the test case to the job it tests.
            String originalJobID = ((TestContainerItem) item).getTestContainerProcess().getOriginalJobID();
            String parentVersion = ((TestContainerItem) item).getTestContainerProcess().getParentVersion();
            // With no original job there is nothing to look up, so a generic
            // JobTestContainerProcess is returned without any category check.
            if (originalJobID == null) {
                return new JobTestContainerProcess(item.getProperty(), null);
            }
            try {
                IRepositoryViewObject parent = null;
                // If the parent version is set, that exact version is fetched (for example id J
                // with version 0.2 loads J at 0.2); otherwise the latest version of J is used.
                if (parentVersion != null) {
                    parent = ProxyRepositoryFactory.getInstance().getSpecificVersion(originalJobID, parentVersion, true);
                } else {
                    parent = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);
                }

                // Any missing link in the chain parent → property → item logs the test case label
                // and job id and returns null.
                if (parent == null || parent.getProperty() == null || parent.getProperty().getItem() == null) {
                    LOGGER.error("Test case: {} is missing job id: {}", item.getProperty().getLabel(), originalJobID);
                    return null;
                }
                Item parentItem = parent.getProperty().getItem();
                ComponentCategory catory = ComponentCategory.getComponentCategoryFromItem(parentItem);
                // The parent job's category, not the test case's own, picks the process class;
                // both streaming kinds are marked to regenerate code. Any other category breaks
                // out and falls through to the final null.
                switch (catory) {
                case CATEGORY_4_SPARKSTREAMING:
                    Process sparkProcess = new TestCaseSparkStreamingProcess(item.getProperty(), catory);
                    sparkProcess.setNeedRegenerateCode(true);
                    return sparkProcess;
                case CATEGORY_4_STRUCTUREDSTREAM:
                    Process sparkStructuredProcess = new TestCaseStructuredStreamProcess(item.getProperty(), catory);
                    sparkStructuredProcess.setNeedRegenerateCode(true);
                    return sparkStructuredProcess;
                default:
                    break;
                }

            } catch (PersistenceException e) {
                // A repository read failure is reported and the method then returns null.
                ExceptionHandler.process(e);
            }
        }

        return null;
    }
}
