/*
 * Shows the branches and tags of a Git-backed project in a JFace tree dialog and acts on the entry
 * the user picks. In switch mode, OK logs the project off and logs it back on at the chosen
 * branch, and it tries to restore the old branch if that fails. In copy mode, OK imports only the
 * selected items into the chosen branch, then commits and pushes them, and logs back on at the
 * original branch. Both actions run as workspace operations under the Git scheduling rule.
 * okPressed stores the chosen entry in selectedEntry before either action reads it. switchBranch
 * records oldBranch for its own rollback. A tag button, shown only in switch mode, creates a tag
 * through the remote client and then reloads the tree.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.FatalException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.RestartUtil;
import org.talend.repository.gitprovider.utils.SelectFolderDialog;
import org.talend.repository.items.importexport.handlers.HandlerUtil;
import org.talend.repository.items.importexport.handlers.ImportExportHandlersManager;
import org.talend.repository.items.importexport.handlers.ImportHandlerHelper;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.items.importexport.ui.managers.FilesManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteProviderPlugin;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.utils.json.JSONException;

/**
 * The two constructor flags choose the mode. isSwitch sets the title, the OK label, whether the
 * tag button is visible and the OK action. isForcopy is read only when isSwitch is false.
 */
public class GITSwitchDialog extends Dialog {

    /**
     * Id of the tag button. buttonPressed is not overridden here, so clicks on it are handled only
     * by the selection listener added in addListener.
     */
    private static final int CREATE_TAG_ID = 22;

    private Group group;

    protected TreeViewer treeViewer;

    protected Tree tree;

    protected Project project;

    protected GitHandler gitHandler;

    private IRepositoryView view;

    // The selected items
    private Collection<Item> SelectedItems;

    /**
     * Also decides in okPressed whether switchBranch runs. It takes priority over isForcopy.
     */
    protected boolean isSwitch = false;

    /**
     * Read only in okPressed, and only when isSwitch is false. With both flags false, OK just
     * records the selection and closes.
     */
    protected boolean isForcopy;

    /**
     * Only passed on to the folder picker built by getSelectFolderDialog.
     */
    private RepositoryNode selectedNode;

    /**
     * Like selectedNode, this is only forwarded to the folder picker.
     */
    protected IStructuredSelection selection;

    protected Button createButton;

    private static final String ERROR = "error";

    /**
     * The label provider appends this marker to the current branch's label. isCurrentBranch strips
     * it off again before comparing names.
     */
    protected static final String CURRENTBRANCHTAG = "(current)";

    /**
     * Set by switchBranch before anything changes, so switchBack can log the project back on at
     * the branch it had before.
     */
    protected String oldBranch;

    /**
     * Tree input as returned by the handler's branch listing. The tag button's listener reloads it
     * after the create dialog closes.
     */
    protected List<Object> dirEntryMap;

    /**
     * Raw tree element chosen when OK was pressed. It stays null unless that element was a String.
     * Both switch and copy read it through the getters.
     */
    protected String selectedEntry;

    public XmiResourceManager xmiResourceManager = new XmiResourceManager();

    /**
     * GITSwitchDialog constructor.
     * 
     * @param parentShell
     */
    public GITSwitchDialog(Shell parentShell, IRepositoryView view, Project project, GitHandler gitHandler, boolean isSwitch,
            boolean isForcopy) {
        // Only stores the references. Nothing is fetched from the repository until
        // createDialogArea builds the tree.
        super(parentShell);
        this.view = view;
        this.project = project;
        this.gitHandler = gitHandler;
        this.isSwitch = isSwitch;
        this.isForcopy = isForcopy;
    }

