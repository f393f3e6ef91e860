package org.talend.repository.gitmerge.ui.edit.contentview.tree;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IPropertyChangeNotifier;
import org.eclipse.compare.contentmergeviewer.IFlushable;
import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.repository.gitmerge.ui.edit.actions.LocalPropertiesAcceptAllAction;
import org.talend.repository.gitmerge.ui.edit.actions.RemotePropertiesAcceptAllAction;
import org.talend.repository.gitmerge.ui.edit.comparator.ITalendComparator;
import org.talend.repository.gitmerge.ui.edit.comparator.ProcessComparator;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.DesignerCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * The content viewer of the properties: the differences under the node selected in the structure tree, as a tree of
 * local values on the left and remote values on the right, each row with its accept button, each side with a button
 * for the whole group. It tells its listeners when the local job has unsaved changes, and saves it.
 */
public class PropertiesCompareContentViewer extends Viewer implements IPropertyChangeNotifier, IFlushable {

    private final GitCompareConfiguration compareConfiguration;

    private final Composite control;

    private final TreeMergeViewer leftViewer;

    private final TreeMergeViewer rightViewer;

    private final LocalPropertiesAcceptAllAction localAcceptAll;

    private final RemotePropertiesAcceptAllAction remoteAcceptAll;

    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

    private final ICompareInputChangeListener changeListener = source -> refresh();

    private final CommandStackListener stackListener = event -> {
        updateSchemas();
        fireDirtyState();
    };

    private JobDiff structureDiff;

    private JobDiff subRoot;

    public PropertiesCompareContentViewer(Composite parent, GitCompareConfiguration compareConfiguration) {
        this.compareConfiguration = compareConfiguration;
        control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, true);
        layout.horizontalSpacing = 0;
        control.setLayout(layout);
        localAcceptAll = new LocalPropertiesAcceptAllAction(compareConfiguration);
        remoteAcceptAll = new RemotePropertiesAcceptAllAction(compareConfiguration);
        createHeader(compareConfiguration.getLeftLabel(null), localAcceptAll);
        createHeader(compareConfiguration.getRightLabel(null), remoteAcceptAll);
        leftViewer = new TreeMergeViewer(control, MergeViewerSide.LEFT, compareConfiguration);
        rightViewer = new TreeMergeViewer(control, MergeViewerSide.RIGHT, compareConfiguration);
        leftViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        rightViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // a row selected on one side is selected on the other
        leftViewer.getTreeViewer().addSelectionChangedListener(e -> sync(rightViewer, e.getSelection()));
        rightViewer.getTreeViewer().addSelectionChangedListener(e -> sync(leftViewer, e.getSelection()));
        control.addListener(SWT.Resize, e -> {
            leftViewer.updateColumnSize();
            rightViewer.updateColumnSize();
        });
        compareConfiguration.getEditorDomain().getCommandStack().addCommandStackListener(stackListener);
        control.addDisposeListener(e -> {
            compareConfiguration.getEditorDomain().getCommandStack().removeCommandStackListener(stackListener);
            listen(false);
        });
    }

    private void createHeader(String label, IAction action) {
        Composite header = new Composite(control, SWT.NONE);
        header.setLayout(new GridLayout(2, false));
        header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        CLabel title = new CLabel(header, SWT.NONE);
        title.setText(label == null ? "" : label); //$NON-NLS-1$
        title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
        toolBar.add(action);
        toolBar.createControl(header);
    }

    private static void sync(TreeMergeViewer other, ISelection selection) {
        if (!selection.equals(other.getSelection())) {
            other.setSelection(selection, false);
        }
    }

    private void listen(boolean on) {
        for (JobDiff root : new JobDiff[] { subRoot, structureDiff == null ? null : structureDiff.getRootDiff() }) {
            if (root != null) {
                if (on) {
                    root.addCompareInputChangeListener(changeListener);
                } else {
                    root.removeCompareInputChangeListener(changeListener);
                }
            }
        }
    }

    @Override
    public Control getControl() {
        return control;
    }

    @Override
    public Object getInput() {
        return structureDiff;
    }

    /**
     * Shows the differences under the structure node given: a new content tree (the sub root) is built from the
     * elements of the node's two sides.
     */
    @Override
    public void setInput(Object input) {
        listen(false);
        structureDiff = input instanceof JobDiff ? (JobDiff) input : null;
        subRoot = null;
        if (structureDiff != null) {
            subRoot = new JobDiff(structureDiff.getLeft(), structureDiff.getRight());
            compareConfiguration.getGitMergeComparator().generateContentDifference(subRoot);
        }
        compareConfiguration.setSubRoot(subRoot);
        listen(true);
        for (TreeMergeViewer viewer : new TreeMergeViewer[] { leftViewer, rightViewer }) {
            viewer.setStructureSelectedDiff(structureDiff);
            if (subRoot != null) {
                viewer.setInput(subRoot);
            }
        }
        localAcceptAll.initAction(structureDiff, subRoot);
        remoteAcceptAll.initAction(structureDiff, subRoot);
    }

    /** The content tree shown, or null. */
    public JobDiff getSubRoot() {
        return subRoot;
    }

    public TreeMergeViewer getLeftViewer() {
        return leftViewer;
    }

    public TreeMergeViewer getRightViewer() {
        return rightViewer;
    }

    public LocalPropertiesAcceptAllAction getLocalAcceptAll() {
        return localAcceptAll;
    }

    public RemotePropertiesAcceptAllAction getRemoteAcceptAll() {
        return remoteAcceptAll;
    }

    /** After a change of the parameters shown, the schemas of the components are compared again. */
    private void updateSchemas() {
        ITalendComparator comparator = compareConfiguration.getGitMergeComparator();
        if (comparator instanceof ProcessComparator && structureDiff != null && subRoot != null
                && structureDiff.getCompareType() == CompareType.PARAMETERS && structureDiff.getParent() != null
                && structureDiff.getParent().getParent() != null) {
            for (Object row : subRoot.getChildren()) {
                if (((JobDiff) row).getLeft().getElement() != null) {
                    ((ProcessComparator) comparator).updateContentDifference(structureDiff, (JobDiff) row);
                }
            }
        }
    }

    @Override
    public void refresh() {
        leftViewer.refresh();
        rightViewer.refresh();
        localAcceptAll.initAction(structureDiff, subRoot);
        remoteAcceptAll.initAction(structureDiff, subRoot);
    }

    @Override
    public ISelection getSelection() {
        return leftViewer.getSelection();
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        leftViewer.setSelection(selection, reveal);
    }

    @Override
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireDirtyState() {
        PropertyChangeEvent event = new PropertyChangeEvent(this, CompareEditorInput.DIRTY_STATE, null,
                compareConfiguration.getEditorDomain().getCommandStack().isDirty());
        for (IPropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }

    @Override
    public void flush(IProgressMonitor monitor) {
        DesignerCompareContentViewer.saveLocal(compareConfiguration, monitor);
        fireDirtyState();
    }
}
