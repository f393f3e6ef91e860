/*
 * Provides a dialog for copying checked repository items from the current project into another Git
 * branch. The dialog area stacks three parts: a dependency check box, a filtered checkbox tree of
 * repository nodes pre-checked from the caller's selection, and a tree of branch and tag entries.
 * Choosing a valid branch in that last tree enables OK. On OK the checked nodes are turned into
 * items keyed by id and version, and items whose names already exist on the target branch are
 * resolved through overwrite prompts. Then, inside one workspace operation, the project is logged
 * off, reopened on the target branch, given the chosen item files through the import handlers,
 * committed and pushed, and finally reopened on its original branch and refreshed. The check box
 * listener, the expansion helpers and the item collection all read and write the checked-node sets
 * held in fields, so their results depend on the item tree's current check state.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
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
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jgit.lib.Repository;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.FatalException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.commons.utils.time.TimeMeasure;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.hadoop.IHadoopClusterService;
import org.talend.core.hadoop.repository.HadoopRepositoryUtil;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.impl.PropertyImpl;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IExtendedRepositoryNodeHandler;
import org.talend.core.model.repository.IRepositoryReviewFilter;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryContentManager;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.model.repositoryObject.MetadataColumnRepositoryObject;
import org.talend.core.repository.seeker.RepositorySeekerManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;
import org.talend.core.ui.advanced.composite.FilteredCheckboxTree;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.actions.CopyToAnotherBranchAction;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.ui.refresher.RefresherProvider;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.items.importexport.handlers.HandlerUtil;
import org.talend.repository.items.importexport.handlers.ImportExportHandlersManager;
import org.talend.repository.items.importexport.handlers.ImportHandlerHelper;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.items.importexport.ui.managers.FilesManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.navigator.RepoViewCommonNavigator;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.repository.viewer.ui.provider.RepoCommonViewerProvider;
import org.talend.utils.json.JSONException;

/**
 * Dialog whose item tree and branch tree feed the copy run started from okPressed. It is built
 * from the branch entries, the project and its Git handler, and the selection to pre-check.
 */
public class GITMultiSwitchDialog extends Dialog {

    private GitHandler gitHandler;

    private IRepositoryView view;

    private boolean isSwitch = false;

    private boolean isForcopy;

    /**
     * Input list for the branch tree. GITTreeContentProvider turns it into entries, and the String
     * entries are the branch names the user can pick.
     */
    private List<Object> dirEntryMap;

    private Project project;

    /**
     * The caller's selection. Once the item tree exists, its elements are revealed and checked
     * there and copied into initcheckedNodes.
     */
    private IStructuredSelection selection;

    /**
     * Filtered checkbox tree holding the repository nodes. Its viewer answers every
     * checked-element query in this class.
     */
    private FilteredCheckboxTree filteredCheckboxTree;

    Set checkedNodes = new HashSet<>();

    Set allNode = new HashSet<>();

    Collection repositoryNodes = new ArrayList();

    /**
     * Branch tree. A String selection here enables OK unless it is a group entry or the current
     * branch.
     */
    private TreeViewer treeViewer;

    private Tree tree;

    private GITUtil gitUtil;

    private Button exportDependencies;

    /**
     * Dependencies found by the scan that have no node in the item tree, so they cannot be checked
     * there. The set is refilled at each toggle of the dependency box.
     */
    Collection<IRepositoryViewObject> implicitDependences = new ArrayList<IRepositoryViewObject>();

    /**
     * Nodes to check while the dependency box is on: the checked repository elements plus the
     * dependencies found. It is cleared at each toggle, but the item tree's selection listener
     * keeps adding to it between toggles.
     */
    Set checkedDependency = new HashSet();

    /**
     * Snapshot of the initial selection. It is used to restore the check state when the dependency
     * box is switched off.
     */
    Set initcheckedNodes = new HashSet();

    /**
     * When non-null, this id is handed to the checkbox viewer provider before the item viewer is
     * created.
     */
    private String baseViewId;

    /**
     * Branch name taken from the branch tree when OK is pressed. The copy run reads it back
     * through getSelectedString.
     */
    private String selectedEntry;

    /**
     * Only stores the arguments. No widget exists yet; both trees are built later, when the dialog
     * opens and createDialogArea runs.
     */
    public GITMultiSwitchDialog(final Shell parentShell, IRepositoryView view, List<Object> dirEntryMap, Project project,
            GitHandler gitHandler, boolean isSwitch, boolean isForcopy, IStructuredSelection selection) {
        super(parentShell);
        this.view = view;
        this.dirEntryMap = dirEntryMap;
        this.project = project;
        this.gitHandler = gitHandler;
        this.isSwitch = isSwitch;
        this.isForcopy = isForcopy;
        this.gitUtil = new GITUtil();
        this.selection = selection;
    }

    @Override
    protected Control createContents(final Composite parent) {
        // super.createContents builds both the dialog area and the button bar. The branch tree and
        // the OK button exist only after this call, so the listener and the disabled state must
        // come after it.
        final Control content = super.createContents(parent);
        addListener();
        Button okBtn = getButton(IDialogConstants.OK_ID);
        // OK starts disabled and stays so until a valid branch is picked.
        okBtn.setEnabled(false);
        return content;
    }

