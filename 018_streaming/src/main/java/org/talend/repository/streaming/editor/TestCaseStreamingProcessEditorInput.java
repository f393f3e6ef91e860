/*
 * Editor input for a test container that wraps a streaming job. It keeps the original job ID and
 * the test nodes, and pushes them onto the loaded process when that process is a test container.
 * Saving serializes the loaded process inside a repository work unit. The original job ID and
 * parent version are carried over onto the newly serialized TestContainer, and then the item is
 * stored and its relationships are refreshed. The process model comes from the registered storm
 * process service when that service can supply one. Otherwise a JobTestContainerProcess is used.
 */
package org.talend.repository.streaming.editor;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.service.IStormProcessService;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.models.JobTestContainerProcess;

public class TestCaseStreamingProcessEditorInput extends StreamingProcessEditorInput{
	
    /**
     * Original job ID passed at construction; it is stored here and also copied onto the loaded
     * test-container process.
     */
    private String originalJobID;

    private List<INode> testNodes;
    
	public TestCaseStreamingProcessEditorInput(TestContainerItem processItem, boolean load,
			String originalJobID, List<INode> testNodes, Boolean lastVersion,
			Boolean readonly) throws PersistenceException {
		super(processItem, load, lastVersion, readonly);
        // Runs only after the parent constructor has finished, so it acts on whatever process the
        // parent left loaded.
        init(originalJobID, testNodes);
	}
	
    private void init(String originalJobID, List<INode> testNodes) {
        this.originalJobID = originalJobID;
        this.testNodes = testNodes;
        // If the loaded process is not an AbstractTestContainer, including when it is null, only
        // the two fields are stored.
        if (getLoadedProcess() instanceof AbstractTestContainer) {
            ((AbstractTestContainer) getLoadedProcess()).setOriginalJobID(originalJobID);
            ((AbstractTestContainer) getLoadedProcess()).setTestNodes(testNodes);
        }
    }
	
	@Override
    public boolean saveProcess(final IProgressMonitor monitor, IPath path, final boolean avoidSaveRelations) {
        try {
            if (monitor != null) {
                // The 100 units are reported as 40 after serializing, 50 after the work unit, then
                // 10, so a full save reaches 100.
                monitor.beginTask("save process", 100); //$NON-NLS-1$
            }

            IRepositoryService service = (IRepositoryService) CoreRuntimePlugin.getInstance().getRepositoryService();
            final IProxyRepositoryFactory factory = service.getProxyRepositoryFactory();

            // With a non-null path nothing is saved: only the final 10 units are reported, and the
            // method still returns true.
            if (path == null) {
                RepositoryWorkUnit rwu = new RepositoryWorkUnit("save process") { //$NON-NLS-1$

                    @Override
                    protected void run() throws LoginException, PersistenceException {

                        // The original job ID and parent version are read before resetItem(), so
                        // they come from the item as it was before the reset.
                        boolean isTest = false;
                        String originalJobID = null;
                        String parentVersion = null;
                        if (getItem() instanceof TestContainerItem) {
                            isTest = true;
                            originalJobID = ((TestContainerItem) getItem()).getTestContainerProcess().getOriginalJobID();
                            parentVersion = ((TestContainerItem) getItem()).getTestContainerProcess().getParentVersion();
                        }

                        resetItem();

                        ProcessType processType;
                        try {
                            // An IOException from serialization is wrapped as a
                            // PersistenceException. It leaves the work unit and reaches the outer
                            // catch, which makes the method return false.
                            processType = loadedProcess.saveXmlFile();
                        } catch (IOException e) {
                            throw new PersistenceException(e);
                        }
                        // When the item is a test container, the serialized result is cast to
                        // TestContainer. A value of another type would throw here and be handled
                        // by the outer catch.
                        if (originalJobID != null && isTest) {
                            ((TestContainer) processType).setOriginalJobID(originalJobID);
                        }
                        if (parentVersion != null && isTest) {
                            ((TestContainer) processType).setParentVersion(parentVersion);
                        }

                        if (monitor != null) {
                            monitor.worked(40);
                        }
                        // The fresh TestContainer is stored as both the test container process and
                        // the plain process of the item before the item is saved.
                        if (isTest) {
                            ((TestContainerItem) getItem()).setTestContainerProcess((TestContainer) processType);
                            ((TestContainerItem) getItem()).setProcess(processType);
                        }
                        factory.save(getItem());
                        // save the node parameters is read only, so it need to update the
                        // process's properties
                        loadedProcess.setProperty(getItem().getProperty());

                        // When the caller asks to skip relations, the item is saved without its
                        // relationship entry being added or updated.
                        if (!avoidSaveRelations) {
                            Item item = getItem();
                            RelationshipItemBuilder relationshipItemBuilder = getRelationshipItemBuilder(item);
                            relationshipItemBuilder.addOrUpdateItem(item);
                        }
                    }
                };
                rwu.setAvoidUnloadResources(true);
                rwu.setAvoidUpdate(true);

                factory.executeRepositoryWorkUnit(rwu);

                if (monitor != null) {
                    monitor.worked(50);
                }
            }
            if (monitor != null) {
                monitor.worked(10);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
            if (monitor != null) {
                monitor.setCanceled(true);
            }
            return false;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
        return true;
    }

    @Override
    protected org.talend.designer.core.ui.editor.process.Process createProcess() {
        Item item = getItem();
        // Falls back to a JobTestContainerProcess with a null second argument when the service is
        // not registered, is null, returns null, or returns something that is not a designer
        // Process.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IStormProcessService.class)) {
            IStormProcessService stormService = (IStormProcessService) GlobalServiceRegister.getDefault().getService(
                    IStormProcessService.class);
            if (stormService != null) {
                IProcess2 mrProcess = stormService.createBigdataProcess(item);
                if (mrProcess != null && mrProcess instanceof org.talend.designer.core.ui.editor.process.Process) {
                    return (org.talend.designer.core.ui.editor.process.Process) mrProcess;
                }
            }
        }
        return new JobTestContainerProcess(item.getProperty(), null);
    }
}
