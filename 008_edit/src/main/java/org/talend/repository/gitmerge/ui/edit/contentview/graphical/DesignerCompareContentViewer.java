/*
 * Shows one job diff as two drawings side by side, the local job on the left and the remote one on
 * the right, each under a header whose button keeps that side's design. setInput hands both
 * drawings and both buttons the same diff, and refresh redraws them together. Both drawings use
 * the configuration's edit domain, so their commands share one command stack, and every change on
 * that stack is reported as the dirty state. A change to the root diff of the current input
 * redraws both sides.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.graphical;

import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.repository.gitmerge.ui.edit.actions.LocalAcceptDesignAction;
import org.talend.repository.gitmerge.ui.edit.actions.RemoteAcceptDesignAction;
import org.talend.repository.gitmerge.ui.edit.api.IDesignerCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.api.IDesignerMergeViewer;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.JobCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * The content viewer of the design: the local job on the left and the remote one on the right, with the buttons that
 * keep the local design or accept the remote one (after the design is chosen, the map editor data of a component).
 */
public class DesignerCompareContentViewer extends JobCompareContentViewer implements IDesignerCompareContentViewer {

    private final DesignerMergeViewer leftViewer;

    private final DesignerMergeViewer rightViewer;

    private final LocalAcceptDesignAction localAction;

    private final RemoteAcceptDesignAction remoteAction;

    /**
     * Registered only on the root diff of the current input, and setInput moves it when the input
     * changes, so a change anywhere in the tree redraws this diff and re-evaluates both buttons.
     */
    private final ICompareInputChangeListener changeListener = source -> refresh();

    private final CommandStackListener stackListener = event -> fireDirtyState();

    private JobDiff input;

    public DesignerCompareContentViewer(Composite parent, GitCompareConfiguration compareConfiguration) {
        // Two equal columns, filled in creation order: the two headers take the first row and the
        // two drawings the second, so the order of the calls below sets the layout.
        super(parent, compareConfiguration, new GridLayout(2, true));
        localAction = new LocalAcceptDesignAction(compareConfiguration);
        remoteAction = new RemoteAcceptDesignAction(compareConfiguration);
        createHeader(compareConfiguration.getLeftLabel(null), localAction);
        createHeader(compareConfiguration.getRightLabel(null), remoteAction);
        EditDomain editDomain = compareConfiguration.getEditorDomain();
        leftViewer = new DesignerMergeViewer(control, MergeViewerSide.LEFT, editDomain);
        rightViewer = new DesignerMergeViewer(control, MergeViewerSide.RIGHT, editDomain);
        leftViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        rightViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // The command stack is held by the configuration, not by this control, so the listener is
        // removed again when the control is disposed, together with the one on the root diff.
        editDomain.getCommandStack().addCommandStackListener(stackListener);
        control.addDisposeListener(e -> {
            editDomain.getCommandStack().removeCommandStackListener(stackListener);
            if (input != null) {
                input.getRootDiff().removeCompareInputChangeListener(changeListener);
            }
        });
    }

    @Override
    public Object getInput() {
        return input;
    }

    /** Shows both jobs of the diff, outlining what the diff covers. */
    @Override
    public void setInput(Object newInput) {
        if (input != null) {
            input.getRootDiff().removeCompareInputChangeListener(changeListener);
        }
        // Anything other than a JobDiff becomes null, which clears both drawings and leaves no
        // listener registered.
        input = newInput instanceof JobDiff ? (JobDiff) newInput : null;
        if (input != null) {
            input.getRootDiff().addCompareInputChangeListener(changeListener);
        }
        // The selected diff is set before the input because setInput on each side redraws at once
        // and reads it to decide what to outline.
        leftViewer.setStructureSelectedDiff(input);
        rightViewer.setStructureSelectedDiff(input);
        leftViewer.setInput(input);
        rightViewer.setInput(input);
        localAction.initAction(input);
        remoteAction.initAction(input);
    }

    @Override
    public void refresh() {
        leftViewer.refresh();
        rightViewer.refresh();
        localAction.initAction(input);
        remoteAction.initAction(input);
    }

    @Override
    public ISelection getSelection() {
        return input == null ? StructuredSelection.EMPTY : new StructuredSelection(input);
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        // the design shows one diff at a time
    }

    @Override
    public IDesignerMergeViewer getLeftMergeViewer() {
        return leftViewer;
    }

    public DesignerMergeViewer getRightMergeViewer() {
        return rightViewer;
    }

    public LocalAcceptDesignAction getLocalAction() {
        return localAction;
    }

    public RemoteAcceptDesignAction getRemoteAction() {
        return remoteAction;
    }
}
