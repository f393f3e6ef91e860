/*
 * Shows the content differences of one structure node as two trees kept in step, local on the left
 * and remote on the right, each under its side's label and accept-all action. setInput builds a
 * fresh content tree from the node's two elements through the configured comparator, stores it in
 * the configuration, gives it to both trees, and moves the change listener onto that tree and onto
 * the structure tree's root. A change on either of those trees refreshes both trees and re-inits
 * the two accept-all actions. A command on the editor's stack recompares component schemas and
 * then calls fireDirtyState. Both listeners are removed when the control is disposed.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree;

import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.repository.gitmerge.ui.edit.actions.LocalPropertiesAcceptAllAction;
import org.talend.repository.gitmerge.ui.edit.actions.RemotePropertiesAcceptAllAction;
import org.talend.repository.gitmerge.ui.edit.comparator.ITalendComparator;
import org.talend.repository.gitmerge.ui.edit.comparator.ProcessComparator;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.JobCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * The content viewer of the properties: the differences under the node selected in the structure tree, as a tree of
 * local values on the left and remote values on the right, each row with its accept button, each side with a button
 * for the whole group.
 */
public class PropertiesCompareContentViewer extends JobCompareContentViewer {

    private final TreeMergeViewer leftViewer;

    private final TreeMergeViewer rightViewer;

    private final LocalPropertiesAcceptAllAction localAcceptAll;

    private final RemotePropertiesAcceptAllAction remoteAcceptAll;

    /**
     * Added to the content tree and the structure root by listen, so any compare-input change on
     * either of them re-runs refresh.
     */
    private final ICompareInputChangeListener changeListener = source -> refresh();

    /**
     * Runs after each command stack event of the editor domain, such as a parameter change made
     * from the change dialog, so schema differences follow the edit before the dirty state is
     * fired.
     */
    private final CommandStackListener stackListener = event -> {
        updateSchemas();
        fireDirtyState();
    };

    /**
     * The structure node last given to setInput, or null when that input was not a JobDiff;
     * getInput returns it.
     */
    private JobDiff structureDiff;

    /**
     * The content tree built from the two elements of structureDiff; it is null whenever
     * structureDiff is null.
     */
    private JobDiff subRoot;

    public PropertiesCompareContentViewer(Composite parent, GitCompareConfiguration compareConfiguration) {
        // GridLayout fills its cells row by row in creation order, so the order of the calls below
        // decides which column each control lands in.
        super(parent, compareConfiguration, new GridLayout(2, true));
        ((GridLayout) control.getLayout()).horizontalSpacing = 0;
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
        // Column widths are recomputed for both trees on every resize of the composite.
        control.addListener(SWT.Resize, e -> {
            leftViewer.updateColumnSize();
            rightViewer.updateColumnSize();
        });
        // Added here and removed in the dispose listener below, so the editor's command stack does
        // not keep calling a disposed viewer.
        compareConfiguration.getEditorDomain().getCommandStack().addCommandStackListener(stackListener);
        control.addDisposeListener(e -> {
            compareConfiguration.getEditorDomain().getCommandStack().removeCommandStackListener(stackListener);
            // Removes the change listener from whichever trees are current at dispose time.
            listen(false);
        });
    }

    /**
     * The equality check stops the two selection listeners from feeding each other, because the
     * same selection is not set again on the other side. Passing false for reveal means the other
     * tree is not scrolled to show the row.
     */
    private static void sync(TreeMergeViewer other, ISelection selection) {
        if (!selection.equals(other.getSelection())) {
            other.setSelection(selection, false);
        }
    }

    private void listen(boolean on) {
        // Covers both the content tree and the root of the structure tree. A null subRoot or
        // structureDiff is skipped, so this may be called before any input is set.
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
    public Object getInput() {
        return structureDiff;
    }

    /**
     * Shows the differences under the structure node given: a new content tree (the sub root) is built from the
     * elements of the node's two sides.
     */
    @Override
    public void setInput(Object input) {
        // Listeners come off the old trees before the fields are replaced, and listen(true) below
        // adds them to the new ones, so an old tree no longer triggers refresh.
        listen(false);
        // Any other input, null included, clears the view. subRoot stays null, the trees keep
        // their previous input but get a null structure node, and the actions are re-inited with
        // nulls.
        structureDiff = input instanceof JobDiff ? (JobDiff) input : null;
        subRoot = null;
        if (structureDiff != null) {
            // A new node is built on every call from the structure node's elements. The comparator
            // fills its children with the differences it finds under those elements.
            subRoot = new JobDiff(structureDiff.getLeft(), structureDiff.getRight());
            compareConfiguration.getGitMergeComparator().generateContentDifference(subRoot);
        }
        // Set even when the value is null, so the configuration always holds the content tree now
        // shown.
        compareConfiguration.setSubRoot(subRoot);
        listen(true);
        for (TreeMergeViewer viewer : new TreeMergeViewer[] { leftViewer, rightViewer }) {
            // Each tree gets the structure node first and only then the content tree as its input.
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
        // This runs only with a process comparator, a content tree, and a PARAMETERS structure
        // node that sits at least two levels below its root.
        if (comparator instanceof ProcessComparator && structureDiff != null && subRoot != null
                && structureDiff.getCompareType() == CompareType.PARAMETERS && structureDiff.getParent() != null
                && structureDiff.getParent().getParent() != null) {
            // Each content row whose left element holds an element gets its difference recomputed
            // against the structure node; all other rows are skipped.
            for (Object row : subRoot.getChildren()) {
                if (((JobDiff) row).getLeft().getElement() != null) {
                    ((ProcessComparator) comparator).updateContentDifference(structureDiff, (JobDiff) row);
                }
            }
        }
    }

    /**
     * Called on every compare-input change. The actions are re-inited so they act on the current
     * structure node and content tree.
     */
    @Override
    public void refresh() {
        leftViewer.refresh();
        rightViewer.refresh();
        localAcceptAll.initAction(structureDiff, subRoot);
        remoteAcceptAll.initAction(structureDiff, subRoot);
    }

    /**
     * The left tree's selection stands for both trees, since the selection listeners keep the two
     * in step.
     */
    @Override
    public ISelection getSelection() {
        return leftViewer.getSelection();
    }

    /**
     * Setting the selection on the left is enough, because its listener copies the selection to
     * the right tree.
     */
    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        leftViewer.setSelection(selection, reveal);
    }
}
