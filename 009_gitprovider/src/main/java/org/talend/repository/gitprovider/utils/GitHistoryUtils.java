/*
 * Restores a checked-out historical version of a job or joblet into the editor for its latest
 * version. refreshEditor reloads both versions, calls init to record the workspace project, the
 * files behind the item and the temp path of its property file, then finds or opens the matching
 * editor. rewriteProcess loads the property copy placed in the project's temp folder and deletes
 * the temp copies. It then pushes an undoable command onto the editor's command stack that swaps
 * in the loaded process and refreshes the graphical nodes. The fields that init sets are shared
 * state, so init must run before rewriteProcess.
 */
package org.talend.repository.gitprovider.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.ui.IJobletProviderService;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ICamelDesignerCoreUIService;
import org.talend.designer.core.ICreateMRProcessService;
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.designer.joblet.model.JobletProcess;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.model.URIHelper;

/**
 * Holds state for one refresh: refreshEditor fills the fields through init, and rewriteProcess
 * reads them afterwards, so the two must run on the same instance in that order.
 */
public class GitHistoryUtils {

    /**
     * Workspace project whose name is the technical label of the item's project; it gives both the
     * temp folder and the file system location that files are resolved against.
     */
    private IProject eclipseProject;

    /**
     * Project-relative portable path of a resource ending in "properties"; only its last segment
     * is used, to name the copy in temp.
     */
    private String checkoutPropertyFile;

    /**
     * Absolute files of all resources affected by the property; rewriteProcess deletes the
     * same-named files from temp. Nothing in this class clears the list, so each init call on one
     * instance adds to it.
     */
    private List<File> affactedFile = new ArrayList<File>();

    /**
     * Project-relative path temp/<property file name>, where rewriteProcess expects the
     * checked-out property copy.
     */
    private IPath targetRelativePath;

    /**
     * Order matters: checkoutPropertyFile is only known after the loop, and targetRelativePath is
     * derived from it afterwards.
     */
    private void init(Property property) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        eclipseProject = workspace.getRoot().getProject(
                ProjectManager.getInstance().getProject(property).getTechnicalLabel());

