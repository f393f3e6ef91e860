package org.talend.repository.gitmerge.ui.edit.contentview.graphical;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IPropertyChangeNotifier;
import org.eclipse.compare.contentmergeviewer.IFlushable;
import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.edit.actions.LocalAcceptDesignAction;
import org.talend.repository.gitmerge.ui.edit.actions.RemoteAcceptDesignAction;
import org.talend.repository.gitmerge.ui.edit.api.IDesignerCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.api.IDesignerMergeViewer;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * The content viewer of the design: the local job on the left and the remote one on the right, with the buttons that
 * keep the local design or accept the remote one (after the design is chosen, the map editor data of a component).
 * It tells its listeners when the local job has unsaved changes, and saves it through the local editor input.
 */
public class DesignerCompareContentViewer extends Viewer implements IPropertyChangeNotifier, IFlushable,
        IDesignerCompareContentViewer {

    private final GitCompareConfiguration compareConfiguration;

    private final Composite control;

    private final DesignerMergeViewer leftViewer;

    private final DesignerMergeViewer rightViewer;

    private final LocalAcceptDesignAction localAction;

    private final RemoteAcceptDesignAction remoteAction;

    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

    private final ICompareInputChangeListener changeListener = source -> refresh();

    private final CommandStackListener stackListener = event -> fireDirtyState();

    private JobDiff input;

    public DesignerCompareContentViewer(Composite parent, GitCompareConfiguration compareConfiguration) {
        this.compareConfiguration = compareConfiguration;
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(2, true));
        localAction = new LocalAcceptDesignAction(compareConfiguration);
        remoteAction = new RemoteAcceptDesignAction(compareConfiguration);
        createHeader(compareConfiguration.getLeftLabel(null), localAction);
        createHeader(compareConfiguration.getRightLabel(null), remoteAction);
        EditDomain editDomain = compareConfiguration.getEditorDomain();
        leftViewer = new DesignerMergeViewer(control, MergeViewerSide.LEFT, editDomain);
        rightViewer = new DesignerMergeViewer(control, MergeViewerSide.RIGHT, editDomain);
        leftViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        rightViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        editDomain.getCommandStack().addCommandStackListener(stackListener);
        control.addDisposeListener(e -> {
            editDomain.getCommandStack().removeCommandStackListener(stackListener);
            if (input != null) {
                input.getRootDiff().removeCompareInputChangeListener(changeListener);
            }
        });
    }

    private void createHeader(String label, org.eclipse.jface.action.IAction action) {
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

    @Override
    public Control getControl() {
        return control;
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
        input = newInput instanceof JobDiff ? (JobDiff) newInput : null;
        if (input != null) {
            input.getRootDiff().addCompareInputChangeListener(changeListener);
        }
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

    /** Saves the local job into its item through the local editor input. */
    @Override
    public void flush(IProgressMonitor monitor) {
        saveLocal(compareConfiguration, monitor);
        fireDirtyState();
    }

    /** Saves the local job of the configuration when it has unsaved changes. */
    public static void saveLocal(GitCompareConfiguration compareConfiguration, IProgressMonitor monitor) {
        if (!compareConfiguration.getEditorDomain().getCommandStack().isDirty()) {
            return;
        }
        Object localInput = compareConfiguration.getContentInput(MergeViewerSide.LEFT);
        try {
            if (localInput instanceof ProcessEditorInput) {
                ((ProcessEditorInput) localInput).saveProcess(monitor, null, false);
            }
            compareConfiguration.getEditorDomain().getCommandStack().markSaveLocation();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
}