    @Override
    protected Control createContents(Composite parent) {
        // The base class builds the dialog area and the button bar first. This means treeViewer
        // and createButton both exist when addListener attaches to them.
        Control content = super.createContents(parent);
        addListener();
        // The tag button is always created in createButtonsForButtonBar. Outside switch mode it is
        // hidden instead of left out, so addListener can still reference it.
        if (!isSwitch) {
            createButton.setVisible(false);
        }
        return content;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);
        GridLayout sashGrid = new GridLayout();
        createDialogArea.setLayout(sashGrid);
        group = new Group(createDialogArea, SWT.V_SCROLL);
        // The title depends on the mode, and it is set here because the shell exists by the time
        // the dialog area is built.
        if (isSwitch) {
            getShell().setText("Branch management"); //$NON-NLS-1$
        } else {
            getShell().setText("Choose branch"); //$NON-NLS-1$
        }
        GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);
        sashGrid = new GridLayout();
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        group.setLayout(sashGrid);
        group.setSize(400, 250);
        group.pack();

        Label label = new Label(group, SWT.NONE);
        label.setText("Branch Name");//$NON-NLS-1$
        gridData = new GridData(GridData.FILL_BOTH);
        label.setLayoutData(gridData);

        // SWT.MULTI allows several rows to be selected, but the listener and okPressed only look
        // at the first selected element.
        treeViewer = new TreeViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 300;
        gridData.heightHint = 200;
        tree.setLayoutData(gridData);
        treeViewer.setContentProvider(new GITTreeContentProvider(project, gitHandler));
        // Labels change only what is shown; the tree elements remain the raw entry strings. The
        // current-branch marker is appended before the prefix is removed. Example: a current entry
        // "branches/dev" becomes "branches/dev(current)" and is then shown as "dev(current)". A
        // tag entry "tags/v1" is shown as "v1".
        treeViewer.setLabelProvider(new GITTreeLabelProvider(false) {

            @Override
            public String getText(Object element) {
                String text = super.getText(element);
                if (element != null && element instanceof String && isCurrentBranch((String) element)) {
                    text += CURRENTBRANCHTAG;
                }
                if (text.startsWith("branches/")) { //$NON-NLS-1$

                    text = text.substring("branches/".length()); //$NON-NLS-1$
                } else if (text.startsWith("tags/")) { //$NON-NLS-1$

                    text = text.substring("tags/".length()); //$NON-NLS-1$

                }
                return text;
            }
        });
        try {
            // A failure is reported to the user. The tree then gets whatever dirEntryMap already held.
            dirEntryMap = gitHandler.getBranchsfromRepository(project);
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.openError(getShell(), "", e.getMessage()); //$NON-NLS-1$
        }
        // When the fetch above fails, dirEntryMap still holds its earlier value, which is null the
        // first time, and that is what the tree receives.
        treeViewer.setInput(dirEntryMap);
        treeViewer.expandAll();
        return group;
    }

    /**
     * Must run after the buttons exist, because it reads the OK button and adds a listener to
     * createButton. createContents calls it in that order.
     */
    private void addListener() {
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                if (selection != null) {
                    // OK is re-enabled on every selection change and then turned off again if the
                    // first element is not a String or is the current branch. So OK is usable only
                    // for a different branch or tag. It also starts out disabled.
                    Button okBtn = getButton(IDialogConstants.OK_ID);
                    okBtn.setEnabled(true);

                    // isCurrentBranch asks the handler for the current branch each time it is
                    // called, so every selection change makes a fresh lookup.
                    if (!(selection.getFirstElement() instanceof String)
                            || isCurrentBranch(selection.getFirstElement().toString())) {
                        okBtn.setEnabled(false);
                    }
                }
            }
        });

        createButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                CreateBranchTagDialog connectionsDialog = new CreateBranchTagDialog(getShell(), "Source:", //$NON-NLS-1$
                        "Tag name:", "", ""); //$NON-NLS-1$$//$NON-NLS-2$$//$NON-NLS-3$$//$NON-NLS-4$
                int open = connectionsDialog.open();
                if (open == Dialog.OK) {
                    final String sourceName = connectionsDialog.getSourceName();
                    final String target = connectionsDialog.getTagName();
                    // Runs forked (true) and not cancelable (false). createBranchTag therefore
                    // runs off the UI thread, and that is why it shows its own errors through
                    // syncExec.
                    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
                    IRunnableWithProgress runnable = new IRunnableWithProgress() {

                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                monitor.beginTask("create tag", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                                createBranchTag(sourceName, target);
                            } catch (Exception e) {
                                // Errors are handled inside the runnable and it returns normally.
                                // So the InvocationTargetException branch below mostly catches
                                // problems raised by the progress dialog itself.
                                ExceptionHandler.process(e);
                                return;
                            } finally {
                                monitor.done();
                            }
                        }

                    };
                    try {
                        progressDialog.run(true, false, runnable);
                    } catch (InvocationTargetException ex1) {
                        ExceptionHandler.process(ex1);
                    } catch (InterruptedException ex2) {
                        ExceptionHandler.process(ex2);
                    }
                }
                // Runs whether the create dialog was confirmed or cancelled. If the reload fails,
                // the error is only printed and the tree is reset to the list it already had.
                try {
                    dirEntryMap = gitHandler.getBranchsfromRepository(project);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                treeViewer.setInput(dirEntryMap);
                treeViewer.expandAll();

            }

        });

    }

    /**
     * Asks the handler for the current branch on every call. If the lookup fails, the error is
     * printed and the initial value is used for the comparison instead.
     */
    private boolean isCurrentBranch(String folder) {
        boolean isCurrent = false;
        String currentBranch = "";
        try {
            currentBranch = gitHandler.getCurrentBranch(project);
        } catch (JSONException | URISyntaxException | IOException e) {
            e.printStackTrace();
        }
        // Removes the last nine characters (the length of the marker) whenever the marker appears
        // anywhere in the name. Example: "master(current)" becomes "master".
        if (folder.contains(CURRENTBRANCHTAG)) {
            folder = folder.substring(0, folder.length() - CURRENTBRANCHTAG.length());
        }
        // An exact match against the raw element string, so the handler's current-branch value
        // must be in the same form as the listed entries.
        isCurrent = folder.equals(currentBranch);
        return isCurrent;
    }

    @Override
    protected void okPressed() {
        // The chosen action runs to completion before super.okPressed closes the dialog. Switch
        // blocks inside a modal progress dialog. Copy runs its workspace operation directly on the
        // calling thread.
        TreeSelection selection = (TreeSelection) treeViewer.getSelection();
        if (selection.getFirstElement() instanceof String) {
            selectedEntry = (String) selection.getFirstElement();
            if (isSwitch) {
                switchBranch();
            } else if (isForcopy) {
                copyToAnotherBranch();
            }
        }
        super.okPressed();
    }

    /**
     * Builds a folder picker rooted at folder. It reuses this dialog's Git handler, selected node
     * and selection, and gets folder content and label providers.
     */
    protected SelectFolderDialog getSelectFolderDialog(String folder) {
        SelectFolderDialog dialog = new SelectFolderDialog(getShell(), this.gitHandler);
        dialog.setSelectedNode(getSelectedNode());
        dialog.setSelection(getSelection());
        dialog.setInput(folder);
        dialog.setContentProvider(new FolderContentProvider(this.gitHandler));
        dialog.setLabelProvider(new FolderLabelProvider());
        dialog.setMessage(Messages.getString("SwitchBranchAction.choosefolder"));
        return dialog;
    }

    /**
     * Returns null until okPressed has stored a String selection.
     */
    public String getSelectedDirEntry() {
        return this.selectedEntry;
    }

    /**
     * Delete contents under a folder
     * 
     * @param path
     */
    public boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (String element : tempList) {
            // Avoids a doubled separator when the caller passes a path that already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + element);
            } else {
                temp = new File(path + File.separator + element);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The two methods recurse into each other: delFolder empties the subfolder through
                // delAllFile and then deletes the subfolder itself.
                delAllFile(path + File.separator + element);// Delete all
                // files under the folder
                delFolder(path + File.separator + element);// delete the
                // folder itself
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Delete a folder
     * 
     * @param folderPath
     */
    public void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // delete contents
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();// delete the folder
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Builds a workspace runnable that moves the logged-on project to the chosen branch. It runs
     * that under the Git scheduling rule inside a modal forked progress dialog. When the run
     * succeeds, the repository factory is re-initialized; when it fails, the cause is reported.
     */
    private void switchBranch() {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            public void run(IProgressMonitor monitor) throws CoreException {
                // The total is 13 work units. The steps below report 12 of them, and
                // monitor.done() finishes the task on success.
                monitor.beginTask("Switching Branch...", 13); //$NON-NLS-1$
                // Subclass hook. It runs on the worker thread before the offline check and before
                // any state changes.
                beforeSwitchBranch();
                boolean canSwitchBack = true;
                Project currentProject = project;
                Project switchProject = null;
                final RepositoryContext repContext = getRepositoryContext();
                if (repContext.isOffline()) {
                    canSwitchBack = false;
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", "User is offline", null)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                try {
                    // Finds the workspace project that has the same technical label and an equal
                    // EMF URL. If the current project's URL is null, nothing matches and the
                    // FatalException below is thrown.
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    final String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if (currentProject.getEmfProject().getUrl() != null
                                    && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", ex.getMessage(), ex)); //$NON-NLS-1$
                }
                monitor.worked(1);
                if (switchProject == null) {
                    // Thrown outside the try block, before anything has been logged off, so no
                    // switch-back is attempted.
                    throw new FatalException("Can't switch!");
                }
                // Captured before the branch changes, so switchBack can restore it if a later step
                // fails.
                oldBranch = ProjectManager.getInstance().getMainProjectBranch(currentProject);

                try {
                    // Order matters here: log off, point the context at the matched project, set
                    // the chosen branch, clean the handler factory, then log on. The logon reads
                    // the branch that was just set.
                    ProxyRepositoryFactory.getInstance().logOffProject();
                    monitor.worked(1);
                    String branch = getSelectedDirEntry();
                    repContext.setProject(switchProject);
                    ProjectManager.getInstance().setMainProjectBranch(switchProject, branch);
                    monitor.worked(1);

                    GitHandlerFactory.clean();
                    try {
                        RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                    } catch (LoginException e) {
                        // If RestartUtil handles the login failure, run returns normally without
                        // switching back. Otherwise the exception is rethrown and reaches the
                        // rollback in the catch below.
                        if (RestartUtil.handleReStartLoginException(e)) {
                            return;
                        }
                        throw e;
                    }
                    monitor.worked(8);
                    // This code runs on the progress dialog's worker thread, so the navigator
                    // refresh is sent to the UI thread. Cleaning the project node and then setting
                    // the viewer's input again to the same object makes the tree rebuild.
                    getShell().getDisplay().syncExec(new Runnable() {

                        public void run() {
                            final ProjectRepositoryNode repositoryNode = ProjectRepositoryNode.getInstance();
                            repositoryNode.cleanup();
                            IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                            if (repositoryView instanceof CommonNavigator) {
                                CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                                Object input = commonViewer.getInput();
                                commonViewer.setInput(input);
                            }
                        }

                    });
                    monitor.worked(1);
                    // The work unit has an empty body. Executing it with update and resource
                    // unloading turned on, and marked as modified outside a work unit, makes the
                    // factory run its work-unit processing for the newly logged-on project.
                    final RepositoryWorkUnit rwu = new RepositoryWorkUnit(switchProject, "Switch Project") { //$NON-NLS-1$

                        @Override
                        protected void run() throws LoginException, PersistenceException {
                        }
                    };
                    rwu.setAvoidUpdate(false);
                    rwu.setAvoidUnloadResources(false);
                    rwu.setFilesModifiedOutsideOfRWU(true);
                    ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(rwu);
                    monitor.done();
                } catch (Exception ex) {
                    // Rollback: find the project again, then log off and back on at oldBranch.
                    // Failures during the rollback are only reported. The original error is always
                    // rethrown as a CoreException.
                    if (canSwitchBack) {
                        try {
                            Project p = getOldProject();
                            if (p != null) {
                                switchBack(p, monitor);
                            }
                        } catch (PersistenceException e) {
                            ExceptionHandler.process(e);
                        } catch (LoginException e) {
                            ExceptionHandler.process(e);
                        }
                    }
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", ex.getMessage(), ex)); //$NON-NLS-1$
                }
            }

            // Mirrors the forward steps for the old branch, but does not clean the handler factory
            // and does not run the work unit.
            private void switchBack(Project p, IProgressMonitor monitor) throws LoginException, PersistenceException {
                final RepositoryContext repContext = getRepositoryContext();
                ProxyRepositoryFactory.getInstance().logOffProject();
                repContext.setProject(p);
                ProjectManager.getInstance().setMainProjectBranch(p, oldBranch);
                RemoteProviderPlugin.getDefault().logonProject(p, monitor);
                getShell().getDisplay().syncExec(new Runnable() {

                    public void run() {
                        final ProjectRepositoryNode repositoryNode = ProjectRepositoryNode.getInstance();
                        repositoryNode.cleanup();
                        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                        if (repositoryView instanceof CommonNavigator) {
                            CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                            Object input = commonViewer.getInput();
                            commonViewer.setInput(input);
                        }
                    }

                });
            }

            // Repeats the label and URL lookup from run. It returns null if nothing matches or the
            // project list cannot be read, and then the caller skips the rollback.
            private Project getOldProject() {
                Project currentProject = project;
                Project switchProject = null;
                try {
                    RepositoryContext repContext = getRepositoryContext();
                    repContext.getFields();
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    final String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if (currentProject.getEmfProject().getUrl() != null
                                    && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                    return switchProject;
                } catch (PersistenceException e) {
                    e.printStackTrace();
                } catch (BusinessException e) {
                    e.printStackTrace();
                }
                return switchProject;
            }

        };
        // Runs the switch under a Git rule derived from the workspace root. AVOID_UPDATE groups
        // resource change notifications until the run ends. CoreException is wrapped so the
        // progress dialog can pass it on.
        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(schedulingRule);
                    workspace.run(runnable, rule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            // A null parent shell, a forked run and no cancel button. initialize is skipped when
            // the run fails. An interruption is ignored without being reported.
            ProgressMonitorDialog pmd = new ProgressMonitorDialog(null);
            pmd.run(true, false, iRunnableWithProgress);
            ProxyRepositoryFactory.getInstance().initialize();
        } catch (InvocationTargetException e) {
            ExceptionHandler.process(e.getCause());
        } catch (InterruptedException e) {
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

    }

    /**
     * Synchronized on the dialog. It reads the admin URL from the context field "url", along with
     * the login and the clear password. The target name is given a "tags/" prefix: "v1" becomes
     * "tags/v1". A client for that URL then creates the tag from sourceName.
     */
    private synchronized void createBranchTag(final String sourceName, final String target) {
        RepositoryContext repositoryContext = (RepositoryContext) CorePlugin.getContext().getProperty(
                Context.REPOSITORY_CONTEXT_KEY);
        String adminUrl = (String) repositoryContext.getFields().get("url");
        String svnUser = repositoryContext.getUser().getLogin();
        String pass = repositoryContext.getClearPassword();
        String newtarget = "tags/" + target; //$NON-NLS-1$
        try {
            IClient administratorClient = ClientFactory.getInstance().getClient(adminUrl);
            administratorClient.createTagProject(svnUser, pass, sourceName, newtarget);
        } catch (final Exception e) {
            // The tag button's listener calls this from a forked progress runnable, so the error
            // box is sent to the UI thread.
            Display.getDefault().syncExec(new Runnable() {

                public void run() {
                    MessageDialog.openError(getParentShell(), "", e.getMessage()); //$NON-NLS-1$
                }
            });
        }
    }

    /**
     * Empty hook for subclasses. switchBranch calls it on the worker thread before its offline
     * check.
     */
    protected void beforeSwitchBranch() {

    }

    /**
     * Copies the selected items into the chosen branch. It indexes the current project's files,
     * logs on at the target branch, imports only the selected item paths, stages, commits and
     * pushes them, and then logs back on at the original branch. Runs with a null monitor on the
     * calling thread.
     */
    protected void copyToAnotherBranch() {

        // Copy to branch
        IWorkspaceRunnable action = new IWorkspaceRunnable() {

            public void run(IProgressMonitor pm) throws CoreException {
                // Uses ProjectManager's current project rather than the project field. The
                // original branch is read here, before anything switches.
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                String oldBranch = ProjectManager.getInstance().getMainProjectBranch(currentProject);
                Project switchProject = null;
                String switchBranch = getSelectedString();
                // Filled from the current project's folder before logoff, and later used as the
                // import source once the target branch is logged on.
                FilesManager manager = new FilesManager();
                IProject iproject = null;
                try {
                    iproject = ResourceUtils.getProject(currentProject);
                } catch (PersistenceException e1) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e1.getMessage(), e1)); //$NON-NLS-1$
                }
                IPath projectLocation = iproject.getLocation();
                File folder = new File(projectLocation.toString());
                manager.collectPath2Object(folder);
                // setSelectedItems must have been called with a non-null collection before OK is
                // pressed in copy mode, because the items are iterated here.
                Collection<Item> items = getSelectedItems();
                List<IPath> itemsPathes = new ArrayList<IPath>();
                for (Item item : items) {
                    // Drops the first two segments of the item's resource URI path to get a path
                    // relative to the project. Example: "/a/b/process/x.item" becomes
                    // "process/x.item". The import filter below compares against these paths.
                    IPath itemFile = new Path(item.eResource().getURI().path()).removeFirstSegments(2);
                    itemsPathes.add(itemFile);
                }
                try {
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    final String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)
                                && currentProject.getEmfProject().getUrl() != null
                                && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                            switchProject = p;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", ex.getMessage(), ex)); //$NON-NLS-1$
                }

                pm.worked(1);
                if (switchProject == null) {
                    throw new FatalException("Can't copy!");
                }
                ProxyRepositoryFactory.getInstance().logOffProject();
                pm.worked(1);
                final RepositoryContext repContext = getRepositoryContext();
                repContext.setProject(switchProject);
                pm.worked(1);

                // The target branch is set before logon so that the logon opens it. The large
                // worked count happens on a monitor the caller never started.
                ProjectManager.getInstance().setMainProjectBranch(switchProject, switchBranch);
                pm.worked(8);
                Exception logonError = null;
                // A logon failure is kept and rethrown inside the next try. This skips the import
                // but still reaches the finally block and the log-back-on at the original branch
                // further down.
                try {
                    ProxyRepositoryFactory.getInstance().logOnProject(switchProject, pm);
                } catch (LoginException | PersistenceException e1) {
                    logonError = e1;
                }

                // Overrides only how import items are computed. A resource's path is made relative
                // to the folder that holds its project file, and anything not in itemsPathes
                // returns null and is not imported. Resources with no valid project file path are
                // skipped as well.
                ImportExportHandlersManager handlerManager = new ImportExportHandlersManager() {

                    @Override
                    protected ImportHandlerHelper createImportHandlerHelper() {
                        return new ImportHandlerHelper() {

                            @Override
                            public ImportItem computeImportItem(IProgressMonitor monitor, ResourcesManager resManager,
                                    IPath resourcePath, boolean overwrite) throws Exception {
                                IPath projectFilePath = HandlerUtil.getValidProjectFilePath(resManager, resourcePath);
                                if (projectFilePath != null) {
                                    IPath projectRootPath = projectFilePath.removeLastSegments(1);
                                    IPath relativePath = resourcePath.makeRelativeTo(projectRootPath);
                                    if (!itemsPathes.contains(relativePath)) {
                                        return null;
                                    } else {
                                        return super.computeImportItem(monitor, resManager, resourcePath, overwrite);
                                    }
                                }
                                return null;
                            }

                        };
                    }

                };
                // The option is added only for the import and removed in finally, even when the
                // logon error or the import throws.
                ResourceOption importOption = ResourceOption.DEMO_IMPORTATION;
                try {
                    if (logonError != null) {
                        throw logonError;
                    }
                    EmfResourcesFactoryReader.INSTANCE.addOption(importOption);
                    List<ImportItem> populateImportingItems = handlerManager.populateImportingItems(manager, true, pm, false);
                    handlerManager.importItemRecords(pm, manager, populateImportingItems, true,
                            populateImportingItems.toArray(new ImportItem[0]), null);
                    // Uses the handler for the switched project. It stages everything under the
                    // working tree (".") and commits it. If the commit strategy asks for a manual
                    // commit or a wizard, the wizard's message replaces the default one. Push
                    // happens only in NORMAL_MODE.
                    GitHandler gitHandlerForNewLogon = GitHandlerFactory.getHandler(switchProject);
                    gitHandlerForNewLogon.getGit().add().addFilepattern(".").call();
                    String commitMessage = "commit copy to branch items";
                    GitCommitAbstractStrategy commitStrategy = gitHandlerForNewLogon.getGitRepositoryFactory().getCommitStratey();
                    if (commitStrategy.useManualCommit() || commitStrategy.isNeedCommitWizard()) {
                        commitStrategy.launchCommitWizard(gitHandlerForNewLogon, null);
                        commitMessage = commitStrategy.getCommitMessage();
                    }
                    gitHandlerForNewLogon.commit(ProjectUrlHelper
                            .fromUrl(switchProject.getEmfProject().getUrl()).getCommitLogPattern(), commitMessage, null);
                    if (gitHandlerForNewLogon.getMode() == RemoteHandler.NORMAL_MODE) {
                        gitHandlerForNewLogon.push(switchProject, switchBranch, pm);
                    }
                } catch (Exception ex2) {
                    // Import, commit and push errors are reported but not rethrown, so the switch
                    // back below always runs.
                    ExceptionHandler.process(ex2);
                } finally {
                    EmfResourcesFactoryReader.INSTANCE.removOption(importOption);
                }
                // Looks the project up again by label and URL, then restores the original branch
                // and logs on. A logon failure here is only reported.
                ProxyRepositoryFactory.getInstance().logOffProject();
                Project switchBackProject = null;
                try {
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    final String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)
                                && currentProject.getEmfProject().getUrl() != null
                                && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                            switchBackProject = p;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", ex.getMessage(), ex)); //$NON-NLS-1$
                }
                pm.worked(16);
                ProjectManager.getInstance().setMainProjectBranch(switchBackProject, oldBranch);
                try {
                    ProxyRepositoryFactory.getInstance().logOnProject(switchBackProject, pm);
                } catch (LoginException | PersistenceException e) {
                    ExceptionHandler.process(e);
                }
                pm.worked(24);
            }
        };
        // The Git rule is derived from the workspace root, as in switchBranch. The null monitor
        // means no progress is shown. A CoreException from the copy is reported and not rethrown.
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(
                    workspace.getRoot());
            workspace.run(action, rule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e1) {
            ExceptionHandler.process(e1);
        }

    }

    /**
     * Returns the same value as getSelectedDirEntry; copyToAnotherBranch reads the target branch
     * through this getter.
     */
    public String getSelectedString() {
        return this.selectedEntry;
    }

    public Collection<Item> getSelectedItems() {
        return SelectedItems;
    }

    public void setSelectedItems(Collection<Item> selectedItems) {
        SelectedItems = selectedItems;
    }

    /**
     * Does nothing when the dialog was created without a view.
     */
    protected void refreshView() {
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Copies each entry listed under url into branchesPath, passing -1 as the third argument, and
     * then prunes the result with deleteFiles. A listing or copy failure is reported and pruning
     * still runs.
     */
    private void copyBranchFolder(String url, String branchesPath, String branch) {
        try {
            for (String dirEntry : gitHandler.list(url)) {
                gitHandler.copy(url + "/" + dirEntry, branchesPath, -1); //$NON-NLS-1$
            }
        } catch (Exception ex2) {
            ExceptionHandler.process(ex2);
        }
        deleteFiles(branchesPath, branch);
    }

    public RepositoryNode getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(RepositoryNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    public IStructuredSelection getSelection() {
        return selection;
    }

    public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }

    /**
     * Recursively prunes branchesPath. For each entry, the text after the first occurrence of
     * branch is joined to the entry with "/", and one leading slash is removed. Entries named like
     * items, properties or screenshots, or whose built path is not in pathList, are deleted. Other
     * non-empty folders are recursed into.
     */
    private void deleteFiles(String branchesPath, String branch) {
        List<String> pathList = new ArrayList<String>();
        createFolders(pathList);
        try {
            for (String dirEntry : gitHandler.list(branchesPath)) {
                String absPath = dirEntry;

                int branchIndex = absPath.indexOf(branch) + branch.length();
                String path = dirEntry;

                String delePath = absPath.substring(branchIndex) + "/" + path; //$NON-NLS-1$
                if (delePath.indexOf("/") == 0) { //$NON-NLS-1$
                    delePath = delePath.replaceFirst("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
                boolean canFind = false;
                for (String modelPath : pathList) {
                    if (delePath.equals(modelPath)) {
                        canFind = true;
                        break;
                    }
                }

                // The project file at this level is never deleted or recursed into.
                if (!dirEntry.equals("talend.project")) { //$NON-NLS-1$
                    if (dirEntry.contains(".item") || dirEntry.contains(".properties") || dirEntry.contains(".screenshot") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            || !canFind) {
                        gitHandler.delete(branchesPath + "/" + dirEntry); //$NON-NLS-1$
                    } else if (gitHandler.list(branchesPath + "/" + dirEntry).length > 0) { //$NON-NLS-1$
                        deleteFiles(branchesPath + "/" + dirEntry, branch); //$NON-NLS-1$
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * 
     * Get Repository project Folder structure
     * 
     * @param pathList
     */
    private void createFolders(List<String> pathList) {
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.hasFolder()) {
                String folderName = ERepositoryObjectType.getFolderName(type);
                pathList.add(folderName);
            }
        }
        pathList.add("temp"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Generic"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Hive"); //$NON-NLS-1$
        pathList.add("sqlPatterns/MySQL"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Netezza"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Oracle"); //$NON-NLS-1$
        pathList.add("sqlPatterns/ParAccel"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Teradata"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Generic/UserDefined"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Hive/UserDefined"); //$NON-NLS-1$
        pathList.add("sqlPatterns/MySQL/UserDefined"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Netezza/UserDefined"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Oracle/UserDefined"); //$NON-NLS-1$
        pathList.add("sqlPatterns/ParAccel/UserDefined"); //$NON-NLS-1$
        pathList.add("sqlPatterns/Teradata/UserDefined"); //$NON-NLS-1$
        pathList.add("code"); //$NON-NLS-1$
        pathList.add("code/routines"); //$NON-NLS-1$
        pathList.add("code/snippets"); //$NON-NLS-1$
        pathList.add("code/routines/bin"); //$NON-NLS-1$
        pathList.add("code/snippets/bin"); //$NON-NLS-1$
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Created before OK and Cancel, so it comes first in the button bar. createContents hides
        // it when not in switch mode.
        createButton = createButton(parent, CREATE_TAG_ID, "Create a tag", true); //$NON-NLS-1$
        String okLabel = IDialogConstants.OK_LABEL;
        if (isSwitch) {
            okLabel = "Switch"; //$NON-NLS-1$
        }
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // OK starts disabled and stays that way until the selection listener sees a String that is
        // not the current branch.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * Reads the repository context from the runtime plugin's context on each call. Both the switch
     * and the copy call this to set the active project.
     */
    public RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        return (RepositoryContext) ctx.getProperty(Context.REPOSITORY_CONTEXT_KEY);
    }

}