    /**
     * Enables OK only for a String selection that is neither the branches nor the tags group entry
     * nor the current branch. Selecting a non-String element leaves the button as it was. Each
     * selection change asks the Git handler for the current branch again.
     */
    private void addListener() {
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                if (selection != null && selection.getFirstElement() instanceof String) {
                    String folder = (String) selection.getFirstElement();
                    Button okBtn = getButton(IDialogConstants.OK_ID);
                    if (folder.equals("branches") || folder.equals("tags") //$NON-NLS-1$ //$NON-NLS-2$
                            || isCurrentBranch(folder)) {
                        okBtn.setEnabled(false);
                    } else {
                        okBtn.setEnabled(true);
                    }
                }
            }

        });
    }

    /**
     * Builds the three parts top to bottom: the dependency check box, then the item tree with its
     * side buttons, then the branch tree. Nothing here depends on user input yet; the listeners
     * only act on later events.
     */
    protected Control createDialogArea(final Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);
        GridLayout sashGrid = new GridLayout();
        createDialogArea.setLayout(sashGrid);
        createItemRoot(createDialogArea);
        createItemList(createDialogArea);
        createBranch(createDialogArea);
        return createDialogArea;
    }

    private void createBranch(Composite createDialogArea) {
        Group group = new Group(createDialogArea, SWT.V_SCROLL);
        // The shell already exists while the dialog area is built, so its title can be set from
        // here.
        this.getShell().setText(Messages.getString("GITMultiSwitchDialog.title"));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);
        GridLayout sashGrid = new GridLayout();
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        group.setLayout(sashGrid);
        group.setSize(400, 250);
        group.setText(Messages.getString("GITMultiSwitchDialog.branchName"));
        group.pack();
        treeViewer = new TreeViewer(group, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 300;
        gridData.heightHint = 200;
        tree.setLayoutData(gridData);
        // The content provider resolves dirEntryMap into branch and tag entries for this project.
        // expandAll below opens every group, so branch names are visible without manual expansion.
        treeViewer.setContentProvider(new GITTreeContentProvider(project, gitHandler));
        treeViewer.setLabelProvider(new GITTreeLabelProvider(false) {

            // Appends a marker to the current branch. For example, an entry dev that equals the
            // handler's current branch shows as "dev (current)". Each label computed asks the
            // handler again.
            @Override
            public String getText(Object element) {
                String text = super.getText(element);
                if (element != null && element instanceof String) {
                    if (isCurrentBranch((String) element)) {
                        text = text + " (current)"; //$NON-NLS-1$
                    }
                }
                return text;
            }
        });
        treeViewer.setInput(dirEntryMap);
        treeViewer.expandAll();
    }

    /**
     * Compares the folder name with the Git handler's current branch for the project. A JSON, URI
     * or IO failure is passed to the exception handler, and the comparison then uses the initial
     * value instead of the handler's answer.
     */
    private boolean isCurrentBranch(String folder) {
        boolean isCurrent = false;
        String currentBranch = ""; //$NON-NLS-1$
        try {
            currentBranch = gitHandler.getCurrentBranch(project);
        } catch (JSONException | URISyntaxException | IOException e) {
            ExceptionHandler.process(e);
        }
        isCurrent = folder.equals(currentBranch);
        return isCurrent;
    }

    /**
     * Creates the dependency check box. Toggling it recomputes what to check. When on, the target
     * is the currently checked repository elements plus every dependency the scan can map to a
     * tree node. When off, it is only the initial selection. Either way each target is revealed
     * and the whole check state is replaced.
     */
    private void createItemRoot(Composite workArea) {
        this.exportDependencies = new Button(workArea, SWT.CHECK);
        this.exportDependencies.setText(Messages.getString("GITMultiSwitchDialog.exportDependenciesText"));
        this.exportDependencies.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Both sets are rebuilt at every toggle, so dependencies of earlier selections do
                // not linger.
                checkedDependency.clear();
                implicitDependences.clear();
                CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
                // This local set shadows the allNode field; only the local one is filled here.
                Set allNode = new HashSet();
                if (exportDependencies.getSelection()) {
                    // The checked elements are captured into checkedDependency, and read again by
                    // the scan, before setCheckedElements below replaces the viewer's check state.
                    refreshExportDependNodes();
                    exportDependenciesSelected();
                    allNode.addAll(checkedDependency);
                } else {
                    // Switching the box off discards any checks made by hand since the dialog
                    // opened and goes back to the initial selection.
                    allNode.addAll(initcheckedNodes);
                }
                Set toselect = new HashSet<>();
                for (Object obj : allNode) {
                    ERepositoryObjectType objectType = getObjectType(obj);
                    expandRoot(objectType);
                    expandParent(exportItemsTreeViewer, obj, objectType);
                    // checkElement may swap a node for handler-supplied dependencies, or for the
                    // node found by property id, so toselect can differ from allNode.
                    checkElement(obj, toselect);
                }
                // Replaces the entire check state: every element not in toselect becomes
                // unchecked.
                exportItemsTreeViewer.setCheckedElements(toselect.toArray());
            }
        });
    }

    /**
     * Scans the dependencies of the currently checked items. Each object found goes into
     * checkedDependency when the tree has a node for it, otherwise into implicitDependences. The
     * items are read before the runnable starts because the runnable runs forked, off the UI
     * thread, and SWT widgets may only be read on the UI thread.
     */
    private void exportDependenciesSelected() {
        Collection<Item> selectedItems = getSelectedItems();
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                monitor.beginTask("Dependencies", 100);

                List<IRepositoryViewObject> repositoryObjects = new ArrayList<IRepositoryViewObject>();
                // Fake processes are cleared both before and after the scan, so it starts and ends
                // with none registered.
                ProcessUtils.clearFakeProcesses();
                for (Item item : selectedItems) {
                    RepositoryNodeUtilities.checkItemDependencies(item, repositoryObjects, false, true);
                }
                monitor.worked(60);

                for (IRepositoryViewObject repositoryObject : repositoryObjects) {
                    // Node lookup may report to the same progress monitor. A null result means the
                    // object has no node in the item tree.
                    Object repositoryNode = RepositoryNodeUtilities.getRepositoryNode(repositoryObject, monitor);
                    if (repositoryNode != null) {
                        checkedDependency.add(repositoryNode);
                    } else {
                        implicitDependences.add(repositoryObject);
                    }
                }
                monitor.worked(90);

                ProcessUtils.clearFakeProcesses();
                monitor.done();
            }

        };

        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        try {
            // fork=true runs the scan in its own thread and cancelable=true lets the user stop it.
            // A failure or cancel leaves the sets partly filled and shows a warning that the
            // dependency list is incomplete.
            dialog.run(true, true, runnable);
        } catch (InvocationTargetException | InterruptedException e) {
            ExceptionHandler.process(e);
            MessageDialog.openWarning(getShell(), Messages.getString("GITMultiSwitchDialog.dependenciesIncomplete.title"), //$NON-NLS-1$
                    Messages.getString("GITMultiSwitchDialog.dependenciesIncomplete.message")); //$NON-NLS-1$
        }
    }

    /**
     * Turns the item tree's check state into the items to copy. Checked leaf nodes are taken as
     * they are. Every checked node that is neither a folder nor the project node also adds all
     * versions of its item, and other checked objects go in directly. collectNodes then maps
     * everything to items keyed by id and version, so an item reached both as a node and as a
     * version appears once.
     */
    private Collection<Item> getSelectedItems() {
        IProxyRepositoryFactory reposiotyFactory = CorePlugin.getDefault().getProxyRepositoryFactory();
        Set checkedElements = new HashSet();
        for (Object obj : filteredCheckboxTree.getCheckedLeafNodes()) {
            checkedElements.add(obj);
        }
        // The try wraps the whole loop, so a persistence failure stops it. Elements after the
        // failing one add nothing, while those gathered so far are still used.
        try {
            // add all versions of each checked item
            for (Object obj : filteredCheckboxTree.getViewer().getCheckedElements()) {
                if (obj instanceof RepositoryNode) {
                    RepositoryNode repositoryNode = (RepositoryNode) obj;
                    if (!isRepositoryFolder(repositoryNode) && !(repositoryNode instanceof ProjectRepositoryNode)) {
                        List<IRepositoryViewObject> objs = reposiotyFactory.getAllVersion(repositoryNode.getId());
                        checkedElements.addAll(objs);
                    }
                } else {
                    checkedElements.add(obj);
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        Object[] elements = checkedElements.toArray();
        Map<String, Item> items = new HashMap<String, Item>();
        collectNodes(items, elements);
        return new ArrayList<Item>(items.values());
    }

    /**
     * Counts simple, stable-system and system folder nodes as folders. Every other node type, the
     * project node included, returns false.
     */
    private static boolean isRepositoryFolder(RepositoryNode node) {
        IRepositoryNode.ENodeType type = node.getType();
        if (type == IRepositoryNode.ENodeType.SIMPLE_FOLDER || type == IRepositoryNode.ENodeType.STABLE_SYSTEM_FOLDER
                || type == IRepositoryNode.ENodeType.SYSTEM_FOLDER) {
            return true;
        }
        return false;
    }

    /**
     * Recursively maps tree objects to items under the key "id(version)". For example, id abc at
     * version 0.1 is stored as "abc(0.1)", so a later duplicate replaces the entry with the same
     * item. Nodes add their own resource item, or an objectless node adds its parent's item, and
     * then their children are visited. View objects add their item when resource-typed. Anything
     * else is offered to every extended node handler.
     */
    private void collectNodes(Map<String, Item> items, Object[] objects) {
        for (Object object : objects) {
            if (object instanceof RepositoryNode) {
                RepositoryNode repositoryNode = (RepositoryNode) object;
                IRepositoryViewObject repositoryObject = repositoryNode.getObject();
                if (repositoryObject != null) {
                    // Only resource-item types are added. For other types the node is skipped, but
                    // its children are still visited below.
                    if (repositoryObject.getRepositoryObjectType().isResourceItem()) {
                        Item item = repositoryObject.getProperty().getItem();
                        items.put(item.getProperty().getId() + "(" + item.getProperty().getVersion() + ")", item);
                    }
                } else if (repositoryNode.getParent() != null && repositoryNode.getParent().getObject() != null) {
                    Item item = repositoryNode.getParent().getObject().getProperty().getItem();
                    if (item.getProperty() != null) {
                        items.put(item.getProperty().getId() + "(" + item.getProperty().getVersion() + ")", item);
                    }
                }
                if (filteredCheckboxTree != null) {
                    if (!isHadoopClusterNode(repositoryNode)) { // not add hadoop cluster child when checked hadoop cluster
                                                                // node
                        IContentProvider contentProvider = filteredCheckboxTree.getViewer().getContentProvider();
                        if (contentProvider instanceof ITreeContentProvider) {
                            Object[] children = ((ITreeContentProvider) contentProvider).getChildren(repositoryNode);
                            collectNodes(items, children);
                        }
                    }
                }
            } else if (object instanceof IRepositoryViewObject) {
                IRepositoryViewObject repositoryObject = (IRepositoryViewObject) object;
                if (repositoryObject.getRepositoryObjectType().isResourceItem()) {
                    Item item = repositoryObject.getProperty().getItem();
                    items.put(item.getProperty().getId() + "(" + item.getProperty().getVersion() + ")", item);
                }
            } else {
                // Every handler that returns a property adds its item, so more than one handler
                // can add entries for the same object.
                for (IExtendedRepositoryNodeHandler nodeHandler : RepositoryContentManager.getExtendedNodeHandler()) {
                    Property property = nodeHandler.getProperty(object);
                    if (property != null) {
                        items.put(property.getId() + "(" + property.getVersion() + ")", property.getItem());
                    }
                }

            }
        }
    }

    /**
     * Without a registered cluster service, no node counts as a cluster node, and the children of
     * every checked node are collected.
     */
    private boolean isHadoopClusterNode(IRepositoryNode repositoryNode) {
        IHadoopClusterService hadoopClusterService = HadoopRepositoryUtil.getHadoopClusterService();
        if (hadoopClusterService != null) {
            return hadoopClusterService.isHadoopClusterNode(repositoryNode);
        }
        return false;
    }

    /**
     * Lays out the label, the item tree and the side buttons in two columns, and expands the tree
     * with redraw off. It then installs the selection listener and checks the initial selection.
     * The checks come last because the expansion helpers they call need the viewer and its items
     * to exist.
     */
    private void createItemList(Composite workArea) {
        Composite itemComposite = new Composite(workArea, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(itemComposite);
        // hint(500, 300) sets the preferred size of the item area in pixels.
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(500, 300).applyTo(itemComposite);

        Label label = new Label(itemComposite, SWT.NONE);
        label.setText(Messages.getString("GITMultiSwitchDialog.labelText"));
        GridDataFactory.swtDefaults().span(2, 1).applyTo(label);

        createTreeViewer(itemComposite);

        TimeMeasure.step(this.getClass().getSimpleName(), "finished to createTreeViewer"); //$NON-NLS-1$

        createSelectionButton(itemComposite);
        CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
        // Redraw is suspended during expansion, so the tree paints once after all levels are open
        // instead of once per level.
        exportItemsTreeViewer.getTree().setRedraw(false);
        exportItemsTreeViewer.expandToLevel(3);
        // expand referenced projects node
        if (exportItemsTreeViewer.getInput() instanceof ProjectRepositoryNode) {
            RepositoryNode rootRepositoryNode = ((ProjectRepositoryNode) exportItemsTreeViewer.getInput())
                    .getRootRepositoryNode(ERepositoryObjectType.REFERENCED_PROJECTS, false);
            expandReferencedItem(rootRepositoryNode);
        }

        TimeMeasure.step(this.getClass().getSimpleName(), "finished to expandToLevel"); //$NON-NLS-1$

        exportItemsTreeViewer.getTree().setRedraw(true);

        TimeMeasure.step(this.getClass().getSimpleName(), "finished to redraw"); //$NON-NLS-1$

        // From here on, each selection change in the item tree adds the checked repository
        // elements to checkedDependency.
        addTreeCheckedSelection();
        checkSelectedElements(exportItemsTreeViewer);
    }

    /*
     * expand referenced project node
     */
    private void expandReferencedItem(RepositoryNode refProNode) {
        // A null root means the project has no referenced projects, which ends the recursion. Each
        // nested project node is expanded three levels, and its own referenced projects are
        // visited in turn.
        if (refProNode == null) {
            return;
        }
        List<IRepositoryNode> children = refProNode.getChildren();
        for (IRepositoryNode projectNode : children) {
            if (projectNode instanceof ProjectRepositoryNode) {
                getItemsTreeViewer().expandToLevel(projectNode, 3);
                RepositoryNode rootRepositoryNode = ((ProjectRepositoryNode) projectNode)
                        .getRootRepositoryNode(ERepositoryObjectType.REFERENCED_PROJECTS, false);
                expandReferencedItem(rootRepositoryNode);
            }
        }
    }

    /**
     * Adds select-all, deselect-all, expand and collapse buttons in a column beside the tree.
     * Select-all and deselect-all change only the viewer's check state; the dependency sets are
     * left alone.
     */
    private void createSelectionButton(Composite itemComposite) {
        Composite buttonComposite = new Composite(itemComposite, SWT.NONE);
        // margins(0, 25) means no side margin and a 25-pixel top and bottom margin, which lowers
        // the buttons relative to the tree's top.
        GridLayoutFactory.swtDefaults().margins(0, 25).applyTo(buttonComposite);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttonComposite);

        Button selectAll = new Button(buttonComposite, SWT.PUSH);
        selectAll.setText(Messages.getString("GITMultiSwitchDialog.selectAll"));
        selectAll.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
                exportItemsTreeViewer.setAllChecked(true);
            }
        });
        setButtonLayoutData(selectAll);

        Button deselectAll = new Button(buttonComposite, SWT.PUSH);
        deselectAll.setText(Messages.getString("GITMultiSwitchDialog.deselectAll"));
        deselectAll.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
                exportItemsTreeViewer.setAllChecked(false);
            }
        });
        setButtonLayoutData(deselectAll);

        Button expandBtn = new Button(buttonComposite, SWT.PUSH);
        expandBtn.setText(Messages.getString("GITMultiSwitchDialog.expand"));
        expandBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
                exportItemsTreeViewer.expandAll();
            }
        });
        setButtonLayoutData(expandBtn);

        Button collapseBtn = new Button(buttonComposite, SWT.PUSH);
        collapseBtn.setText(Messages.getString("GITMultiSwitchDialog.collapse"));
        collapseBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
                exportItemsTreeViewer.collapseAll();
            }

        });
        setButtonLayoutData(collapseBtn);
    }

    /**
     * Creates the filtered checkbox tree and adds two filters. The first hides nodes rejected by
     * selectRepositoryNode or by any review filter. The second hides the referenced-projects
     * container, so nothing below it shows in this tree.
     */
    private void createTreeViewer(Composite itemComposite) {
        filteredCheckboxTree = new FilteredCheckboxTree(itemComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER) {

            // The viewer comes from the checkbox viewer provider. When baseViewId is set, it is
            // applied to the provider before the viewer is created.
            protected CheckboxTreeViewer doCreateTreeViewer(Composite parent, int style) {
                RepoCommonViewerProvider provider = RepoCommonViewerProvider.CHECKBOX;
                if (baseViewId != null) {
                    provider.setViewId(baseViewId);
                }
                return (CheckboxTreeViewer) provider.createViewer(parent);
            }

            // After the filtered tree finishes a refresh, the tree is expanded to level 3 again
            // and restoreCheckedElements puts back the checks the filtered tree keeps.
            @Override
            protected void refreshCompleted() {
                getViewer().expandToLevel(3);
                restoreCheckedElements();
            }

            // Only nodes whose object type is metadata connections are collectable; all other tree
            // data, non-node data included, is not.
            protected boolean isNodeCollectable(TreeItem item) {
                Object obj = item.getData();
                if (obj instanceof RepositoryNode) {
                    RepositoryNode node = (RepositoryNode) obj;
                    if (node.getObjectType() == ERepositoryObjectType.METADATA_CONNECTIONS) {
                        return true;
                    }
                }
                return false;
            }
        };
        filteredCheckboxTree.getViewer().addFilter(new ViewerFilter() {

            public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
                boolean select = true;
                if (element instanceof RepositoryNode) {
                    select = selectRepositoryNode(viewer, (RepositoryNode) element);
                }
                if (select) {
                    // manage review filters
                    for (IRepositoryReviewFilter nodeHandler : RepositoryContentManager.getRepositoryReviewFilters()) {
                        // Review filters run only for elements that passed the node check. The
                        // first filter that rejects ends the loop, so an element shows only if
                        // every filter accepts it.
                        select = nodeHandler.filter(viewer, parentElement, element, "repository_review"); //$NON-NLS-1$
                        if (!select) {
                            break;
                        }
                    }
                }
                return select;
            }
        });

        filteredCheckboxTree.getViewer().addFilter(new ViewerFilter() {

            public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
                if (element instanceof RepositoryNode) {
                    RepositoryNode node = (RepositoryNode) element;
                    // Hides the container whose content type is referenced projects, and with it
                    // every referenced project below it.
                    if (node.getContentType() != null && node.getContentType().equals(ERepositoryObjectType.REFERENCED_PROJECTS)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shortcut used throughout the class. It is valid only after createTreeViewer has run; before
     * that filteredCheckboxTree is null.
     */
    protected CheckboxTreeViewer getItemsTreeViewer() {
        return filteredCheckboxTree.getViewer();
    }

    /**
     * Each selection change adds the checked repository elements at that moment to
     * checkedDependency. Nothing is removed, so the set grows until the dependency box is toggled
     * again.
     */
    private void addTreeCheckedSelection() {
        CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
        exportItemsTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                refreshExportDependNodes();
            }
        });
    }

    /**
     * get objectType.
     *
     * @param nodeObject
     * @return ERepositoryObjectType, null if no found
     */
    private ERepositoryObjectType getObjectType(Object nodeObject) {
        ERepositoryObjectType objectType = null;
        // Non-node objects take the first non-null type returned by an extended handler, or null
        // when none answers.
        if (!(nodeObject instanceof RepositoryNode)) {
            for (IExtendedRepositoryNodeHandler nodeHandler : RepositoryContentManager.getExtendedNodeHandler()) {
                objectType = nodeHandler.getObjectType(nodeObject);
                if (objectType != null) {
                    return objectType;
                }
            }
        } else {
            RepositoryNode node = (RepositoryNode) nodeObject;
            objectType = node.getObjectType();
            // A folder node takes the content type of its nearest non-folder ancestor. For
            // example, a folder under a root whose content type is ROUTINES reports ROUTINES.
            if (ERepositoryObjectType.FOLDER.equals(objectType)) {
                RepositoryNode rootNode = getParentNodeNotFolder(node);
                objectType = rootNode.getContentType();
            }
            // A node with no object type, or whose ancestor has no content type, falls back to its
            // own content type.
            if (objectType == null) {
                objectType = node.getContentType();
            }
        }
        return objectType;
    }

    /**
     * Reveals and checks each element of the initial selection and remembers them in
     * initcheckedNodes. A null or empty selection leaves the tree unchecked and initcheckedNodes
     * empty, so switching the dependency box off later checks nothing.
     */
    protected void checkSelectedElements(CheckboxTreeViewer exportItemsTreeViewer) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        initcheckedNodes.addAll(selection.toList());
        Set nodes = new HashSet<>();
        for (Object obj : selection.toList()) {
            ERepositoryObjectType objectType = getObjectType(obj);
            expandRoot(objectType);
            expandParent(exportItemsTreeViewer, obj, objectType);
            checkElement(obj, nodes);
        }

        TimeMeasure.step(this.getClass().getSimpleName(), "finished to collect nodes"); //$NON-NLS-1$

        // The checks are applied in one call after all expansion, replacing any existing check
        // state.
        exportItemsTreeViewer.setCheckedElements(nodes.toArray());

        TimeMeasure.step(this.getClass().getSimpleName(), "finished to check nodes"); //$NON-NLS-1$

    }

    /**
     * Tree filter rule. It hides null nodes, metadata column objects, table nodes that carry an
     * object, objectless children of a metadata connection node that has an object, and objectless
     * nodes whose content type is generated code. Everything else is shown.
     */
    protected boolean selectRepositoryNode(final Viewer viewer, final RepositoryNode node) {
        if (node == null) {
            return false;
        }
        // Filter the metadata columns
        IRepositoryViewObject object = node.getObject();
        if (object != null) {
            if (object instanceof MetadataColumnRepositoryObject) {
                return false;
            }
            if (node.getObjectType() == ERepositoryObjectType.METADATA_CON_TABLE) {
                return false;
            }
        }

        if (object == null && node.getParent() != null && node.getParent().getObject() != null
                && node.getParent().getObjectType() == ERepositoryObjectType.METADATA_CONNECTIONS) {
            return false;
        }
        // Filter the generated code directory
        ERepositoryObjectType contentType = node.getContentType();
        if (object == null && contentType != null && contentType.equals(ERepositoryObjectType.GENERATED)) {
            return false;
        }

        return true;
    }

    /**
     * Adds to checkedDependency every checked node of type repository element whose id is not
     * "-1". Folders, system nodes and non-node objects are left out, and nothing is removed.
     */
    private void refreshExportDependNodes() {
        CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
        Object[] checkedObj = exportItemsTreeViewer.getCheckedElements();
        for (Object element : checkedObj) {
            if (element instanceof RepositoryNode) {
                RepositoryNode checkedNode = (RepositoryNode) element;
                if (checkedNode == null) {
                    continue;
                }
                if (!"-1".equals(checkedNode.getId()) //$NON-NLS-1$
                        && IRepositoryNode.ENodeType.REPOSITORY_ELEMENT.equals(checkedNode.getType())) {
                    checkedDependency.add(checkedNode);
                }
            }
        }
    }

    /**
     * Maps a type to the top category that holds it and expands that category's root two levels.
     * Metadata subtypes such as tables, files, schemas and connections map to METADATA, snippets
     * map to ROUTINES, and job and joblet documentation maps to DOCUMENTATION. For example,
     * METADATA_FILE_XML expands the metadata root. A null type, or a type outside these three
     * categories, expands nothing.
     */
    private void expandRoot(ERepositoryObjectType type) {
        ERepositoryObjectType objectType = type;
        if (objectType != null) {
            if (objectType == ERepositoryObjectType.METADATA_CON_TABLE || objectType == ERepositoryObjectType.METADATA_CON_VIEW
                    || objectType == ERepositoryObjectType.METADATA_CON_SYNONYM
                    || objectType == ERepositoryObjectType.METADATA_CON_CALCULATION_VIEW
                    || objectType == ERepositoryObjectType.METADATA_CON_QUERY
                    || objectType == ERepositoryObjectType.METADATA_CONNECTIONS
                    || objectType == ERepositoryObjectType.METADATA_FILE_DELIMITED
                    || objectType == ERepositoryObjectType.METADATA_FILE_POSITIONAL
                    || objectType == ERepositoryObjectType.METADATA_FILE_REGEXP
                    || objectType == ERepositoryObjectType.METADATA_FILE_XML
                    || objectType == ERepositoryObjectType.METADATA_FILE_LDIF
                    || objectType == ERepositoryObjectType.METADATA_FILE_EXCEL
                    || objectType == ERepositoryObjectType.METADATA_GENERIC_SCHEMA
                    || objectType == ERepositoryObjectType.METADATA_LDAP_SCHEMA
                    || objectType == ERepositoryObjectType.METADATA_SALESFORCE_SCHEMA
                    || objectType == ERepositoryObjectType.METADATA_WSDL_SCHEMA
                    || objectType == ERepositoryObjectType.METADATA_FILE_EBCDIC || objectType == ERepositoryObjectType.METADATA_FILE_HL7
                    || objectType == ERepositoryObjectType.METADATA_MDMCONNECTION
                    || objectType == ERepositoryObjectType.METADATA_FILE_RULES
                    || objectType == ERepositoryObjectType.METADATA_SAPCONNECTIONS
                    || objectType == ERepositoryObjectType.METADATA_SAP_FUNCTION
                    || objectType == ERepositoryObjectType.METADATA_SAP_IDOC
                    || objectType == ERepositoryObjectType.METADATA_HEADER_FOOTER) {
                objectType = ERepositoryObjectType.METADATA;
            } else if (objectType == ERepositoryObjectType.ROUTINES || objectType == ERepositoryObjectType.SNIPPETS) {
                objectType = ERepositoryObjectType.ROUTINES;
            } else if (objectType == ERepositoryObjectType.DOCUMENTATION || objectType == ERepositoryObjectType.JOB_DOC
                    || objectType == ERepositoryObjectType.JOBLET_DOC) {
                objectType = ERepositoryObjectType.DOCUMENTATION;
            }
        }
        if (objectType != null) {
            CheckboxTreeViewer exportItemsTreeViewer = getItemsTreeViewer();
            if (objectType == ERepositoryObjectType.METADATA || objectType == ERepositoryObjectType.ROUTINES
                    || objectType == ERepositoryObjectType.DOCUMENTATION) {
                // The root comes from the shared project node instance, not from the viewer input.
                // A missing root is skipped.
                RepositoryNode rootRepositoryNode = ProjectRepositoryNode.getInstance().getRootRepositoryNode(objectType);
                if (rootRepositoryNode != null) {
                    exportItemsTreeViewer.expandToLevel(rootRepositoryNode, 2);
                }
            }
        }
    }

    // walks up to the first parent that is not a folder
    private RepositoryNode getParentNodeNotFolder(RepositoryNode node) {
        if (ERepositoryObjectType.FOLDER.equals(node.getObjectType())) {
            return getParentNodeNotFolder(node.getParent());
        }
        return node;
    }

    /**
     * Adds to nodes what should actually be checked for obj; a null obj adds nothing. For a node,
     * the first extended handler that returns a non-empty list of the node and its dependencies
     * supplies them all and ends the call. Otherwise table, view, synonym, calculation-view and
     * query nodes are replaced by the node looked up by their property id, and are dropped if the
     * lookup finds none. Any other node, or any non-node object, is added as it is.
     */
    private void checkElement(Object obj, Set<Object> nodes) {
        if (obj == null) {
            return;
        }
        if (obj instanceof RepositoryNode) {
            RepositoryNode curNode = null;
            for (IExtendedRepositoryNodeHandler nodeHandler : RepositoryContentManager.getExtendedNodeHandler()) {
                List nodesAndDependencies = nodeHandler.getRepositoryNodeAndDependencies(((RepositoryNode) obj).getObject());
                if (!nodesAndDependencies.isEmpty()) {
                    nodes.addAll(nodesAndDependencies);
                    return;
                }
            }
            RepositoryNode node = (RepositoryNode) obj;
            ERepositoryObjectType objectType = node.getObjectType();
            Property property = null;
            if (objectType != null) {
                if (objectType == ERepositoryObjectType.METADATA_CON_TABLE || objectType == ERepositoryObjectType.METADATA_CON_VIEW
                        || objectType == ERepositoryObjectType.METADATA_CON_SYNONYM
                        || objectType == ERepositoryObjectType.METADATA_CON_CALCULATION_VIEW
                        || objectType == ERepositoryObjectType.METADATA_CON_QUERY) {
                    if (node.getObject() != null) {
                        property = node.getObject().getProperty();
                    }
                }
            }
            if (property != null) {
                curNode = RepositoryNodeUtilities.getRepositoryNode(property.getId(), false);
                if (curNode != null) {
                    nodes.add(curNode);
                }
            } else {
                nodes.add(node);
            }
        } else {
            nodes.add(obj);
        }

    }

    /**
     * The recursion climbs to the topmost ancestor first, so expansion runs from the root down to
     * nodeObject. Project nodes and referenced-project containers open three levels; every other
     * element opens one. With type GIT_ROOT, every element on the path is also set expanded
     * explicitly, since the type is passed up unchanged.
     */
    private void expandParent(TreeViewer viewer, Object nodeObject, ERepositoryObjectType type) {
        if (type == ERepositoryObjectType.GIT_ROOT) {
            viewer.setExpandedState(nodeObject, true);
        }

        Object parent = getParentNode(nodeObject);
        if (parent != null) {
            expandParent(viewer, parent, type);
        }
        if ((nodeObject instanceof ProjectRepositoryNode)
                || (nodeObject instanceof RepositoryNode && ((RepositoryNode) nodeObject).getContentType() == ERepositoryObjectType.REFERENCED_PROJECTS)) {
            viewer.expandToLevel(nodeObject, 3);
        } else {
            viewer.expandToLevel(nodeObject, 1);
        }
    }

    /**
     * Extended handlers are asked first, and the first non-null parent wins. Only then does a node
     * fall back to its own parent. A non-node object that no handler knows has no parent, which
     * ends the climb in expandParent.
     */
    private Object getParentNode(Object nodeObject) {
        for (IExtendedRepositoryNodeHandler nodeHandler : RepositoryContentManager.getExtendedNodeHandler()) {
            Object parent = nodeHandler.getParent(nodeObject);
            if (parent != null) {
                return parent;
            }
        }
        if (nodeObject instanceof RepositoryNode) {
            return ((RepositoryNode) nodeObject).getParent();
        }
        return null;
    }

    /**
     * Refuses to close while nothing is checked. Otherwise it stores the chosen branch and runs
     * the copy before closing. A copy failure is reported, and the dialog still closes.
     */
    @Override
    protected void okPressed() {
        if (getSelectedItems().size() == 0) {
            MessageDialog.openInformation(getParentShell(), "", Messages.getString("GITMultiSwitchDialog.noCheckNodes"));
            return;
        }
        TreeSelection selection = (TreeSelection) treeViewer.getSelection();
        // If the first selected element is not a branch name, no copy runs and the dialog just
        // closes. This can happen when a non-String entry is picked after a branch has enabled OK.
        if (selection.getFirstElement() instanceof String) {
            selectedEntry = (String) selection.getFirstElement();
            try {
                copyToAnotherBranch();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        super.okPressed();
    }

    public String getSelectedString() {
        return selectedEntry;
    }

    /**
     * Runs the whole copy as one workspace operation under the default Git scheduling rule, with
     * AVOID_UPDATE so resource change events are batched until it ends. The project is switched to
     * the target branch, the chosen items are imported from the current project's files, committed
     * and pushed, and the project is switched back to its original branch. A CoreException
     * escaping the operation is reported, not rethrown.
     */
    private void copyToAnotherBranch() throws Exception {
        IWorkspaceRunnable action = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor pm) throws CoreException {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                // The original branch is captured before any switch, so the project can be
                // returned to it at the end.
                String oldBranch = ProjectManager.getInstance().getMainProjectBranch(currentProject);
                Project switchProject = null;
                String switchBranch = getSelectedString();

                final FilesManager manager = new FilesManager();

                IProject iproject = null;
                try {
                    iproject = ResourceUtils.getProject(currentProject);
                } catch (PersistenceException e1) {
                    ExceptionHandler.process(e1);
                }

                final IPath projectLocation = iproject.getLocation();
                File folder = new File(projectLocation.toString());
                // Files are collected from the current project's folder on disk before the switch.
                // The import later reads the item files from these collected paths.
                manager.collectPath2Object(folder);

                // Reads the item tree's checks again. IWorkspace.run executes on the calling
                // thread, which here is the UI thread of okPressed.
                final Collection<Item> items = getSelectedItems();

                // Maps each item key "id(version)" to the node the repository view shows for its
                // id. checkExistItems uses these nodes to tell joblets from processes.
                Map<String, IRepositoryNode> itemToRepositoryNodeMap = new HashMap<String, IRepositoryNode>();
                for (Item item : items) {
                    IRepositoryNode searchById = RepositorySeekerManager.getInstance().searchRepoViewNode(
                            item.getProperty().getId());
                    itemToRepositoryNodeMap.put(item.getProperty().getId() + "(" + item.getProperty().getVersion() + ")",
                            searchById);
                }
                // Decides which items to import, prompting on name clashes with the target branch.
                // It may also create the local branch from its remote.
                List<Item> importItemList = checkExistItems(items, itemToRepositoryNodeMap, oldBranch, currentProject,
                        switchBranch);
                // An empty list also results when every item already exists and none is
                // overwritten; in that case no branch switch happens at all.
                if (importItemList.size() == 0) {// for abort
                    return;
                }
                final List<IPath> itemsPathes = new ArrayList<IPath>();
                for (Item item : importItemList) {
                    // Keeps the path below the project folder. For example, the resource URI path
                    // /resource/PROJ/process/job_0.1.item becomes process/job_0.1.item after
                    // dropping two segments. These relative paths are what the import helper below
                    // matches.
                    IPath itemFile = new Path(item.eResource().getURI().path()).removeFirstSegments(2);
                    itemsPathes.add(itemFile);
                }

                try {
                    // Finds the project entry with the same label and the same repository URL as
                    // the current one. A current project without a URL never matches, which leads
                    // to the copy failure below.
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    for (Project p : projects) {
                        if (p.getLabel().equals(currentProject.getLabel())) {// project is same
                            if (currentProject.getEmfProject().getUrl() != null) {
                                if (currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                    switchProject = p;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e)); //$NON-NLS-1$
                }
                pm.worked(1);
                if (switchProject == null) {
                    // This exception is unchecked, so it leaves workspace.run and is reported by
                    // the catch in okPressed.
                    throw new FatalException("Can't copy!");
                }
                // The current project is logged off before the context and main branch change, so
                // the logon that follows opens the project on switchBranch.
                ProxyRepositoryFactory.getInstance().logOffProject();
                pm.worked(1);
                RepositoryContext repContext = getRepositoryContext();
                repContext.setProject(switchProject);
                pm.worked(1);
                ProjectManager.getInstance().setMainProjectBranch(switchProject, switchBranch);
                pm.worked(8);
                Exception switchLogonError = null;
                try {
                    // A failed logon skips the import, commit and push below; the project is still
                    // switched back afterwards.
                    ProxyRepositoryFactory.getInstance().logOnProject(switchProject, pm);
                } catch (LoginException | PersistenceException e1) {
                    switchLogonError = e1;
                }
                // Import manager whose helper accepts a resource only when its path relative to
                // its project folder is in itemsPathes. Every other collected file yields null and
                // is not imported. For example, process/job_0.1.item is imported only if that job
                // was chosen.
                ImportExportHandlersManager handlerManager = new ImportExportHandlersManager() {

                    @Override
                    protected ImportHandlerHelper createImportHandlerHelper() {
                        return new ImportHandlerHelper() {

                            @Override
                            public ImportItem computeImportItem(IProgressMonitor monitor, ResourcesManager resManager,
                                    IPath resourcePath, boolean isForceOverFlag) throws Exception {
                                IPath projectFilePath = HandlerUtil.getValidProjectFilePath(resManager, resourcePath);
                                if (projectFilePath != null) {
                                    IPath projectRootPath = projectFilePath.removeLastSegments(1);
                                    IPath relativePath = resourcePath.makeRelativeTo(projectRootPath);
                                    if (itemsPathes.contains(relativePath)) {
                                        return super.computeImportItem(monitor, resManager, resourcePath, isForceOverFlag);
                                    }
                                }
                                return null;
                            }
                        };
                    }
                };

                // The demo-importation resource option is active only for the import and commit
                // steps, and the finally block removes it whatever happens.
                ResourceOption importOption = ResourceOption.DEMO_IMPORTATION;

                try {
                    EmfResourcesFactoryReader.INSTANCE.addOption(importOption);
                    if (switchLogonError != null) {
                        throw switchLogonError;
                    }

                    List<ImportItem> populateImportingItems = handlerManager.populateImportingItems(manager, true, pm, false);
                    handlerManager.importItemRecords(pm, manager, populateImportingItems, true,
                            populateImportingItems.toArray(new ImportItem[0]), null);

                    GitHandler gitHandlerForNewLogon = GitHandlerFactory.getHandler(switchProject);
                    // Stages every change in the switched project's working tree; in JGit the
                    // pattern "." covers the whole tree. The handler is then put in normal mode
                    // before committing.
                    gitHandlerForNewLogon.getGit().add().addFilepattern(".").call();
                    gitHandlerForNewLogon.setMode(RemoteHandler.NORMAL_MODE);

                    String commitMessage = "commit copy to branch items"; //$NON-NLS-1$
                    GitCommitAbstractStrategy commitStrategy = gitHandlerForNewLogon.getGitRepositoryFactory()
                            .getCommitStratey();
                    // When the commit strategy asks for a wizard or manual commits, the message
                    // entered in the wizard replaces the default one.
                    if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
                        commitStrategy.launchCommitWizard(gitHandlerForNewLogon, null);
                        commitMessage = commitStrategy.getCommitMessage();
                    }
                    gitHandlerForNewLogon.commit(
                            ProjectUrlHelper.fromUrl(switchProject.getEmfProject().getUrl()).getCommitLogPattern(),
                            commitMessage, null);
                    gitHandlerForNewLogon.push(switchProject, switchBranch, pm);
                } catch (Exception e) {
                    // A failure in import, commit or push, or the deferred logon failure, is
                    // reported here, and the run goes on to the switch back.
                    ExceptionHandler.process(e);
                } finally {
                    EmfResourcesFactoryReader.INSTANCE.removOption(importOption);
                }

                ProxyRepositoryFactory.getInstance().logOffProject();

                // The project list is read again after the logoff to find the entry to reopen,
                // using the same label-and-URL match as before.
                Project switchBackProject = null;
                try {
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    for (Project p : projects) {
                        if (p.getLabel().equals(currentProject.getLabel())) {// project is same
                            if (currentProject.getEmfProject().getUrl() != null) {
                                if (currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                    switchBackProject = p;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e)); //$NON-NLS-1$
                }
                pm.worked(16);
                // Restores the branch captured at the start, then logs on again and refreshes the
                // repository view.
                ProjectManager.getInstance().setMainProjectBranch(switchBackProject, oldBranch);
                try {
                    ProxyRepositoryFactory.getInstance().logOnProject(switchBackProject, pm);
                    refresh();
                } catch (LoginException | PersistenceException e) {
                    ExceptionHandler.process(e);
                }
                pm.worked(24);
            }

        };
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(workspace.getRoot());
            workspace.run(action, rule, (IWorkspace.AVOID_UPDATE), null);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }

    }

    /**
     * Returns the items to import into targetBranch. It first ensures a local branch exists,
     * creating it from origin when only the remote has it. It then lists the process and joblet
     * names present in the target branch's folder. Each item whose label is already there triggers
     * an overwrite dialog, unless the toggle suppressed further dialogs, in which case the last
     * answer is reused. New and overwritten items are returned; cancelling any dialog returns an
     * empty list.
     */
    List<Item> checkExistItems(Collection<Item> items, Map<String, IRepositoryNode> itemToRepositoryNodeMap, String oldBranch,
            Project project, String targetBranch) {
        try {
            // The local name comes from getCleanBranchName, and the remote candidate is that name
            // prefixed with origin/, for example origin/dev for dev.
            String localBranch = ProjectManager.getCleanBranchName(targetBranch);
            GitHandler mainHandler = GitHandlerFactory.getHandler(project);
            boolean exist = mainHandler.getLocalBranchs().contains(localBranch);
            if (!exist) {
                String remoteBranch = "origin/" + localBranch; //$NON-NLS-1$
                boolean remoteExist = mainHandler.getRemoteBranchs().contains(remoteBranch);
                if (remoteExist) {
                    mainHandler.createNewBranch(remoteBranch, localBranch, true);
                }
            }
            GitHandlerFactory.getHandler(project, targetBranch);

        } catch (Exception e) {
            // A Git failure is reported, and the check goes on with whatever the target branch's
            // folder holds.
            ExceptionHandler.process(e);
        }
        Set<String> allProcessList = getAllItemsFromLocal(project, targetBranch, ERepositoryObjectType.PROCESS);
        Set<String> allJobletList = getAllItemsFromLocal(project, targetBranch, ERepositoryObjectType.JOBLET);
        List<Item> importItems = new ArrayList<Item>();
        // These flags carry the last dialog answer across items. isOverWrite and showDialog
        // persist, and isSkip, once set by a skip answer, stays set for the rest of the loop.
        boolean isOverWrite = false;
        boolean showDialog = true;
        boolean isSkip = false;
        boolean isExist = false;
        for (Item item : items) {
            isExist = false;
            // Items are checked against the process names by default; only items whose view node
            // is a joblet are checked against joblet names.
            Set<String> existItems = allProcessList;
            IRepositoryNode node = itemToRepositoryNodeMap.get(item.getProperty().getId() + "(" + item.getProperty().getVersion()
                    + ")");
            if (node != null && node.getObjectType() == ERepositoryObjectType.JOBLET) {
                existItems = allJobletList;
            }
            // Clashes are found by label alone. For example, an item labelled myJob clashes with
            // myJob_0.1.item in the target folder, whatever its own version.
            if (existItems.contains(item.getProperty().getLabel())) {
                String name = Messages.getString("OverwriteDialog.notAvailable"); //$NON-NLS-1$
                Property property = item.getProperty();
                if (property != null) {
                    name = property.getLabel() + "(" + property.getVersion() + ")"; //$NON-NLS-1$
                }
                isExist = true;
                if (showDialog) {
                    OverwriteDialogWithToggle dialog = new OverwriteDialogWithToggle(Display.getDefault().getActiveShell(), name);
                    int reuslt = dialog.open();
                    // OK takes the overwrite choice from the dialog, and the toggle state decides
                    // whether later clashes skip the dialog.
                    if (reuslt == Dialog.OK) {
                        isOverWrite = dialog.isOverWrite();
                        showDialog = !dialog.getToggleState();
                    } else if (reuslt == Dialog.CANCEL) {
                        importItems.clear();
                        return importItems;
                    } else {
                        // Any result other than OK or CANCEL counts as skip: the item is neither
                        // imported nor compared.
                        showDialog = !dialog.getToggleState();
                        isSkip = true;
                        isOverWrite = false;
                    }

                }
            }
            if (isExist) {
                if (isOverWrite) {
                    importItems.add(item);
                } else if (!isSkip) {
                    // An existing item that is neither overwritten nor skipped is opened in the
                    // compare view against the target branch instead of being imported.
                    compareItem((RepositoryNode) node, targetBranch);

                }

            } else {
                importItems.add(item);
            }
        }

        return importItems;
    }

    /**
     * showView opens or activates the compare view, and findView then fetches it. When it is a
     * CompareResultView, its header is loaded with the node and set up to compare against
     * targetBranch. If opening fails, the error is reported, and a view that is not found makes
     * the instanceof check skip the setup.
     */
    private void compareItem(RepositoryNode node, String targetBranch) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        try {
            page.showView("org.talend.core.tis.showchanges.ui.view.CompareResultView");//$NON-NLS-1$
        } catch (PartInitException e) {
            ExceptionHandler.process(e);
        }
        IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");//$NON-NLS-1$

        if (viewPart instanceof CompareResultView) {
            ((CompareResultView) viewPart).getHeader().initDataByRepositoryNode(node, false);
            ((CompareResultView) viewPart).getHeader().initGitCopyCompare(node, targetBranch);
        }
    }

    /**
     * Collects the names of items of one type present in the project's folder for targetBranch. It
     * walks the type's root folder recursively and keeps only .item files with a .properties file
     * of the same base name beside them. A null argument gives an empty set, and an error gives
     * the set gathered so far.
     */
    private Set<String> getAllItemsFromLocal(Project project, String targetBranch, ERepositoryObjectType repositoryType) {
        Set<String> jobSet = new HashSet<String>();
        if (project == null || targetBranch == null || repositoryType == null) {
            return jobSet;
        }
        try {
            IPath projectPath = getProjectPath(project, targetBranch);
            File projectFolder = projectPath.toFile();
            File typerRootFolder = new File(projectFolder, repositoryType.getFolder());
            // Directories always pass, so the walk can descend. A file passes only as x.item with
            // a sibling x.properties, for example job_0.1.item next to job_0.1.properties.
            FileFilter filter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    if (f.isFile()) {
                        IPath itemPath = new Path(f.getName());
                        if ("item".equals(itemPath.getFileExtension())) { //$NON-NLS-1$
                            IPath propertiesPath = itemPath.removeFileExtension().addFileExtension("properties"); //$NON-NLS-1$
                            if (new File(f.getParentFile(), propertiesPath.toString()).exists()) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };
            List<File> allItems = new ArrayList<File>();
            getAllItemFiles(typerRootFolder, filter, allItems);

            for (File f : allItems) {
                // Names are reduced by formatString; for example, job_0.1.item becomes job.
                String name = formatString(f.getName());
                jobSet.add(name);
            }
            return jobSet;
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return jobSet;
    }

    /**
     * Drops the last underscore-separated part and rejoins the rest with underscores. For example,
     * my_job_0.1.item splits into my, job and 0.1.item and becomes my_job. A name without an
     * underscore is returned unchanged, extension included.
     */
    private String formatString(String path) {
        if (path.contains("_")) {
            String[] parts = path.split("_");
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < parts.length - 1; i++) {
                buff.append(parts[i]);
                if (i < parts.length - 2) {
                    buff.append("_");
                }
            }
            return buff.toString();
        }
        return path;
    }

    /**
     * Asks the project's Git handler for the folder that holds the project on the given branch.
     */
    private IPath getProjectPath(Project project, String branch) throws Exception {
        GitHandler gh = GitHandlerFactory.getHandler(project);
        String projectPath = gh.getProjectPath(project, branch);
        return new Path(projectPath);

    }

    /**
     * True only when the repository context is online and editable as read-only; an offline
     * context always gives false.
     */
    public boolean isTagProject() {
        if (!(ProxyRepositoryFactory.getInstance().getRepositoryContext().isOffline())) {
            if (ProxyRepositoryFactory.getInstance().getRepositoryContext().isEditableAsReadOnly()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk that adds every file the filter accepts and descends into every directory
     * it passes. listFiles returns null on an IO error, which ends that part of the walk.
     */
    private void getAllItemFiles(File parent, FileFilter filter, List<File> allItems) {
        if (parent == null || !parent.exists()) {
            return;
        }

        File[] listFiles = parent.listFiles(filter);
        if (listFiles == null) {
            return;
        }

        for (File f : listFiles) {
            if (f.isDirectory()) {
                getAllItemFiles(f, filter, allItems);
            } else if (f.isFile()) {
                allItems.add(f);
            }
        }
    }

    /**
     * Cleans the project node tree and updates the navigator's content description right away. It
     * then queues a second cleanup and a full refresh with asyncExec, so they run on the UI thread
     * after the current work returns.
     */
    public void refresh() {
        ProjectRepositoryNode.getInstance().cleanup();
        // Refresh Repository View
        final IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
        if (repositoryView instanceof CommonNavigator) {
            final RepoViewCommonNavigator navigator = (RepoViewCommonNavigator) repositoryView;
            navigator.refreshContentDescription();
        }

        // clean up and refresh again later on the UI thread
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                ProjectRepositoryNode.getInstance().cleanup();
                RefresherProvider.getInstance().refresh();
            }
        });
    }

    /**
     * Reads the repository context stored under the "repositoryContext" key of the core runtime
     * context.
     */
    public RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        return (RepositoryContext) ctx.getProperty("repositoryContext"); //$NON-NLS-1$
    }

    /**
     * For each selected item, copies its properties, item and screenshot files to the same path
     * with the repository folder name suffixed by copy.
     */
    private void doCopy(Repository tempCopyRepository, String projectName, String originalRepoFolder, IProject eclipseProject)
            throws IOException {
        Collection<Item> items = getSelectedItems();

        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            Item item = (Item) iterator.next();

            RepositoryNode node = RepositoryNodeUtilities.getRepositoryNode(item.getProperty().getId());

            IRepositoryViewObject obj = node.getObject();

            // A view object without a property ends the whole method, not just this item, so the
            // remaining items are not copied.
            if (obj.getProperty() == null) {
                return;
            }

            // folderSort is a static field of CopyToAnotherBranchAction. It must be set before
            // getSourcePath, which cuts the resource URI at this folder name.
            CopyToAnotherBranchAction.folderSort = ERepositoryObjectType.getFolderName(node.getObject()
                    .getRepositoryObjectType());

            // Get source path
            String sourceFilePath = getSourcePath(obj);

            // Absolute path of the properties file
            String propertiesPath = eclipseProject.getLocation().append(sourceFilePath).toString();

            // Get item file extension to determine item path
            String itemPath;
            String extension = item.getFileExtension();
            if (extension != null) {
                // The item file shares the properties path with the suffix swapped. For example,
                // a_0.1.properties becomes a_0.1.item when the item gives no extension of its own.
                itemPath = propertiesPath.replaceFirst("\\.properties", "." + extension); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                itemPath = propertiesPath.replaceFirst("\\.properties", ".item"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // make sure that the version is removed from the item path
            if (!item.isNeedVersion()) {
                // For items that do not need a version, the version part is cut from the file
                // name, so a_0.1.item becomes a.item.
                itemPath = itemPath.replaceFirst("_" + item.getProperty().getVersion(), "");
            }

            String screenshotPath = propertiesPath.replaceFirst("\\.properties", ".screenshot"); //$NON-NLS-1$

            // Takes the text after the last backslash; for example, C:\ws\repo gives repo. A path
            // without a backslash is kept whole.
            String originalRepoFolderName = originalRepoFolder.substring(originalRepoFolder.lastIndexOf("\\") + 1);

            // Every occurrence of the folder name in the path gets the copy suffix, so
            // .../repo/process/a_0.1.properties goes to .../repocopy/process/a_0.1.properties.
            // FileUtils.copyFile creates missing parent folders of the destination.
            FileUtils.copyFile(new File(propertiesPath),
                    new File(propertiesPath.replace(originalRepoFolderName, originalRepoFolderName + "copy")));

            FileUtils.copyFile(new File(itemPath),
                    new File(itemPath.replace(originalRepoFolderName, originalRepoFolderName + "copy")));

            FileUtils.copyFile(new File(screenshotPath),
                    new File(screenshotPath.replace(originalRepoFolderName, originalRepoFolderName + "copy")));

        }
    }

    /**
     * True only when both values are non-null and folderSort equals the type's folder name.
     */
    private boolean isSameType(String folderSort, ERepositoryObjectType type) {
        if (folderSort == null || type == null) {
            return false;
        }
        if (folderSort.equals(type.getFolder())) {
            return true;
        }
        return false;
    }

    /**
     * Opens the compare view and loads the node into its header. Unlike compareItem, it sets up no
     * branch comparison.
     */
    private void compareJobs(String jobEntry, RepositoryNode node) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        try {
            page.showView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
        } catch (PartInitException e) {
            ExceptionHandler.process(e);
        }
        IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");

        if (viewPart instanceof CompareResultView) {
            ((CompareResultView) viewPart).getHeader().initDataByRepositoryNode(node, false);
        }

    }

    /**
     * Returns the part of the property's resource URI from CopyToAnotherBranchAction.folderSort
     * on. For example, with folderSort process, platform:/resource/P/process/a_0.1.properties
     * yields process/a_0.1.properties. For a property without a resource, the proxy URI is used
     * and everything from # on is removed. If neither case applies, the result stays empty.
     */
    private String getSourcePath(IRepositoryViewObject obj) {
        String sourceFilePath = "";

        if (obj.getProperty().eResource() != null) {
            URI uri = obj.getProperty().eResource().getURI();
            sourceFilePath = uri.toString().substring(uri.toString().indexOf(CopyToAnotherBranchAction.folderSort));
        } else {
            if (obj.getProperty() instanceof PropertyImpl) {
                PropertyImpl imp = (PropertyImpl) obj.getProperty();
                URI uri = imp.eProxyURI();
                sourceFilePath = uri.toString().substring(uri.toString().indexOf(CopyToAnotherBranchAction.folderSort));
                sourceFilePath = sourceFilePath.substring(0, sourceFilePath.indexOf("#"));
            }
        }
        if (sourceFilePath == null) {
            sourceFilePath = "";
        }
        return sourceFilePath;
    }

    /**
     * Copies each entry listed under url into branchesPath through the Git handler, then prunes
     * the copy with deleteFiles. A failed listing or copy is reported, and pruning still runs.
     */
    private void copyBranchFolder(String url, String branchesPath, String branch) {
        try {
            for (String dirEntry : gitHandler.list(url)) {
                gitHandler.copy(url + "/" + dirEntry, branchesPath, -1);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        deleteFiles(branchesPath, branch);
    }

    /**
     * Prunes the entries under branchesPath. One entry matched by its exact name in the first
     * branch is left alone. Entries whose name contains .item, .properties or .screenshot are
     * deleted, as are entries whose match path is not in the known-folder list from createFolders.
     * Known folders that still have entries are pruned recursively, and the list is rebuilt at
     * every level.
     */
    private void deleteFiles(String branchesPath, String branch) {
        List<String> pathList = new ArrayList<String>();
        createFolders(pathList);
        try {
            for (String dirEntry : gitHandler.list(branchesPath)) {
                String absPath = dirEntry;
                int startIndex = absPath.indexOf(branch) + branch.length();
                String path = dirEntry;
                // The match path is the entry text after the first occurrence of branch, then a
                // slash and the entry itself, with one leading slash dropped.
                String delePath = absPath.substring(startIndex) + "/" + path;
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
                if (dirEntry.equals("talend.project")) {

                } else if (dirEntry.contains(".item") || dirEntry.contains(".properties") || dirEntry.contains(".screenshot")
                        || !canFind) {
                    gitHandler.delete(branchesPath + "/" + dirEntry);
                } else {
                    if (gitHandler.list(branchesPath + "/" + dirEntry).length > 0) {
                        deleteFiles(branchesPath + "/" + dirEntry, branch);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Fills pathList with the folder name of every repository type that has a folder. It then adds
     * a fixed set of relative paths for temp files, images, SQL pattern folders and code folders.
     * Duplicates do no harm, since deleteFiles only tests for equality.
     */
    private void createFolders(List<String> pathList) {
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.hasFolder()) {
                String folderName = ERepositoryObjectType.getFolderName(type);
                pathList.add(folderName);
            }
        }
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

    /**
     * Gathers the source paths of every version of obj other than its own. For each path
     * containing a slash, it builds a path under toURL and, when the Git handler reports that path
     * as tracked, moves the item, properties and screenshot files into targetPath. Move failures
     * are reported per path, and a persistence failure while listing versions ends the method.
     */
    private void moveOldVersions(IRepositoryViewObject obj, String targetPath, String toURL, String fromURL, String folderPath) {
        List<String> otherVersionPath = new ArrayList<String>();
        try {
            List<IRepositoryViewObject> allVersions = ProxyRepositoryFactory.getInstance().getAllVersion(
                    ProjectManager.getInstance().getCurrentProject(), obj.getId(), obj.getProperty().getItem().getState().getPath(),
                    obj.getRepositoryObjectType());
            for (IRepositoryViewObject otherObject : allVersions) {
                // Versions are told apart by their version string, and obj's own version is
                // skipped.
                if (!otherObject.getVersion().equals(obj.getVersion())) {
                    String sourceFilePath = getSourcePath(otherObject);
                    otherVersionPath.add(sourceFilePath);
                }
            }

            if (!otherVersionPath.isEmpty()) {
                for (String sourceFilePath : otherVersionPath) {
                    if (sourceFilePath.indexOf("/") != -1) {
                        String existJob = "existJob";
                        if (existJob != null) {
                            String existPath = existJob;
                            String rootAbsPath = getSelectedString();
                            StringBuffer bu = new StringBuffer(toURL);
                            if (existPath.contains(rootAbsPath)) {
                                if (existPath.contains("/branches")) {
                                    existPath = existPath.replaceFirst(existPath, "/branches");
                                } else {
                                    existPath = existPath.replaceFirst("/", "");
                                }
                            }
                            bu.append(existPath);
                            // When the built path already equals targetPath, the method returns,
                            // leaving any remaining versions unprocessed.
                            if (bu.toString().equals(targetPath)) {
                                return;
                            }
                            bu.append("/");
                            bu.append(existJob);
                            // The properties and screenshot paths come from the item path by
                            // swapping its first .item suffix.
                            String propertiesPath = bu.toString().replaceFirst("\\.item", ".properties");
                            String screenshotPath = bu.toString().replaceFirst("\\.item", ".screenshot");
                            try {
                                if (gitHandler.isInGit(bu.toString())) {
                                    gitHandler.move(bu.toString(), targetPath + "/" + existJob);
                                    gitHandler.move(propertiesPath, targetPath + "/"
                                            + existJob.replaceFirst("\\.item", ".properties"));
                                    gitHandler.move(screenshotPath, targetPath + "/"
                                            + existJob.replaceFirst("\\.item", ".screenshot"));
                                }
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }
                        } else {
                            try {
                                StringBuffer from = new StringBuffer(fromURL);
                                from.append("/");
                                from.append(sourceFilePath);
                                String itemPath = from.toString().replaceFirst("\\.properties", ".item");

                                String screenshotPath = from.toString().replaceFirst("\\.properties", ".screenshot");
                                gitHandler.copy(from.toString(), targetPath + "/", -1);
                                gitHandler.copy(itemPath, targetPath + "/", -1);
                                gitHandler.copy(screenshotPath, targetPath + "/", -1);
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }

                        }
                    }

                }
            }

        } catch (PersistenceException e1) {
            ExceptionHandler.process(e1);
        }

    }

}
