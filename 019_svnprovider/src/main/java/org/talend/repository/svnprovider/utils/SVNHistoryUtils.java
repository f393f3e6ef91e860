/*
 * Reads the SVN revision history of a repository item and loads a chosen past revision into the
 * open job editor as an undoable command. getContentElements resolves the item's project and SVN
 * location, records the item's property file and its other affected resource paths in fields, and
 * returns the log entries of the item file. rewriteJobPropertyFile then takes one log entry,
 * downloads that revision's added or modified files into the project's "temp" folder, and calls
 * refreshEditor, which opens or activates the matching editor and passes it to rewriteProcess.
 * rewriteProcess loads the downloaded property, deletes the temp copies and runs a command that
 * swaps the item's process model for the checked-out one. Because these steps share instance
 * fields, getContentElements must run before rewriteJobPropertyFile on the same instance.
 */
package org.talend.repository.svnprovider.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.TalendXMIResource;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.services.ISVNProviderService;
import org.talend.core.ui.IJobletProviderService;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ICamelDesignerCoreUIService;
import org.talend.designer.core.ICreateMRProcessService;
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.joblet.model.JobletProcess;
import org.talend.model.emf.CwmResource;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.model.URIHelper;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnHandler;
import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.NodeKind;

public class SVNHistoryUtils {

    /**
     * Revision of the log entry being checked out, set by rewriteJobPropertyFile and used by
     * rewriteProcess to build the ".r<number>" editor suffix.
     */
    protected long logRevisionNum = 0;

    /**
     * Workspace project of the item, set by isJobExistOnSVN and getContentElements; later steps
     * resolve the "temp" folder and relative paths against it.
     */
    protected IProject eclipseProject = null;

    /**
     * True when the last checked property belongs to a referenced project rather than the current
     * main project; recomputed on each isJobExistOnSVN or getContentElements call.
     */
    private boolean isRefProject = false;

    /**
     * Project-relative path of the item's resource ending in "properties", recorded by
     * getContentElements; its extension and last segment decide where a downloaded property file
     * is written.
     */
    protected String checkoutPropertyFile = null;

    /**
     * Project-relative paths of every affected resource whose path does not end in "properties",
     * rebuilt on each getContentElements call.
     */
    protected List<String> affactedRes;

    /**
     * Rebuilt from projectURL on each call; isJobExistOnSVN and getContentElements also append the
     * branch folder to its location.
     */
    protected ProjectUrl projectUrl = null;

    /**
     * Raw project URL read once from the EMF project in the constructor; every later projectUrl is
     * parsed from it again, so branch suffixes never pile up.
     */
    protected String projectURL;

    /**
     * Last result of getContentElements; returned unchanged when the handler is missing or a
     * PersistenceException occurs, so it is null until a log fetch succeeds.
     */
    protected LogMessage[] logMessages;

    protected SvnHandler svnHandler = null;
    
    /**
     * Absolute files under the project location built from affactedRes; only their names and
     * extensions are used to name temp copies and to delete them afterwards.
     */
    List<File> affactedFile;

    private final SVNUtil svnUtil = new SVNUtil();
    
    /**
     * Also used to build revision suffixes such as ".r1234".
     */
    private final static String DOT = ".";  //$NON-NLS-1$

    private final static String SEP_CHAR = "/";  //$NON-NLS-1$
        
    private final static String PROPERTIES_EXTENSION = DOT + "properties"; //$NON-NLS-1$
    
    private final static String ITEM_EXTENSION = DOT + "item";  //$NON-NLS-1$
    
    private final static String SCREENSHOT_EXTENSION = ".screenshot";  //$NON-NLS-1$