        XmiResourceManager xmiResourceManager = ProxyRepositoryFactory.getInstance()
                .getRepositoryFactoryFromProvider().getResourceManager();
        List relatedResources = xmiResourceManager.getAffectedResources(property);
        IPath path;
        for (Object o : relatedResources) {
            Resource resoruce = (Resource) o;
            URI uri = resoruce.getURI();
            path = URIHelper.convert(uri);
            // Resource URIs convert to workspace paths, so making them relative to the project's
            // full path lets them be re-rooted at the project's file system location;
            // /PROJ/process/job_0.1.properties becomes process/job_0.1.properties.
            path = path.makeRelativeTo(eclipseProject.getFullPath());
            String resourcePath = path.toPortableString();
            affactedFile.add(new File(eclipseProject.getLocation().append(path).toPortableString()));
            // If several resources end in "properties", the last one in the list wins.
            if ((resoruce != null) && (resourcePath.endsWith("properties"))) {
                checkoutPropertyFile = resourcePath;
            }
        }
        // For process/job_0.1.properties this yields temp/job_0.1.properties.
        targetRelativePath = new Path("temp").append(new Path(checkoutPropertyFile).lastSegment());
    }

    /**
     * With lastVersion true, fetches the newest version by id. Otherwise it fetches, from the
     * current project, the exact version that the property carries. A PersistenceException is
     * reported and gives null; refreshEditor stops when its first reload returns null.
     */
    private Property reLoadProperty(Property property, boolean lastVersion) {
        try {
            if (lastVersion) {
                return ProxyRepositoryFactory.getInstance().getLastVersion(property.getId()).getProperty();
            } else {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                return ProxyRepositoryFactory.getInstance()
                        .getSpecificVersion(currentProject, property.getId(), property.getVersion(), true).getProperty();
            }
        } catch (PersistenceException e1) {
            ExceptionHandler.process(e1);
            return null;
        }
    }

    public void refreshEditor(IRepositoryViewObject repositoryObject, Property checkoutProperty) {
        // load the property of the checked out version, whose file is expected under /temp
        checkoutProperty = reLoadProperty(checkoutProperty, false);
        if (checkoutProperty == null) {
            return;
        }
        // load the latest property, whose editor gets the content rewritten
        Property updatedProperty = reLoadProperty(checkoutProperty, true);

        // Uses the checked-out property, so the temp file name matches that version rather than
        // the latest one.
        init(checkoutProperty);
        // A new node wraps the latest version under the selection's parent, and the repository
        // object is re-pointed at it, so the editor input is bound to the current item.
        IRepositoryViewObject currentObject = new RepositoryViewObject(updatedProperty);
        RepositoryNode parentRepositoryNode = RepositoryNodeUtilities.getParentRepositoryNodeFromSelection(repositoryObject);
        // The content type comes from the latest item, so both the node and the editor choice
        // below follow that version's type.
        ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(currentObject.getProperty().getItem());
        RepositoryNode node = new RepositoryNode(currentObject, parentRepositoryNode,
                IRepositoryNode.ENodeType.REPOSITORY_ELEMENT);
        node.setProperties(IRepositoryNode.EProperties.CONTENT_TYPE, itemType);
        node.setProperties(IRepositoryNode.EProperties.LABEL, currentObject.getLabel());
        repositoryObject.setRepositoryNode(node);

        // Assumes there is an active workbench window and page.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart editorPart = null;
        Item item = updatedProperty.getItem();
        // Joblets open through the joblet service. If that service is missing or returns no
        // editor, no rewrite happens.
        if (item instanceof JobletProcessItem) {
            JobletProcessItem jobletItem = (JobletProcessItem) item;
            // Open the editor of joblet
            IJobletProviderService service = (IJobletProviderService) GlobalServiceRegister.getDefault()
                    .getService(IJobletProviderService.class);
            if (service != null && jobletItem != null) {
                editorPart = service.openJobletItem(jobletItem);
            }
            // for rewrite
            if (editorPart != null) {
                rewriteProcess(editorPart, updatedProperty, targetRelativePath);
            }
        } else if (item instanceof ProcessItem) {
            ProcessItem processItem = (ProcessItem) item;
            try {
                Object o = null;
                // Default editor id; only the route branch replaces it.
                String editorId = "org.talend.designer.core.ui.MultiPageTalendEditor";

                // Storm and MapReduce types take their input from optional services. When a
                // service is not registered, o stays null and the later branches supply the input.
                if (ERepositoryObjectType.getType("PROCESS_STORM") == itemType) {
                    boolean isStormProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(
                            ICreateStormProcessService.class);
                    if (isStormProcessServiceRegistered) {
                        ICreateStormProcessService stromService = (ICreateStormProcessService) GlobalServiceRegister
                                .getDefault().getService(ICreateStormProcessService.class);
                        o = stromService.getStromProcessEditorInput(processItem, true);
                    }
                } else if (ERepositoryObjectType.getType("PROCESS_MR") == itemType) {
                    boolean isMRProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(
                            ICreateMRProcessService.class);
                    if (isMRProcessServiceRegistered) {
                        ICreateMRProcessService mRService = (ICreateMRProcessService) GlobalServiceRegister
                                .getDefault().getService(ICreateMRProcessService.class);
                        o = mRService.getMRProcessEditorInput(processItem, true);
                    }
                }
                // Checked only when no specialized input was built; a route gets its own input and
                // its own editor id.
                if (o == null
                        && GlobalServiceRegister.getDefault().isServiceRegistered(ICamelDesignerCoreUIService.class)) {
                    ICamelDesignerCoreUIService camelDesignerCoreUIService = (ICamelDesignerCoreUIService) GlobalServiceRegister
                            .getDefault().getService(ICamelDesignerCoreUIService.class);
                    if (camelDesignerCoreUIService.isInstanceofCamelRoutes(processItem)) {
                        o = (JobEditorInput) camelDesignerCoreUIService.getRouteEditorInput(processItem, true, null);
                        editorId = camelDesignerCoreUIService.getRouteEditorId(processItem);
                    }
                }
                // Last fallback: a test-case input when the test service recognises the item,
                // otherwise a plain ProcessEditorInput.
                if (o == null) {
                    Boolean isTestCase = false;
                    ITestContainerProviderService testContainerService = null;
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
                        testContainerService = (ITestContainerProviderService) GlobalServiceRegister.getDefault().getService(
                                ITestContainerProviderService.class);
                        if (testContainerService != null) {
                            isTestCase = testContainerService.isTestContainerItem(processItem);
                        }
                    }
                    if (isTestCase && testContainerService != null) {
                        o = (JobEditorInput) testContainerService.createTestCaseEditorInput(processItem, true,
                                testContainerService.getOriginalID(processItem), null, null, null);
                    } else {
                        o = new ProcessEditorInput(processItem, true);
                    }
                }

                // An editor already open for an equal input is reused rather than opening a second
                // one.
                editorPart = page.findEditor((IEditorInput) o);
                // A new editor gets the node and a writable loaded process before it opens. An
                // existing one is made writable through the input's forced read-only flag and then
                // activated, so either way the rewrite lands in an editable editor.
                if (editorPart == null) {
                    ((JobEditorInput) o).setRepositoryNode(node);
                    ((JobEditorInput) o).getLoadedProcess().setReadOnly(false);
                    editorPart = page.openEditor((IEditorInput) o, editorId, true);
                } else {
                    ((AbstractMultiPageTalendEditor) editorPart).setReadOnly(((JobEditorInput) o).setForceReadOnly(false));
                    page.activate(editorPart);
                }
            } catch (PartInitException e) {
                // Failures are shown in a message box. When openEditor or an input service throws,
                // editorPart stays null and the rewrite below is skipped.
                MessageBoxExceptionHandler.process(e);
            } catch (PersistenceException e) {
                MessageBoxExceptionHandler.process(e);
            }

            if (editorPart != null) {
                rewriteProcess(editorPart, updatedProperty, targetRelativePath);
            }
        }
    }

    /**
     * Replaces the process shown in the editor with the one of the property file found at the given path, as an
     * undoable command, after removing the temporary files.
     */
    protected void rewriteProcess(final IEditorPart editorPart, final Property property, IPath rewritePropertyPath) {
        // Only JobEditorInput editors carry a loaded process that can be replaced; other editors
        // are left unchanged.
        IEditorInput editorInput = editorPart.getEditorInput();
        if (!(editorInput instanceof JobEditorInput)) {
            return;
        }
        final JobEditorInput jobEditorInput = (JobEditorInput) editorInput;

        // rewriteProcess
        IResource rewritePropertyResource;
        // Without a temp folder in the project there is nothing to load, so the method returns
        // early.
        IResource tempFolder = eclipseProject.findMember("temp");
        if (tempFolder != null) {
            // refresh temp folder to make sure the new file can be found
            try {
                // Refreshes one level so that a file written into temp outside the workspace API
                // becomes visible to findMember; if the refresh fails it is reported and the
                // lookup still runs.
                tempFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
            // Looks up temp/<name>.properties; if it is still not found after the refresh, nothing
            // is rewritten.
            rewritePropertyResource = eclipseProject.findMember(rewritePropertyPath);
        } else {
            return;
        }

        if (rewritePropertyResource == null) {
            return;
        }
        XmiResourceManager resourceManager = new XmiResourceManager();
        // The property and its item are loaded into memory from the temp copy, so deleting the
        // files below leaves loadProperty usable.
        Property loadProperty = resourceManager.loadProperty(rewritePropertyResource);
        resourceManager.getAffectedResources(loadProperty);
        IPath tempDirectory = eclipseProject.getLocation().append("temp");
        IPath checkoutPropertyPath = new Path(checkoutPropertyFile);
        // Same file name as targetRelativePath but on the file system, e.g. <project
        // location>/temp/job_0.1.properties.
        String propertyLocation = tempDirectory.append(checkoutPropertyPath.lastSegment()).toPortableString();
        File propertyFile = new File(propertyLocation);
        if (propertyFile.exists()) {
            propertyFile.delete();
        }
        // Temp copies are matched only by file name, so an affected file whose name is reused
        // elsewhere in temp would also be deleted.
        for (File affFile : affactedFile) {
            File affTempFile = new File(tempDirectory.append(affFile.getName()).toPortableString());
            if (affTempFile.exists()) {
                affTempFile.delete();
            }
        }

        // Running the swap through the editor's command stack makes it undoable from that editor.
        CommandStack adapter = (CommandStack) editorPart.getAdapter(CommandStack.class);

        adapter.execute(new Command() {

            // Null until the first execute; after that it holds the content that undo restores.
            ProcessType originalProcess;

            @Override
            public void execute() {
                // Read on every call, so execute, redo and undo all act on the process the input
                // holds at that time.
                IProcess2 loadedProcess = jobEditorInput.getLoadedProcess();

                Boolean isTestContainer = false;
                ITestContainerProviderService testContainerService = null;
                // Without the test service, every item takes the updateProcess path below.
                if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
                    testContainerService = (ITestContainerProviderService) GlobalServiceRegister.getDefault().getService(
                            ITestContainerProviderService.class);
                    if (testContainerService != null) {
                        isTestContainer = testContainerService.isTestContainerItem(property.getItem());
                    }
                }
                if (isTestContainer && testContainerService != null) {
                    // The process is captured only on the first execute, so redo keeps the
                    // pre-rewrite process for undo instead of the rewritten one.
                    // Test containers get their content from the service instead of
                    // updateProcess.
                    ProcessType process = testContainerService.loadRemoteTestContainer(property.getItem(), loadedProcess,
                            loadProperty);
                    if (originalProcess == null) {
                        originalProcess = process;
                    }
                } else {
                    // For a plain process the original is the item's own process before the swap;
                    // updateProcess then copies in the loaded version's process.
                    if (property.getItem() instanceof ProcessItem) {
                        if (originalProcess == null) {
                            originalProcess = ((ProcessItem) property.getItem()).getProcess();
                        }
                        ProcessType savedProcess = ((ProcessItem) loadProperty.getItem()).getProcess();
                        ((Process) loadedProcess).updateProcess(savedProcess);
                    } else if (property.getItem() instanceof JobletProcessItem) {
                        // Joblets follow the same pattern with their joblet process.
                        if (originalProcess == null) {
                            originalProcess = ((JobletProcessItem) property.getItem()).getJobletProcess();
                        }
                        ((Process) loadedProcess).updateProcess(((JobletProcessItem) loadProperty.getItem()).getJobletProcess());
                    }
                }
                // Runs after either branch so that the nodes reflect the new content.
                refreshProcess(loadedProcess);
            }

            @Override
            public void redo() {
                // Redo re-applies the same loaded property by running execute again.
                execute();
            }

            @Override
            public void undo() {
                // Puts the saved original back both on the item and in the editor's process, then
                // refreshes the nodes.
                IProcess2 loadedProcess = jobEditorInput.getLoadedProcess();

                if (property.getItem() instanceof ProcessItem) {
                    ((ProcessItem) property.getItem()).setProcess(originalProcess);
                    ((Process) loadedProcess).updateProcess(originalProcess);
                } else if (property.getItem() instanceof JobletProcessItem) {
                    ((JobletProcessItem) property.getItem()).setJobletProcess((JobletProcess) originalProcess);
                    ((Process) loadedProcess).updateProcess(originalProcess);
                }

                ((Process) loadedProcess).updateProcess(originalProcess);

                refreshProcess(loadedProcess);
            }

            private void refreshProcess(IProcess2 loadedProcess) {
                // Runs all pending updates first so that the nodes are checked against the current
                // model.
                loadedProcess.getUpdateManager().updateAll();

                List<org.talend.designer.core.ui.editor.nodes.Node> nodes = loadedProcess.getGraphicalNodes();
                // The loop walks a copy, so changes to the process's node list during refresh do
                // not disturb it.
                List<org.talend.designer.core.ui.editor.nodes.Node> newNodes = new ArrayList<org.talend.designer.core.ui.editor.nodes.Node>();
                newNodes.addAll(nodes);
                for (org.talend.designer.core.ui.editor.nodes.Node node : newNodes) {
                    node.getProcess().checkStartNodes();
                    node.checkAndRefreshNode();

                    // toggle the activation state back and forth to force the node to refresh
                    final IElementParameter ep = node.getElementParameter("ACTIVATE");
                    // A node without ACTIVATE, or with any other value, is not toggled; a toggled
                    // node always ends with the value it started with.
                    if (ep != null && ep.getValue().equals(Boolean.FALSE)) {
                        node.setPropertyValue(EParameterName.ACTIVATE.getName(), true);
                        node.setPropertyValue(EParameterName.ACTIVATE.getName(), false);
                    } else if (ep != null && ep.getValue().equals(Boolean.TRUE)) {
                        node.setPropertyValue(EParameterName.ACTIVATE.getName(), false);
                        node.setPropertyValue(EParameterName.ACTIVATE.getName(), true);
                    }
                }

            }

        });
    }
}
