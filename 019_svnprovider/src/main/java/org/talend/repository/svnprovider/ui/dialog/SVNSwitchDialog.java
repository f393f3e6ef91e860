/*
 * Shows a tree of SVN branch and tag entries and, on OK, either switches the logged-on project to
 * the chosen branch or copies the project's SVN content into it. JFace's createContents builds the
 * dialog area and the button bar first, and only then are the listeners attached. The listeners
 * keep OK enabled only for an entry that is neither the "branches" or "tags" container nor the
 * current branch. okPressed records the selected entry, then runs switchBranch (log off, change
 * branch, log on, with rollback on failure) or copyToAnotherBranch (copy, prune, update, then pick
 * a folder). The isSwitch flag also sets the title, the OK label and whether the tag button is
 * shown.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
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
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.FatalException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteProviderPlugin;
import org.talend.repository.svnprovider.SvnEclipseHandler;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.talend.repository.ui.views.IRepositoryView;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

public class SVNSwitchDialog extends Dialog {

    /**
     * Button id for "Create a tag". It differs from OK_ID (0) and CANCEL_ID (1), so JFace's
     * buttonPressed neither closes nor cancels the dialog for it; its own selection listener does
     * the work.
     */
    private static final int CREATE_TAG_ID = 22;

    private Group group;

    private TreeViewer treeViewer;

    /**
     * Caller-supplied entries used as the tree input, and set as the input again after the tag
     * button is used.
     */
    private List<DirEntry> dirEntryList;

    /**
     * Set only in okPressed, when the first selected element is a DirEntry; switchBranch and
     * copyToAnotherBranch read it through getSelectedDirEntry.
     */
    private DirEntry selectedEntry;

    private Tree tree;

    private Project project;

    private SvnHandler svnHandler;

    private IRepositoryView view;

    /**
     * When true, the dialog is in switch mode: the title is "Branch management", OK reads
     * "Switch", the tag button is visible and okPressed runs switchBranch.
     */
    private boolean isSwitch = false;

    /**
     * Consulted only when isSwitch is false; it makes okPressed run copyToAnotherBranch.
     */
    private boolean isForcopy;

    /**
     * Passed unchanged to the SelectFolderDialog built in getSelectFolderDialog; it is set only by
     * the caller through setSelectedNode.
     */
    private RepositoryNode selectedNode;

    private IStructuredSelection selection;

    /**
     * Assigned in createButtonsForButtonBar, which runs inside super.createContents, so it is
     * non-null by the time addListener uses it.
     */
    private Button createButton;

    /**
     * Branch value read from the repository context just before a switch; switchBack writes it
     * back if the switch fails. It may be null when the context had no entry.
     */
    private String oldBranch;

    /**
     * Only stores the arguments; no widgets exist until open() calls createContents.
     */
    public SVNSwitchDialog(final Shell parentShell, final IRepositoryView view, final List<DirEntry> dirEntryList,
            final Project project, final SvnHandler svnHandler, final boolean isSwitch, final boolean isForcopy) {
        super(parentShell);
        this.view = view;

        this.dirEntryList = dirEntryList;

        this.project = project;
        this.svnHandler = svnHandler;
        this.isSwitch = isSwitch;
        this.isForcopy = isForcopy;

    }

    @Override
    protected Control createContents(Composite parent) {
        // The tag button is created in every mode and only hidden here outside switch mode, so
        // createButton is never null for addListener.
        Control content = super.createContents(parent);
        addListener();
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

        // Title depends on the mode; the group holds the label and the branch tree.
        group = new Group(createDialogArea, SWT.V_SCROLL);
        if (isSwitch) {
            getShell().setText("Branch management");
        } else {
            getShell().setText("Choose branch");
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
        label.setText("Branch Name");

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

        // The content provider receives the project and SVN handler. The label provider is
        // subclassed so that any entry isCurrentBranch matches is shown with " (current)".
        treeViewer.setContentProvider(new SvnRepositorySelectionTreeContentProvider(project, svnHandler));
        treeViewer.setLabelProvider(new SvnRepositorySelectionTreeLabelProvider(false) {

            @Override
            public String getText(Object element) {
                String text = super.getText(element);
                if (element != null && (element instanceof DirEntry)) {
                    DirEntry entry = (DirEntry) element;
                    if (isCurrentBranch(entry)) {
                        text = text + " (current)";
                    }
                }
                return text;
            }
        });

        treeViewer.setInput(dirEntryList);

        // Input is set before expandAll, so every level the content provider returns is shown
        // opened.
        treeViewer.expandAll();

        return group;
    }

    private void addListener() {
        // Reacts only when the first selected element is a DirEntry; for any other element the OK
        // button keeps its previous state.
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                if (selection != null) {
                    if (selection.getFirstElement() instanceof DirEntry) {
                        DirEntry folder = (DirEntry) selection.getFirstElement();
                        // Button id 0 is IDialogConstants.OK_ID. For example, with the main branch
                        // at "branches/b1", selecting "trunk" enables OK, while selecting "b1" or
                        // the "tags" container disables it.
                        Button okBtn = getButton(0);
                        if (folder.getPath().equals("branches") || folder.getPath().equals("tags") || isCurrentBranch(folder)) {
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setEnabled(true);
                        }
                    }
                }
            }
        });

        // Opens CreateTagDialog and, on OK, creates the tag from the chosen source name in a
        // forked, non-cancelable progress dialog.
        createButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                CreateTagDialog connectionsDialog = new CreateTagDialog(getShell());
                int open = connectionsDialog.open();
                if (open == Window.OK) {
                    final String sourceName = connectionsDialog.getSourceName();
                    final String target = connectionsDialog.getTagName();
                    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
                    IRunnableWithProgress runnable = new IRunnableWithProgress() {

                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                monitor.beginTask("create tag", IProgressMonitor.UNKNOWN);
                                // Errors from createNewTag are handled inside the runnable, so
                                // they reach ExceptionHandler here rather than coming out of
                                // progressDialog.run as InvocationTargetException.
                                svnHandler.createNewTag(project, sourceName, target);
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            } finally {
                                monitor.done();
                            }
                        }
                    };

                    try {

                        progressDialog.run(true, false, runnable);
                    } catch (InvocationTargetException e1) {
                        ExceptionHandler.process(e1);
                    } catch (InterruptedException e2) {
                        ExceptionHandler.process(e2);
                    }
                }
                // refresh viewer
                treeViewer.setInput(dirEntryList);
            }
        });
    }

    /**
     * Rebuilds the entry's full path and compares it with the project's main branch, with a
     * leading "/" added. Example: main branch "branches/b1" becomes "/branches/b1"; an entry with
     * abs path "/repo/branches" and path "b1" gives "/repo/branches/b1", which ends with it, so
     * the result is true. An entry under "/" named "trunk" gives "/trunk". A null main branch
     * always gives false.
     */
    private boolean isCurrentBranch(DirEntry folder) {
        boolean isCurrent = false;
        String mainProjectBranch = ProjectManager.getInstance().getMainProjectBranch(project);
        if (mainProjectBranch != null) {
            if (!mainProjectBranch.startsWith("/")) {
                mainProjectBranch = "/" + mainProjectBranch;
            }
            String svnPath = folder.getAbsPath();
            // The root abs path "/" already ends with a slash, so no second one is added.
            if (!folder.getAbsPath().equals("/")) {
                svnPath = svnPath + "/";
            }
            svnPath = svnPath + folder.getPath();
            if (mainProjectBranch.equals(svnPath) || svnPath.endsWith(mainProjectBranch)) {
                isCurrent = true;
            }
        }
        return isCurrent;
    }

    @Override
    protected void okPressed() {
        TreeSelection selection = (TreeSelection) treeViewer.getSelection();
        if (selection.getFirstElement() instanceof DirEntry) {
            selectedEntry = (DirEntry) selection.getFirstElement();
            if (isSwitch) {
                switchBranch();
            } else if (isForcopy) {
                copyToAnotherBranch();
            }
        }

        super.okPressed();
    }

    /**
     * Builds a folder chooser rooted at the given entry and carrying this dialog's node and
     * selection. The caller opens it; the method is protected so a subclass can supply another
     * dialog.
     */
    protected SelectFolderDialog getSelectFolderDialog(DirEntry folder) {
        SelectFolderDialog dialog = new SelectFolderDialog(getShell(), svnHandler);
        dialog.setSelectedNode(this.getSelectedNode());
        dialog.setSelection(this.getSelection());
        dialog.setInput(folder);

        dialog.setContentProvider(new FolderContentProvider(svnHandler));
        dialog.setLabelProvider(new FolderLabelProvider());
        dialog.setMessage(Messages.getString("SwitchBranchAction.choosefolder"));

        return dialog;
    }

    public DirEntry getSelectedDirEntry() {
        return this.selectedEntry;
    }

    /**
     * Deletes everything under a directory but leaves the directory itself. It returns false when
     * the path is missing or is not a directory, and true only if at least one subdirectory was
     * found; a directory holding only files gives false. Example: "/tmp/a" with f.txt and sub/ has
     * f.txt deleted, sub emptied through the recursion and removed by delFolder, returns true, and
     * "/tmp/a" remains.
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
            // The separator is added only when the path lacks one, so the file check never builds
            // a doubled separator.
            if (path.endsWith(File.separator)) {

                temp = new File(path + element);

            } else {

                temp = new File(path + File.separator + element);

            }
            if (temp.isFile()) {

                temp.delete();

            }
            if (temp.isDirectory()) {

                // delAllFile and delFolder recurse into each other: delFolder empties the
                // subdirectory again before deleting it, and only an empty directory can be
                // removed by File.delete.
                delAllFile(path + File.separator + element);

                delFolder(path + File.separator + element);

                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empties the folder and then removes it; File.delete reports failure only through its return
     * value, which is ignored. Exceptions go to ExceptionHandler instead of the caller.
     */
    public void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // delete all files in the folder

            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete(); // delete the folder
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Three layers run the switch. The IWorkspaceRunnable does the work. The IRunnableWithProgress
     * runs it through workspace.run under the workspace root rule. The ProgressMonitorDialog forks
     * that onto a background thread. A CoreException thrown by the work comes back as the cause of
     * an InvocationTargetException and is shown in a message box.
     */
    private void switchBranch() {

        final IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                // Twelve ticks are planned, and 1 + 1 + 1 + 8 are reported before done() completes
                // the bar.
                monitor.beginTask("Switching Branch...", 12);

                // The subclass hook runs on the forked background thread, before the offline check
                // and outside the try block.
                beforeSwitchBranch();
                // Cleared only for the offline case, so no rollback is attempted when the user is
                // offline.
                boolean canSwitchBack = true;
                try {
                    Project currentProject = project;
                    Project switchProject = null;
                    RepositoryContext repContext = (RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                            .getProperty("repositoryContext");
                    if (repContext.isOffline()) {
                        canSwitchBack = false;
                        throw new PersistenceException(Messages.getString("SVNSwitchDialog.userHasBeenOffline"));
                    }
                    // The switch target is the freshly read project with the same label and the
                    // same non-null EMF URL as the current project. If the current URL is null,
                    // nothing matches and a FatalException is thrown.
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();

                    for (Project p : projects) {
                        if (p.getLabel().equals(currentProject.getLabel())) {
                            if (currentProject.getEmfProject().getUrl() != null
                                    && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                    monitor.worked(1);
                    if (switchProject == null) {
                        throw new FatalException("Can't switch!");
                    }
                    // Order matters: log off first, then point the context at the fresh project,
                    // remember its branch, set the new branch, and log on again.
                    ProxyRepositoryFactory.getInstance().logOffProject();
                    monitor.worked(1);

                    repContext.setProject(switchProject);
                    // The key is "branchSelection_" plus the technical label, and it is read
                    // before the new branch is set, so switchBack can restore the value.
                    oldBranch = (String) repContext.getFields().get("branchSelection_" + switchProject.getTechnicalLabel());

                    DirEntry folder = getSelectedDirEntry();

                    // Maps the entry to a repository-relative path. "trunk" stays "trunk"; "v1"
                    // whose parent segment is "tags" becomes "tags/v1"; any other name, under
                    // "branches" or elsewhere, becomes "branches/<name>".
                    String path = folder.getPath();
                    String switchPath = "";
                    if (path.equals("trunk")) {
                        switchPath = path;
                    } else {
                        String parentPath = new Path(folder.getAbsPath()).lastSegment();
                        if (parentPath.equals("branches")) {
                            switchPath = "branches/" + path;
                        } else if (parentPath.equals("tags")) {
                            switchPath = "tags/" + path;
                        } else {
                            switchPath = "branches/" + path;
                        }
                    }

                    ProjectManager.getInstance().setMainProjectBranch(switchProject, switchPath);
                    monitor.worked(1);

                    // Logging on with the new main branch is given most of the ticks (8 of 12).
                    RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);

                    monitor.worked(8);

                    // The repository view belongs to the UI thread, so it is reset through
                    // syncExec. The node cache is cleared and the viewer's own input is set again
                    // to rebuild the tree; this only happens when the view is a CommonNavigator.
                    getShell().getDisplay().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            ProjectRepositoryNode.getInstance().cleanup();
                            IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                            if (repositoryView instanceof CommonNavigator) {
                                CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                                Object input = commonViewer.getInput();
                                commonViewer.setInput(input);
                            }
                        }
                    });

                    monitor.done();
                } catch (PersistenceException e) {
                    // Unless the user was offline, tries to log back on to the previous branch;
                    // any failure of that rollback is only logged. The original error is always
                    // rethrown as a CoreException carrying the plugin id.
                    if (canSwitchBack) {
                        try {
                            Project p = getOldProject();
                            if (p != null) {
                                switchBack(p, monitor);
                            }
                        } catch (PersistenceException e1) {
                            ExceptionHandler.process(e1);
                        } catch (LoginException e1) {
                            ExceptionHandler.process(e1);
                        }
                    }
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.svnprovider", e.getMessage(), e));
                } catch (final LoginException e) {
                    // If the old project can be found, it switches back and rethrows. If none is
                    // found, it schedules an error dialog that closes the workbench and does not
                    // rethrow. If the rollback itself fails, that error is logged and the original
                    // one is still rethrown.
                    boolean needThrow = true;
                    try {
                        Project p = getOldProject();
                        if (p != null) {
                            switchBack(p, monitor);
                        } else {
                            Display.getDefault().asyncExec(new Runnable() {

                                @Override
                                public void run() {
                                    String reason = e.getMessage();
                                    // A null or blank login message is replaced by a fixed text,
                                    // so the dialog never shows an empty reason.
                                    if (reason == null || reason.trim().isEmpty()) {
                                        reason = Messages.getString("SVNSwitchDialog.canNotObtainProject.empty");
                                    }
                                    MessageDialog dialog = new MessageDialog(DisplayUtils.getDefaultShell(false),
                                            Messages.getString("SVNSwitchDialog.canNotObtainProject.title"), null,
                                            Messages.getString("SVNSwitchDialog.canNotObtainProject.message", reason),
                                            MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
                                    dialog.open();
                                    PlatformUI.getWorkbench().close();
                                }
                            });
                            needThrow = false;
                        }
                    } catch (PersistenceException e1) {
                        ExceptionHandler.process(e1);
                    } catch (LoginException e1) {
                        ExceptionHandler.process(e1);
                    }
                    if (needThrow) {
                        throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.svnprovider", e.getMessage(), e));
                    }
                } catch (BusinessException e) {
                    // Same rollback as for PersistenceException, always followed by a rethrow as
                    // CoreException.
                    try {
                        Project p = getOldProject();
                        if (p != null) {
                            switchBack(p, monitor);
                        }
                    } catch (PersistenceException e1) {
                        ExceptionHandler.process(e1);
                    } catch (LoginException e1) {
                        ExceptionHandler.process(e1);
                    }
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.svnprovider", e.getMessage(), e));
                }
            }

            // Mirrors the forward switch: it puts oldBranch back in the context field and as the
            // main branch, sets the project, logs on, and refreshes the repository view the same
            // way.
            private void switchBack(Project p, IProgressMonitor monitor) throws LoginException, PersistenceException {
                p.getEmfProject().eResource();

                RepositoryContext repContext = (RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                        .getProperty("repositoryContext");
                repContext.getFields().put("branchSelection_" + p.getTechnicalLabel(), oldBranch);
                repContext.setProject(p);
                ProjectManager.getInstance().setMainProjectBranch(p, oldBranch);
                RemoteProviderPlugin.getDefault().logonProject(p, monitor);
                getShell().getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        ProjectRepositoryNode.getInstance().cleanup();
                        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                        if (repositoryView instanceof CommonNavigator) {
                            CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                            Object input = commonViewer.getInput();
                            commonViewer.setInput(input);
                        }
                    }
                });
            }

            // Re-reads the project list and applies the same label-and-URL match as the switch. It
            // returns null when there is no match or the read fails; read errors are only printed.
            private Project getOldProject() {
                Project currentProject = project;
                Project switchProject = null;
                try {
                    RepositoryContext repContext = (RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                            .getProperty("repositoryContext");
                    repContext.getFields();

                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();

                    for (Project p : projects) {
                        if (p.getLabel().equals(currentProject.getLabel())) {
                            if (currentProject.getEmfProject().getUrl() != null
                                    && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }

                } catch (PersistenceException e) {
                    e.printStackTrace();
                } catch (BusinessException e) {
                    e.printStackTrace();
                }
                return switchProject;
            }
        };
        final IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    final ISchedulingRule schedulingRule = workspace.getRoot();
                    // AVOID_UPDATE holds back resource change notifications until the runnable
                    // ends, and the root rule blocks other workspace changes while the switch
                    // runs.
                    workspace.run(runnable, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (final CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            // Forked (true) and not cancelable (false). An interruption is ignored, and any other
            // failure is reported through its cause.
            new ProgressMonitorDialog(null).run(true, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            MessageBoxExceptionHandler.process(e.getCause());
        } catch (InterruptedException e) {
            // ignored
        }
    }

    /**
     * Empty hook for subclasses. It is called from the background thread inside the workspace
     * operation.
     */
    protected void beforeSwitchBranch() {

    }

    /**
     * Copies the current project's SVN content into the chosen branch when that branch is empty,
     * then updates the local working copy and opens the folder chooser. Example: "b2" under
     * "/repo/branches" gives switchPath "branches/b2", and with root URL "<root>" the target is
     * "<root>/branches/b2"; path also becomes "branches/b2".
     */
    protected void copyToAnotherBranch() {
        DirEntry folder = getSelectedDirEntry();

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject eclipseProject = workspace.getRoot().getProject(this.project.getTechnicalLabel());
        // Local file system location of the Eclipse project named by the technical label; it is
        // the working copy updated after a copy.
        String urlPath = eclipseProject.getLocation().toOSString();

        String path = folder.getPath();
        String switchPath = "";
        // Container names are used as-is. Any other name becomes "tags/<name>" when listed under
        // the tags container and "branches/<name>" otherwise, and path is changed to match because
        // deleteFiles uses it to find the branch inside absolute paths.
        if (path.equals("branches") || path.equals("trunk") || path.equals("tags")) {
            switchPath = path;
        } else {
            String parentPath = new Path(folder.getAbsPath()).lastSegment();
            if ("tags".equals(parentPath)) {
                switchPath = "tags/" + path;
            } else {
                switchPath = "branches/" + path;
            }
            path = switchPath;
        }
        try {
            new SVNUtil();
            String fromUrl = SVNUtil.getSVNProjectURL(project.getEmfProject());
            String url = ProjectUrlHelper.getProjectRootUrl(project.getEmfProject());
            // Appends a slash to the root URL so switchPath joins it with exactly one separator.
            if (url != null && !url.endsWith("/")) {
                url = url + "/";
            }
            String switchUrl = (url + switchPath);

            // Copy, prune and update happen only when the target lists nothing. The folder chooser
            // opens afterwards in every case, even after an SVN or persistence error.
            if (needCopyFolder(switchUrl)) {

                copyBranchFolder(fromUrl, switchUrl, path);

                SvnEclipseHandler svnEclipseApi = new SvnEclipseHandler(svnHandler);
                svnEclipseApi.update(urlPath);
            }

        } catch (ClientException e) {
            ExceptionHandler.process(e);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        SelectFolderDialog dialog = getSelectFolderDialog(folder);

        dialog.open();
    }

    /**
     * True only when listing the target URL returns zero entries. A ClientException from the
     * listing goes to copyToAnotherBranch's catch, so no copy is made.
     */
    protected boolean needCopyFolder(String switchUrl) throws ClientException {
        if (svnHandler.list(switchUrl).length > 0) {
            return false;
        }
        return true;
    }

    protected void refreshView() {
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Copies each top-level child of the source URL into the target, one copy call per child.
     * deleteFiles then prunes the target, even when the listing failed.
     */
    protected void copyBranchFolder(String url, String branchesPath, String branch) {
        try {
            DirEntry[] list = svnHandler.list(url);

            for (DirEntry dirEntry : list) {

                String cp_url = url + "/" + dirEntry.getPath();

                svnHandler.copy(cp_url, branchesPath, -1L);
            }

        } catch (ClientException e) {

            ExceptionHandler.process(e);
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
     * Prunes a copied tree so that only talend.project and the known folder skeleton remain. A
     * name that contains ".item", ".properties" or ".screenshot", or whose branch-relative path is
     * not in pathList, is deleted. A known folder is kept and, when non-empty, visited recursively
     * with the same branch so its paths stay relative to the branch root.
     */
    protected void deleteFiles(String branchesPath, String branch) {
        List<String> pathList = new ArrayList<String>();

        createFolders(pathList);
        try {
            DirEntry[] list = svnHandler.list(branchesPath);

            for (DirEntry dirEntry : list) {
                String absPath = dirEntry.getAbsPath();
                // Path relative to the branch. Example: branch "branches/b2", abs path
                // "/r/branches/b2/process" and name "Folder1": the text after "branches/b2" is
                // "/process", the joined path is "/process/Folder1", and stripping the leading "/"
                // gives "process/Folder1". A top-level entry named "process" becomes "process".
                int index = absPath.indexOf(branch) + branch.length();
                String path = dirEntry.getPath();
                String delePath = absPath.substring(index) + "/" + path;

                if (delePath.indexOf("/") == 0) {

                    delePath = delePath.replaceFirst("/", "");
                }
                boolean canFind = false;
                for (String modelPath : pathList) {

                    if (delePath.equals(modelPath)) {
                        canFind = true;
                        break;
                    }

                }
                // talend.project is never deleted or visited, at any depth.
                if (!dirEntry.getPath().equals("talend.project")) {

                    if (isFileDirEntry(dirEntry) || !canFind) {
                        svnHandler.delete(branchesPath + "/" + dirEntry.getPath());
                    } else {
                        DirEntry[] list2 = svnHandler.list(branchesPath + "/" + dirEntry.getPath());
                        if (list2.length > 0) {

                            deleteFiles(branchesPath + "/" + dirEntry.getPath(), branch);

                        }
                    }
                }
            }
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Uses substring matching, so "a.properties.bak" also counts as a file entry.
     */
    protected boolean isFileDirEntry(DirEntry dirEntry) {
        if (dirEntry.getPath().contains(".item")
                || dirEntry.getPath().contains(".properties")
                || dirEntry.getPath().contains(".screenshot")) {
            return true;
        }
        return false;
    }

    protected void createFolders(List<String> pathList) {
        // Collects the folder name of every repository object type that has a folder, followed by
        // fixed extra paths. deleteFiles only checks membership, so duplicates do no harm.
        ERepositoryObjectType[] objectTypes = (ERepositoryObjectType[]) ERepositoryObjectType.values();

        for (ERepositoryObjectType type : objectTypes) {
            if (type.hasFolder()) {
                String folderName = ERepositoryObjectType.getFolderName(type);
                pathList.add(folderName);
            }

        }

        // folders not tied to a repository object type
        pathList.add("temp");
        pathList.add("images");
        pathList.add("images/job_outlines");
        pathList.add("images/joblet_outlines");
        pathList.add("sqlPatterns/Generic");
        pathList.add("sqlPatterns/Hive");
        pathList.add("sqlPatterns/MySQL");
        pathList.add("sqlPatterns/Netezza");
        pathList.add("sqlPatterns/Oracle");
        pathList.add("sqlPatterns/ParAccel");
        pathList.add("sqlPatterns/Teradata");

        pathList.add("sqlPatterns/Generic/UserDefined");
        pathList.add("sqlPatterns/Hive/UserDefined");
        pathList.add("sqlPatterns/MySQL/UserDefined");
        pathList.add("sqlPatterns/Netezza/UserDefined");
        pathList.add("sqlPatterns/Oracle/UserDefined");
        pathList.add("sqlPatterns/ParAccel/UserDefined");
        pathList.add("sqlPatterns/Teradata/UserDefined");
        pathList.add("code");
        pathList.add("code/routines");
        pathList.add("code/snippets");

        pathList.add("code/routines/bin");
        pathList.add("code/snippets/bin");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton = createButton(parent, CREATE_TAG_ID, "Create a tag", true);
        String okLabel = IDialogConstants.OK_LABEL;
        if (isSwitch) {
            okLabel = "Switch";
        }
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

}
