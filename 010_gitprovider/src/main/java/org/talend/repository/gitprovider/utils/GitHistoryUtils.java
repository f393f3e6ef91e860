/*
 * Reloads the latest version of a repository item after a history checkout, opens or activates its
 * editor, and replaces the editor's process with the copy found in the project's "temp" folder.
 * refreshEditor is the entry point: it reloads the property, calls init to record the project,
 * affected files and the temp-relative path of the property file, rebuilds the repository node,
 * then chooses handling by item kind. rewriteProcess reads that shared state, loads the property
 * from temp, deletes the temp copies, and applies the loaded process through the editor's
 * CommandStack as an undoable command. Because of this shared state, init must run before
 * rewriteProcess.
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
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.GlobalServiceRegister;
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
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.joblet.model.JobletProcess;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitUIContentServiceProviderManager;
import org.talend.repository.gitprovider.core.IGITHistoryService;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.model.URIHelper;

public class GitHistoryUtils {

	/**
	 * Workspace project whose name is the technical label of the property's project.
	 */
	private IProject eclipseProject;

	/**
	 * Project-relative path of the affected resource whose path ends with "properties"; when
	 * several match, the last one wins.
	 */
	private String checkoutPropertyFile;
	
	/**
	 * Absolute files of the affected resources; only their names are used, to delete same-named
	 * copies from temp.
	 */
	private List<File> affactedFile = new ArrayList<File>();
	
	/**
	 * "temp" joined with the property file's name; for example "process/job_0.1.properties" gives
	 * "temp/job_0.1.properties".
	 */
	private IPath targetRelativePath;

	private void init(Property property) {
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		eclipseProject = workspace.getRoot().getProject(ProjectManager.getInstance().getProject(property).getTechnicalLabel());
		XmiResourceManager xmiResourceManager = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider().getResourceManager();
		List<Resource> affectedResources = xmiResourceManager.getAffectedResources(property);
		for(Resource resoruce: affectedResources) {
			URI uri = resoruce.getURI();
			IPath path = URIHelper.convert(uri);
			// Made relative to the project, so "/PROJ/process/job_0.1.item" against "/PROJ"
			// becomes "process/job_0.1.item".
			path = path.makeRelativeTo(eclipseProject.getFullPath());

			String resourcePath = path.toPortableString();
			affactedFile.add(new File(eclipseProject.getLocation().append(path).toPortableString()));
			
			if(resoruce != null && resourcePath.endsWith("properties")) {
				checkoutPropertyFile = resourcePath;
			}
			
		}
		
		// Relies on the loop having set checkoutPropertyFile from one of the affected resources.
		targetRelativePath = new Path("temp").append(new Path(checkoutPropertyFile).lastSegment());
	}

	/**
	 * Returns the property of the latest version with the same id; on a persistence failure it
	 * logs the error and returns null, which makes refreshEditor stop.
	 */
	private Property reLoadProperty(Property property) {
		try {
			return ProxyRepositoryFactory.getInstance().getLastVersion(property.getId()).getProperty();
		} catch (PersistenceException e1) {
			ExceptionHandler.process(e1);
			return null;
		}	
	}

	public void refreshEditor(IRepositoryViewObject repositoryObject, Property updatedProperty ) {

		updatedProperty = reLoadProperty(updatedProperty);
		if (updatedProperty == null) {
			return;
		}
		init(updatedProperty);
		/* refresh version and editor */
		IRepositoryViewObject currentObject = new RepositoryViewObject(updatedProperty);
		// A new node wraps the reloaded object under the old object's parent, so the repository
		// object now points at the latest version.
		RepositoryNode parentRepositoryNode = RepositoryNodeUtilities.getParentRepositoryNodeFromSelection(repositoryObject);
		ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(currentObject.getProperty().getItem());
		RepositoryNode node = new RepositoryNode(currentObject, parentRepositoryNode, IRepositoryNode.ENodeType.REPOSITORY_ELEMENT);
		node.setProperties(IRepositoryNode.EProperties.CONTENT_TYPE, itemType);
		node.setProperties(IRepositoryNode.EProperties.LABEL, currentObject.getLabel());
		repositoryObject.setRepositoryNode(node);

		// update version and editor of current latest version
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editorPart = null;

		Item item = updatedProperty.getItem();
		// Joblets are opened through the joblet provider service, and only when that service is
		// registered.
		if (item instanceof JobletProcessItem) {
			JobletProcessItem jobletItem = (JobletProcessItem) item;

			IJobletProviderService service = (IJobletProviderService) GlobalServiceRegister.getDefault().getService(
					IJobletProviderService.class);
			if (service != null && jobletItem != null) {
				editorPart = service.openJobletItem(jobletItem);
			}
			if (editorPart != null) {
				rewriteProcess(editorPart, updatedProperty, targetRelativePath);
			}
		} else if (item instanceof ProcessItem) {
			ProcessItem processItem = (ProcessItem) item;
			try {
				Object editorInput = null;
				// Storm processes get their editor input from the storm service, when it is
				// registered.
				if (ERepositoryObjectType.getType("PROCESS_STORM") == itemType) {
					boolean isStormProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(ICreateStormProcessService.class);
					if (isStormProcessServiceRegistered) {
						ICreateStormProcessService stromService = (ICreateStormProcessService) GlobalServiceRegister
								.getDefault().getService(ICreateStormProcessService.class);
						editorInput = stromService.getStromProcessEditorInput(processItem, true);
					}
				}
				// Without a storm input, test containers get a test-case input and every other
				// process gets a plain ProcessEditorInput.
				if (editorInput == null) {
					Boolean isTestCase = false;
					ITestContainerProviderService testContainerService = null;
					if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
						testContainerService = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
								.getService(ITestContainerProviderService.class);
						if (testContainerService != null) {
							isTestCase = testContainerService.isTestContainerItem(processItem);
						}
					}
					if (isTestCase && testContainerService != null) {
						editorInput = (JobEditorInput) testContainerService.createTestCaseEditorInput(processItem, true,
								testContainerService.getOriginalID(processItem), null, null, null);
					} else {
						editorInput = new ProcessEditorInput(processItem, true);
					}
				}
				// An editor already open on an equal input is reused, with force-read-only
				// cleared, and activated; otherwise a new editor opens with its process writable.
				editorPart = page.findEditor((IEditorInput) editorInput);
				if (editorPart == null) {
					((JobEditorInput) editorInput).setRepositoryNode(node);
					((JobEditorInput) editorInput).getLoadedProcess().setReadOnly(false); // set
					// not
					// read
					// only
					editorPart = page.openEditor((IEditorInput) editorInput,
							"org.talend.designer.core.ui.MultiPageTalendEditor", true);

				} else {
					((AbstractMultiPageTalendEditor) editorPart).setReadOnly(((JobEditorInput)editorInput).setForceReadOnly(false));
					/* set force readonly to false, if the job is being edited */
					page.activate(editorPart);
				}

			} catch (PartInitException e) {
				// Editor errors are shown in a message box; the rewrite still runs if an editor
				// part was obtained.
				MessageBoxExceptionHandler.process(e);
			} catch (PersistenceException e) {
				MessageBoxExceptionHandler.process(e);
			}
			if (editorPart != null) {
				rewriteProcess(editorPart, updatedProperty, targetRelativePath);
			}

		} else {
			// Items that are neither joblets nor processes are left to the registered history
			// service.
			IGITHistoryService service = GitUIContentServiceProviderManager.getGITHistoryService();
			service.handleGITHistoryCheckout();
		
		}
	}

	
	protected void rewriteProcess(final IEditorPart editorPart, final Property property,
			final IPath rewritePropertyPath) {
		IEditorInput editorInput = editorPart.getEditorInput();
		// Only JobEditorInput editors are rewritten; any other input is ignored.
		if (editorInput instanceof JobEditorInput) {
			final JobEditorInput jobEditorInput = (JobEditorInput) editorInput;
			IResource tempFolder = eclipseProject.findMember("temp");
			IResource findMember = null;
			if(tempFolder != null) {
				try {
					// Refreshing temp at depth one makes files written there on disk visible to
					// findMember.
					tempFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				} catch (CoreException e) {
					ExceptionHandler.process(e);
				}
				// rewritePropertyPath is project-relative, so this finds temp/<property file name>
				// inside the project.
				findMember = eclipseProject.findMember(rewritePropertyPath);
			}
			final IResource rewritePropertyResource = findMember;
			if (rewritePropertyResource != null) {
				XmiResourceManager resourceManager = new XmiResourceManager();

				// The checked-out property is loaded from the temp copy before those copies are
				// deleted below.
				final Property loadProperty = resourceManager.loadProperty(rewritePropertyResource);
				resourceManager.getAffectedResources(loadProperty);
				IPath tempDirectory = eclipseProject.getLocation().append("temp");
				IPath checkoutPropertyPath = new Path(checkoutPropertyFile);
				
				// The temp copy of the property file is deleted, along with any temp file named
				// like an affected file.
				String propertyLocation = tempDirectory.append(checkoutPropertyPath.lastSegment()).toPortableString();
				File propertyFile = new File(propertyLocation);
				if(propertyFile.exists())
					propertyFile.delete();
				
				for(File affFile: affactedFile) {
					File affTempFile = new File(tempDirectory.append(affFile.getName()).toPortableString());
					if(affTempFile.exists())
						affTempFile.delete();
				}

				// execute through the editor's CommandStack so that undo/redo is handled by the Studio
				CommandStack adapter = (CommandStack) editorPart.getAdapter(CommandStack.class);
				// Running the rewrite on the editor's CommandStack lets undo and redo restore or
				// reapply it.
				adapter.execute(new Command() {

					// Captured on the first execute only, so a redo keeps the pre-checkout process
					// available for undo.
					ProcessType originalProcess;

					@Override
					public void execute() {
						IProcess2 loadedProcess = jobEditorInput.getLoadedProcess();
						boolean isTestContainer = false;
						ITestContainerProviderService testContainerService = null;
						if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
							testContainerService = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
									.getService(ITestContainerProviderService.class);
							if (testContainerService != null) {
								isTestContainer = testContainerService.isTestContainerItem(property.getItem());
							}
						}
						// Test containers are reloaded by the test container service, which
						// returns the previous process to keep for undo.
						if (isTestContainer && testContainerService != null) {
							ProcessType previousProcess = testContainerService.loadRemoteTestContainer(property.getItem(), loadedProcess, loadProperty);
							if (originalProcess == null) {
								originalProcess = previousProcess;
							}
						} else if (property.getItem() instanceof ProcessItem) {
							if (originalProcess == null) {
								originalProcess = ((ProcessItem) property.getItem()).getProcess();
							}
							((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(((ProcessItem) loadProperty.getItem()).getProcess());
						} else if (property.getItem() instanceof JobletProcessItem) {
							if (originalProcess == null) {
								originalProcess = ((JobletProcessItem) property.getItem()).getJobletProcess();
							}
							((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(((JobletProcessItem) loadProperty.getItem()).getJobletProcess());
						}
						refreshProcess(loadedProcess);
					}

					@Override
					public void redo() {
						execute();
					}

					@Override
					public void undo() {
						// Puts the original process back on both the item and the editor's
						// process, then refreshes the nodes.
						IProcess2 loadedProcess = jobEditorInput.getLoadedProcess();
						if (property.getItem() instanceof ProcessItem) {
							((ProcessItem) property.getItem()).setProcess(originalProcess);
							((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(originalProcess);
						} else if (property.getItem() instanceof JobletProcessItem) {
							((JobletProcessItem) property.getItem()).setJobletProcess((JobletProcess) originalProcess);
							((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(originalProcess);
						}

						((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(originalProcess);
						refreshProcess(loadedProcess);
					}

					// Runs the update manager, then refreshes each graphical node over a copy of
					// the node list, so list changes made during the refresh do not affect the
					// loop.
					private void refreshProcess(IProcess2 loadedProcess) {
						// refresh items and process
						loadedProcess.getUpdateManager().updateAll();
						List<Node> nodes = loadedProcess.getGraphicalNodes();
						List<Node> newNodes = new ArrayList<Node>();
						newNodes.addAll(nodes);

						for (Node node : newNodes) {
							node.getProcess().checkStartNodes();
							node.checkAndRefreshNode();

							// toggle ACTIVATE back and forth to force the node to refresh
							IElementParameter parameter = node.getElementParameter("ACTIVATE"); //$NON-NLS-1$
							// Toggling leaves the value unchanged; for example, false is set to
							// true and back to false, which forces the node to refresh.
							if (parameter != null && parameter.getValue().equals(Boolean.FALSE)) {
								node.setPropertyValue(EParameterName.ACTIVATE.getName(), true);
								node.setPropertyValue(EParameterName.ACTIVATE.getName(), false);
							} else if (parameter != null && parameter.getValue().equals(Boolean.TRUE)) {
								node.setPropertyValue(EParameterName.ACTIVATE.getName(), false);
								node.setPropertyValue(EParameterName.ACTIVATE.getName(), true);
							}
						}

					}

				});

			}
		}
	}
	
}
