/*
 * Shows a JobDiff as a single-selection tree and keeps four accept actions in step with the
 * current selection. Two of them go on the pane's tool bar and two on the context menu. A listener
 * registered on the current input JobDiff refreshes the tree and the actions whenever the compare
 * input changes. inputChanged moves that listener from the old input to the new one, and
 * handleDispose removes it, so only the displayed JobDiff ever calls back.
 */
package org.talend.repository.gitmerge.ui.edit.structureview;

import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.talend.repository.gitmerge.ui.edit.actions.context.AcceptMineAction;
import org.talend.repository.gitmerge.ui.edit.actions.context.AcceptTheirsAction;
import org.talend.repository.gitmerge.ui.edit.actions.toolbar.AcceptLocalToolBarAction;
import org.talend.repository.gitmerge.ui.edit.actions.toolbar.AcceptRemoteToolBarAction;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * The tree of the differences of the two jobs (the design, then the parameters: contexts, routines, job settings,
 * components, connections, notes). The pane's tool bar keeps the local side of the selected difference or accepts
 * the remote one; the context menu does the same.
 */
public class GitCompareStructureViewer extends TreeViewer {

    private final GitCompareConfiguration compareConfiguration;

    private final AcceptLocalToolBarAction acceptLocal;

    private final AcceptRemoteToolBarAction acceptRemote;

    private final AcceptMineAction acceptMine;

    private final AcceptTheirsAction acceptTheirs;

    /**
     * A change may arrive after the tree widget is gone, so disposed controls are skipped. The
     * tree is refreshed before the actions are updated, so the actions read the new selection.
     */
    private final ICompareInputChangeListener changeListener = source -> {
        if (!getControl().isDisposed()) {
            refresh();
            updateActions();
        }
    };

    public GitCompareStructureViewer(Composite parent, GitCompareConfiguration compareConfiguration) {
        // SWT.SINGLE allows at most one selected item, so the first element of the selection is
        // the whole selection.
        super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        this.compareConfiguration = compareConfiguration;
        setContentProvider(new ITreeContentProvider() {

            @Override
            public Object[] getElements(Object input) {
                // The top level shows the input's children, not the input JobDiff itself. An input
                // that is not a JobDiff shows an empty tree.
                return getChildren(input);
            }

            @Override
            public Object[] getChildren(Object element) {
                return element instanceof JobDiff ? ((JobDiff) element).getChildren() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return element instanceof JobDiff ? ((JobDiff) element).getParent() : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Answers by building the full child array, so the cost of this check grows with
                // the node's size.
                return getChildren(element).length > 0;
            }
        });
        setLabelProvider(createLabelProvider());
        acceptLocal = new AcceptLocalToolBarAction(compareConfiguration);
        acceptRemote = new AcceptRemoteToolBarAction(compareConfiguration);
        acceptMine = new AcceptMineAction(compareConfiguration);
        acceptTheirs = new AcceptTheirsAction(compareConfiguration);
        // The manager is null when the parent is not a compare pane. In that case the tool bar
        // actions are created but never shown.
        ToolBarManager toolBar = CompareViewerPane.getToolBarManager(parent);
        if (toolBar != null) {
            // The pane's existing tool bar items are cleared so only the two accept actions
            // remain.
            toolBar.removeAll();
            toolBar.add(acceptLocal);
            toolBar.add(acceptRemote);
            toolBar.update(true);
        }
        MenuManager menu = new MenuManager();
        menu.add(acceptMine);
        menu.add(acceptTheirs);
        getControl().setMenu(menu.createContextMenu(getControl()));
        // Every change of selection re-targets all four actions. The call after it sets them up
        // for the empty starting selection.
        addSelectionChangedListener(event -> updateActions());
        updateActions();
    }

    private ILabelProvider createLabelProvider() {
        return new LabelProvider() {

            @Override
            public String getText(Object element) {
                return element instanceof JobDiff ? ((JobDiff) element).getName() : super.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return element instanceof JobDiff ? ((JobDiff) element).getImage() : null;
            }
        };
    }

    /** The actions follow the selected difference. */
    private void updateActions() {
        // This is null when nothing is selected. The actions receive that null as it is.
        Object selected = ((IStructuredSelection) getSelection()).getFirstElement();
        // The tool bar actions take the single selected element plus the configuration's sub root.
        // The context actions below take the whole selection.
        acceptLocal.initAction(selected, compareConfiguration.getSubRoot());
        acceptRemote.initAction(selected, compareConfiguration.getSubRoot());
        acceptMine.initAction(getSelection());
        acceptTheirs.initAction(getSelection());
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        // The listener is detached from the previous input before being attached to the new one,
        // so a replaced JobDiff no longer refreshes this tree.
        if (oldInput instanceof JobDiff) {
            ((JobDiff) oldInput).removeCompareInputChangeListener(changeListener);
        }
        if (input instanceof JobDiff) {
            ((JobDiff) input).addCompareInputChangeListener(changeListener);
        }
        super.inputChanged(input, oldInput);
        // Expanding runs after super.inputChanged has built the items for the new input, so the
        // whole tree opens at once.
        expandAll();
    }

    @Override
    protected void handleDispose(DisposeEvent event) {
        // Detaching here keeps the input JobDiff from calling back into a disposed viewer.
        Object input = getInput();
        if (input instanceof JobDiff) {
            ((JobDiff) input).removeCompareInputChangeListener(changeListener);
        }
        super.handleDispose(event);
    }

    public AcceptLocalToolBarAction getAcceptLocalAction() {
        return acceptLocal;
    }

    public AcceptRemoteToolBarAction getAcceptRemoteAction() {
        return acceptRemote;
    }

    public AcceptMineAction getAcceptMineAction() {
        return acceptMine;
    }

    public AcceptTheirsAction getAcceptTheirsAction() {
        return acceptTheirs;
    }
}