    /**
     * A PersistenceException from getting the handler or parsing the URL is reported and leaves
     * svnHandler or projectUrl null; the public lookups return early when svnHandler is null.
     */
    public SVNHistoryUtils() {
        super();
        projectURL = svnUtil.getProject().getEmfProject().getUrl();
        try {
            this.svnHandler = this.svnUtil.getSvnHandler();
            this.projectUrl = ProjectUrlHelper.fromUrl(this.projectURL);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    public boolean isRefProject() {
        return this.isRefProject;
    }

    public void refreshEditor(IRepositoryViewObject repositoryObject, Property updatedProperty, IPath rewritePropertyPath) {
        // Wraps the updated property in a new view object and builds a repository node under the
        // original object's parent, so the editor input carries the right content type and label.
        IRepositoryViewObject currentObject = new RepositoryViewObject(updatedProperty);
        RepositoryNode parentRepositoryNode = RepositoryNodeUtilities.getParentRepositoryNodeFromSelection(repositoryObject);
        ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(currentObject.getProperty().getItem());
        RepositoryNode node = new RepositoryNode(currentObject, parentRepositoryNode,
                IRepositoryNode.ENodeType.REPOSITORY_ELEMENT);
        node.setProperties(IRepositoryNode.EProperties.CONTENT_TYPE, itemType);
        node.setProperties(IRepositoryNode.EProperties.LABEL, currentObject.getLabel());
        // The original object is repointed to the new node as well.
        repositoryObject.setRepositoryNode(node);
        ProcessItem processItem = null;
        IEditorPart editorPart = null;
        // Needs an active workbench window; rewriteJobPropertyFile only calls this when not
        // running headless.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Joblets open through the joblet service; without that service editorPart stays null and
        // no process rewrite happens.
        if (updatedProperty.getItem() instanceof JobletProcessItem) {
            JobletProcessItem jobletItem = (JobletProcessItem) updatedProperty.getItem();
            IJobletProviderService service = GlobalServiceRegister.getDefault().getService(
                    IJobletProviderService.class);
            if (service != null) {
                if (jobletItem != null) {
                    editorPart = service.openJobletItem(jobletItem);
                }
            }
        } else {
            // Every other item is treated as a ProcessItem.
            processItem = ((ProcessItem) updatedProperty.getItem());
            try {
                Object editorInput = null;
                // Default editor id, replaced only when the item is recognised as a Camel route.
                String editorId = "org.talend.designer.core.ui.MultiPageTalendEditor"; //$NON-NLS-1$
                // Storm and MapReduce item types get their input from optional services; if the
                // service is not registered the input stays null and falls through to the checks
                // below.
                if (ERepositoryObjectType.getType("PROCESS_STORM") == itemType) { //$NON-NLS-1$
                    boolean isStormProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(
                            ICreateStormProcessService.class);
                    if (isStormProcessServiceRegistered) {
                        ICreateStormProcessService stromService = (ICreateStormProcessService) GlobalServiceRegister
                                .getDefault().getService(ICreateStormProcessService.class);
                        editorInput = stromService.getStromProcessEditorInput(processItem, true);
                    }
                } else if (ERepositoryObjectType.getType("PROCESS_MR") == itemType) { //$NON-NLS-1$
                    boolean isMRProcessServiceRegistered = GlobalServiceRegister.getDefault().isServiceRegistered(
                            ICreateMRProcessService.class);
                    if (isMRProcessServiceRegistered) {
                        ICreateMRProcessService mRService = GlobalServiceRegister.getDefault()
                                .getService(ICreateMRProcessService.class);
                        editorInput = mRService.getMRProcessEditorInput(processItem, true);
                    }
                }

                // The Camel route check runs only when no input was produced yet, and supplies
                // both the input and the route editor id.
                if ((editorInput == null)
                        && GlobalServiceRegister.getDefault().isServiceRegistered(ICamelDesignerCoreUIService.class)) {
                    ICamelDesignerCoreUIService camelDesignerCoreUIService = (ICamelDesignerCoreUIService) GlobalServiceRegister
                            .getDefault().getService(ICamelDesignerCoreUIService.class);
                    if (camelDesignerCoreUIService.isInstanceofCamelRoutes(processItem)) {
                        editorInput = (JobEditorInput) camelDesignerCoreUIService.getRouteEditorInput(processItem, true, null);
                        editorId = camelDesignerCoreUIService.getRouteEditorId(processItem);
                    }
                }
                // Last fallback: a test container gets a test-case input from its service,
                // anything else a plain ProcessEditorInput.
                if (editorInput == null) {

                    Boolean isTestCase = false;
                    ITestContainerProviderService testContainerService = null;
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
                        testContainerService = GlobalServiceRegister.getDefault().getService(
                                ITestContainerProviderService.class);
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
                // An editor already open for an equal input is reused; otherwise the node is
                // attached, the loaded process made writable and a new editor opened.
                editorPart = page.findEditor((IEditorInput) editorInput);
                if (editorPart == null) {
                    ((JobEditorInput) editorInput).setRepositoryNode(node);
                    ((JobEditorInput) editorInput).getLoadedProcess().setReadOnly(false);
                    editorPart = page.openEditor((IEditorInput) editorInput, editorId, true);
                } else {
                    ((AbstractMultiPageTalendEditor) editorPart).setReadOnly(((JobEditorInput) editorInput)
                            .setForceReadOnly(false));
                    // For a reused editor, read-only state comes from the input after its forced
                    // read-only flag is cleared, then the editor is brought to front.
                    page.activate(editorPart);
                }
            } catch (PartInitException e2) {
                // Open failures are shown in a message box and leave editorPart null, which skips
                // the rewrite below.
                MessageBoxExceptionHandler.process(e2);
            } catch (PersistenceException e) {
                MessageBoxExceptionHandler.process(e);
            }
        }

        // Rewriting needs an editor whose command stack can hold the change.
        if (editorPart != null) {
            rewriteProcess(editorPart, updatedProperty, rewritePropertyPath);
        }
    }

    /**
     * Replaces the process model shown in the editor with the one from the downloaded revision,
     * through a command so the editor's undo and redo can restore either state.
     */
    protected void rewriteProcess(IEditorPart editorPart, final Property property, IPath rewritePropertyPath) {

        IEditorInput editorInput = editorPart.getEditorInput();
        // Only job editor inputs carry a loaded process that can be swapped; other inputs are left
        // alone.
        if (editorInput instanceof JobEditorInput) {
            final JobEditorInput jobEditorInput = (JobEditorInput) editorInput;
            // The temp folder is refreshed one level deep because rewriteJobPropertyFile writes
            // there with plain file I/O; without it the workspace may not find the new property
            // file.
            IResource tempFolder = eclipseProject.findMember("temp"); //$NON-NLS-1$
            IResource findMember = null;
            if (tempFolder != null) {
                try {
                    tempFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
                // rewritePropertyPath is project-relative, for example "temp/job_0.1.properties";
                // if the temp folder or the file is missing nothing is rewritten.
                findMember = eclipseProject.findMember(rewritePropertyPath);
            }
            final IResource rewritePropertyResource = findMember;
            if (rewritePropertyResource != null) {
                XmiResourceManager resourceManager = new XmiResourceManager();
                // Loads the property and its item from the temp copy into memory, so the files can
                // be deleted right after.
                final Property loadProperty = resourceManager.loadProperty(rewritePropertyResource);
                resourceManager.getAffectedResources(loadProperty);

                // Example: checkoutPropertyFile "process/a/job_0.1.properties" gives "<project
                // location>/temp/job_0.1.properties", which is deleted if present.
                IPath tempDirectory = eclipseProject.getLocation().append("temp"); //$NON-NLS-1$
                IPath checkoutPropertyPath = new Path(checkoutPropertyFile);
                String propertyLocation = tempDirectory.append(checkoutPropertyPath.lastSegment()).toPortableString();
                File propertyFile = new File(propertyLocation);
                if (propertyFile.exists()) {
                    propertyFile.delete();
                }


                // Temp copies of the other affected files are deleted by file name in the same
                // way.
                for (File affFile : affactedFile) {
                    File affTempFile = new File(tempDirectory.append(affFile.getName()).toPortableString());
                    if (affTempFile.exists()) {
                        affTempFile.delete();
                    }

                }
                // With logRevisionNum 1234 this gives ".r1234", the name suffix shown for the
                // checked-out revision.
                final String checkoutlogRevisionNum = DOT + 'r' + String.valueOf(logRevisionNum);
                // The editor whose title is updated is taken from the active page, not from
                // editorPart.
                final IEditorPart editor = getEditor();
                // Running the change through the editor's command stack is what makes it undoable.
                CommandStack adapter = (CommandStack) editorPart.getAdapter(CommandStack.class);
                adapter.execute(new Command() {

                    // Captured only on the first execute, so redo never overwrites the real
                    // original with the checked-out process.
                    ProcessType originalProcess;

                    // Revision suffix of the working copy, set during execute in SVN mode and
                    // restored on undo.
                    String curRevisionNumStr = null;

                    @Override
                    public void execute() {
                        IProcess2 loadedProcess = jobEditorInput.getLoadedProcess();
                        boolean isTestContainer = false;
                        ITestContainerProviderService testContainerService = null;
                        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
                            testContainerService = GlobalServiceRegister.getDefault()
                                    .getService(ITestContainerProviderService.class);
                            if (testContainerService != null) {
                                isTestContainer = testContainerService.isTestContainerItem(property.getItem());
                            }
                        }
                        // For test containers the original is loaded through the test container
                        // service and no model is swapped in this branch.
                        if (isTestContainer && testContainerService != null) {
                            if (originalProcess == null) {
                                originalProcess = testContainerService.loadRemoteTestContainer(property.getItem(),
                                        loadedProcess, loadProperty);
                            }
                        } else if (property.getItem() instanceof ProcessItem) {

                            // For a process item the original is saved, then both the item and the
                            // editor's Process get the process from the loaded revision.
                            if (originalProcess == null) {
                                originalProcess = ((ProcessItem) property.getItem()).getProcess();
                            }

                            ((ProcessItem) property.getItem()).setProcess(((ProcessItem) loadProperty.getItem()).getProcess());
                            ((org.talend.designer.core.ui.editor.process.Process) loadedProcess)
                                    .updateProcess(((ProcessItem) loadProperty.getItem()).getProcess());
                        } else if (property.getItem() instanceof JobletProcessItem) {
                            // Joblets follow the same steps using the joblet process.
                            if (originalProcess == null) {
                                originalProcess = ((JobletProcessItem) property.getItem()).getJobletProcess();
                            }

                            ((JobletProcessItem) property.getItem())
                                    .setJobletProcess(((JobletProcessItem) loadProperty.getItem()).getJobletProcess());
                            ((org.talend.designer.core.ui.editor.process.Process) loadedProcess)
                                    .updateProcess(((JobletProcessItem) loadProperty.getItem()).getJobletProcess());
                        }
                        // Refreshes the editor's view of the updated process.
                        loadedProcess.refreshProcess();

                        // The title is changed only in SVN mode: the working copy's current
                        // revision is kept as curRevisionNumStr, the checked-out suffix is shown,
                        // and the editor is flagged as a checkout.
                        if (AbstractMultiPageTalendEditor.class.isAssignableFrom(editor.getClass())) {
                            ISVNProviderService service = null;
                            AbstractMultiPageTalendEditor multiEditor = (AbstractMultiPageTalendEditor) editor;
                            if (PluginChecker.isSVNProviderPluginLoaded()) {
                                service = GlobalServiceRegister.getDefault().getService(
                                        ISVNProviderService.class);
                                if (service.isProjectInSvnMode()) {
                                    curRevisionNumStr = DOT + 'r' + service.getCurrentSVNRevision(multiEditor.getProcess());
                                    multiEditor.revisionNumStr = checkoutlogRevisionNum;
                                    multiEditor.setName();
                                    multiEditor.setCheckout(true);
                                }
                            }
                        }

                    }

                    @Override
                    public void redo() {
                        // Redo reruns execute; originalProcess is already set, so only the swap
                        // and title update repeat.
                        execute();
                    }

                    @Override
                    public void undo() {
                        // Undo puts the saved original back into the item and the editor; for a
                        // joblet it is cast to JobletProcess.
                        IProcess2 loadedProcess = jobEditorInput.getLoadedProcess();
                        if (property.getItem() instanceof ProcessItem) {
                            ((ProcessItem) property.getItem()).setProcess(originalProcess);

                            ((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(originalProcess);
                        } else if (property.getItem() instanceof JobletProcessItem) {
                            ((JobletProcessItem) property.getItem()).setJobletProcess((JobletProcess) originalProcess);
                            ((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(originalProcess);
                        }
                        ((org.talend.designer.core.ui.editor.process.Process) loadedProcess).updateProcess(originalProcess);
                        loadedProcess.refreshProcess();

                        if (AbstractMultiPageTalendEditor.class.isAssignableFrom(editor.getClass())) {
                            AbstractMultiPageTalendEditor multiEditor = (AbstractMultiPageTalendEditor) editor;
                            // Restores the working-copy suffix; it is null when execute did not
                            // run in SVN mode.
                            multiEditor.revisionNumStr = curRevisionNumStr;
                            multiEditor.setName();
                            multiEditor.setCheckout(true);
                        }
                    }
                });
            }

        }

    }

    /**
     * Returns the active editor of the workbench's active window and page.
     */
    public IEditorPart getEditor() {
        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        return editor;
    }

    /**
     * 
     * check is job exist on SVN
     */
    public boolean isJobExistOnSVN(Property property) {
        // A property not attached to a resource is reloaded from the repository; the answer is
        // false if that fails or it is still detached.
        if (property.eResource() == null) {
            try {
                property = ProxyRepositoryFactory.getInstance().getUptodateProperty(property);
            } catch (PersistenceException e) {
                return false;
            }
            if (property.eResource() == null) {
                return false;
            }

        }

        // Side effects: isRefProject and eclipseProject are set here for later calls.
        isRefProject = !ProjectManager.getInstance().isInCurrentMainProject(property);
        Project project = ProjectManager.getInstance().getProject(property);
        // The project's branch folder is appended to the SVN location, e.g. location ".../DEMO"
        // with branch "trunk" becomes ".../DEMO/trunk".
        String refFolderString = ProjectManager.getInstance().getMainProjectBranch(project);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String currentFilePath;
        eclipseProject = workspace.getRoot().getProject(
                ProjectManager.getInstance().getProject(property).getTechnicalLabel());
        try {
            projectUrl = ProjectUrlHelper.fromUrl(this.projectURL);
            projectUrl.setLocation(projectUrl.getLocation() + "/" + refFolderString); //$NON-NLS-1$
            // Without a handler no SVN query is possible, so the job counts as absent.
            if (svnHandler == null) {
                return false;
            }
            currentFilePath = URIHelper.getFile(property.eResource().getURI()).getLocation().toPortableString();
            // Keeps the path relative to the project location. For
            // example, ".../DEMO/process/a/job_0.1.properties" with folder "process" becomes
            // "process/a/job_0.1.properties".
            currentFilePath = new Path(currentFilePath).makeRelativeTo(eclipseProject.getLocation()).toPortableString();

            // The job exists when svn list on location plus relative path returns at least one
            // entry; any ClientException from the query gives false.
            return svnHandler.list(projectUrl.getLocation() + SEP_CHAR + currentFilePath).length > 0;

        } catch (PersistenceException e) {
            // A PersistenceException is reported and the method returns false.
            ExceptionHandler.process(e);
        } catch (ClientException e) {
            return false;
        }
        return false;

    }

    /**
     * 
     * get SVN Elements and its historical versions
     */
    public LogMessage[] getContentElements(Property property) {

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String currentFilePath;
        String fileExtension;

        // Same project and branch setup as isJobExistOnSVN, which also sets isRefProject and
        // eclipseProject.
        isRefProject = !ProjectManager.getInstance().isInCurrentMainProject(property);
        Project project = ProjectManager.getInstance().getProject(property);
        String refFolderString = ProjectManager.getInstance().getMainProjectBranch(project);

        eclipseProject = workspace.getRoot().getProject(
                ProjectManager.getInstance().getProject(property).getTechnicalLabel());
        try {
            projectUrl = ProjectUrlHelper.fromUrl(this.projectURL);
            projectUrl.setLocation(projectUrl.getLocation() + "/" + refFolderString); //$NON-NLS-1$
            // Without a handler the previous log result is returned, null if none was fetched.
            if (svnHandler == null) {
                return logMessages;
            }
            // Detached items are reloaded so their affected resources and resource URI can be
            // read.
            if (property.getItem().eResource() == null || property.getItem().eContainer() == null) {
                property = ProxyRepositoryFactory.getInstance().getUptodateProperty(property);
            }
            this.affactedRes = new ArrayList<String>();
            XmiResourceManager xmiResourceManager = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();
            fileExtension = property.getItem().getFileExtension();
            // Each resource path is made relative to the project's workspace path, e.g.
            // "/DEMO/process/a/job_0.1.item" becomes "process/a/job_0.1.item".
            for (Resource resoruce : xmiResourceManager.getAffectedResources(property)) {
                URI uri = resoruce.getURI();
                IPath path = URIHelper.convert(uri);
                path = path.makeRelativeTo(eclipseProject.getFullPath());
                String resourcePath = path.toPortableString();
                // If the item reports no extension, the first XMI or CWM resource whose path has
                // one supplies it; once non-empty it is not replaced.
                if ((fileExtension == null || fileExtension.isEmpty())
                        && (resoruce instanceof TalendXMIResource || resoruce instanceof CwmResource)) {
                    fileExtension = path.getFileExtension();
                }
                // A path ending in "properties" becomes checkoutPropertyFile (the last such wins);
                // every other path goes to affactedRes.
                if (resoruce != null && resourcePath.endsWith("properties")) { //$NON-NLS-1$
                    checkoutPropertyFile = resourcePath;
                } else {
                    affactedRes.add(resourcePath);
                }
            }

            // Falls back to "item" only when no extension was found; an empty string is kept.
            if (fileExtension == null) {
                fileExtension = "item"; //$NON-NLS-1$
            }

            // History is read for the item file, not the property:
            // ".../DEMO/process/a/job_0.1.properties" with extension "item" becomes
            // "process/a/job_0.1.item", queried at ".../DEMO/trunk/process/a/job_0.1.item".
            currentFilePath = URIHelper.getFile(property.eResource().getURI()).getLocation().toPortableString();
            IPath filePath = new Path(currentFilePath).removeFileExtension().addFileExtension(fileExtension);
            currentFilePath = filePath.makeRelativeTo(eclipseProject.getLocation()).toPortableString();
            logMessages = svnHandler.logMessages(projectUrl.getLocation() + SEP_CHAR + currentFilePath);

        } catch (PersistenceException e) {
            // A PersistenceException is reported and the previous log result is returned.
            ExceptionHandler.process(e);
        }
        return logMessages;
    }

    /**
     * Downloads the files of one log entry into the temp folder and loads them into the editor;
     * needs eclipseProject, checkoutPropertyFile and affactedRes from getContentElements, and any
     * exception is caught and reported.
     */
    public void rewriteJobPropertyFile(LogMessage checkOutObject, IRepositoryViewObject repositoryObject) {

        try {
            IPath eclipseProjectPath = eclipseProject.getLocation();
            IPath checkoutPropertyPath = new Path(checkoutPropertyFile);
            Property property = repositoryObject.getProperty();
            String currentFolderType = ERepositoryObjectType.getFolderName(ERepositoryObjectType.getItemType(property.getItem()));
            // Rebuilt on every call, so rewriteProcess deletes temp copies matching this call's
            // affected files.
            affactedFile = new ArrayList<File>();
            String checkoutFilePath;
            for (String affactedPath : affactedRes) {
                affactedFile.add(new File(eclipseProjectPath.append(affactedPath).toPortableString()));
            }
            this.projectUrl = ProjectUrlHelper.fromUrl(this.projectURL);
            org.talend.core.model.general.Project project = ProjectManager.getInstance().getCurrentProject();
            String remoteProjectURL = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
            // Log paths are relative to the repository root, so the root from svn info on the
            // project location is prefixed to each, e.g. root R plus
            // "/DEMO/trunk/process/a/job_0.1.item".
            String svnRepositoryPath = svnHandler.info(eclipseProjectPath.toString()).getRepository();
            // Stored for rewriteProcess, which builds the editor suffix from it.
            this.logRevisionNum = checkOutObject.getRevision().getNumber();
            ChangePath[] changedPaths = checkOutObject.getChangedPaths();
            IPath tempPath = eclipseProjectPath.append("temp"); //$NON-NLS-1$
            // Replaced by "temp/<property file name>" when the revision contains a file with the
            // property extension.
            IPath targetRelativePath = new Path("temp"); //$NON-NLS-1$
            for (ChangePath changePath : changedPaths) {
                int nodeKind = changePath.getNodeKind();
                // Only files that were added or modified are downloaded; deleted or replaced
                // entries and directories are skipped.
                if (nodeKind == NodeKind.file) {
                    char action = changePath.getAction();

                    // only added or modified files
                    if (action == 'A' || action == 'M') {
                        checkoutFilePath = changePath.getPath();

                        if (checkoutFilePath != null) {
                            checkoutFilePath = svnRepositoryPath + checkoutFilePath;
                            // Contents are read at the revision of the chosen log entry.
                            byte[] propertyFileContent = svnHandler.fileContents(checkoutFilePath, this.logRevisionNum);
                            String checkoutExtension = new Path(checkoutFilePath).getFileExtension();
                            String fileExtension;
                            IPath targetPath;
                            // Matching uses only the extension: a changed file with the property
                            // file's extension is written to temp under the property file's name.
                            if (checkoutExtension != null && checkoutExtension.equals(checkoutPropertyPath.getFileExtension())) {
                                targetPath = tempPath.append(checkoutPropertyPath.lastSegment());
                                targetRelativePath = new Path("temp").append(checkoutPropertyPath.lastSegment()); //$NON-NLS-1$
                                updateFileContent(new File(targetPath.toPortableString()), propertyFileContent);
                            } else {
                                // Any other changed file takes the temp name of the first affected
                                // file with the same extension, e.g. a changed ".item" becomes
                                // temp/job_0.1.item; a file matching no extension is read but not
                                // written.
                                for (File outputFile : affactedFile) {
                                    targetPath = eclipseProjectPath.append("temp").append(outputFile.getName()); //$NON-NLS-1$
                                    fileExtension = new Path(outputFile.getPath()).getFileExtension();
                                    if (checkoutExtension != null && checkoutExtension.equals(fileExtension)) {
                                        updateFileContent(new File(targetPath.toPortableString()), propertyFileContent);
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }

            }
            // In headless mode no editor is refreshed, so nothing loads the downloaded files.
            if (!CommonsPlugin.isHeadless()) {
                refreshEditor(repositoryObject, property, targetRelativePath);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
    
    /**
     * The regex keeps everything from "/trunk", "/branches/<name>" or "/tags/<name>" to the end,
     * provided typeFolder follows; e.g. "R/DEMO/trunk/process/a/job.item" with "process" gives
     * "/trunk/process/a/job.item", and no match gives null.
     */
    private String getProjectRelativePath(String path, String typeFolder) {
        // Branch and tag names may not contain slash, backslash or whitespace; typeFolder is
        // inserted as regex text, so its special characters take effect.
        Pattern pattern = Pattern.compile("^(.*)(/(trunk|branches/[^/\\\\\\s]+|tags/[^/\\\\\\s]+)(/" + typeFolder + "/.*))$"); //$NON-NLS-1$ //$NON-NLS-2$
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }
    
    
    /**
     * Asks the repository for the latest version of the object by id, state path and type within
     * its own project; a PersistenceException yields null.
     */
    protected IRepositoryViewObject findLatestVersion(IRepositoryViewObject repObj) {
        Project project = ProjectManager.getInstance().getProject(
                repObj.getProperty());
        try {
            IRepositoryViewObject latestVersion = ProxyRepositoryFactory.getInstance().getLastVersion(
                    new org.talend.core.model.general.Project(project), repObj.getId(),
                    repObj.getProperty().getItem().getState().getPath(),
                    ERepositoryObjectType.getItemType(repObj.getProperty().getItem()));
            return latestVersion;
        } catch (PersistenceException e) {
            return null;
        }
    }
    
    /**
     * Fetches one file at logRevisionNum and overwrites, in place, every affected file with the
     * same extension; needs affactedFile and logRevisionNum already set.
     */
    private void updateCurrentJobContents(String checkoutFilePath) throws ClientException, IOException {

        byte[] propertyFileContent = svnHandler.fileContents(checkoutFilePath, this.logRevisionNum);
        for (File outputFile : affactedFile) {
            String checkoutExtension = new Path(checkoutFilePath).getFileExtension();
            String fileExtension = new Path(outputFile.getPath()).getFileExtension();
            if (checkoutFilePath != null && checkoutExtension.equals(fileExtension)) {
                updateFileContent(outputFile, propertyFileContent);
            }
        }
    }

    
    /**
     * Overwrites the file with the given bytes, creating it when its folder exists; the stream is
     * closed in finally even if writing fails.
     */
    private void updateFileContent(File outputFile, byte[] newContent) throws IOException {
        FileOutputStream os = new FileOutputStream(outputFile);
        try {
            os.write(newContent);
            os.flush();
        } finally {
            os.close();
        }
    }

    protected String getSVNCurrentFilePath(String folderPath, String filePath, long num) throws PersistenceException,
            ClientException {
        return null;
    }
    

}
