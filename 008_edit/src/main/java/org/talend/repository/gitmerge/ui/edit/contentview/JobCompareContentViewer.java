package org.talend.repository.gitmerge.ui.edit.contentview;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IPropertyChangeNotifier;
import org.eclipse.compare.contentmergeviewer.IFlushable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;

/**
 * What the content viewers of a job share: the local side on the left and the remote one on the right, each under a
 * header with its label and its accept button. They tell their listeners when the local job has unsaved changes, and
 * save it through the local editor input.
 */
public abstract class JobCompareContentViewer extends Viewer implements IPropertyChangeNotifier, IFlushable {

    protected final GitCompareConfiguration compareConfiguration;

    protected final Composite control;

    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

    protected JobCompareContentViewer(Composite parent, GitCompareConfiguration compareConfiguration, GridLayout layout) {
        this.compareConfiguration = compareConfiguration;
        control = new Composite(parent, SWT.NONE);
        control.setLayout(layout);
    }

    protected void createHeader(String label, IAction action) {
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
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    protected void fireDirtyState() {
        PropertyChangeEvent event = new PropertyChangeEvent(this, CompareEditorInput.DIRTY_STATE, null,
                compareConfiguration.getEditorDomain().getCommandStack().isDirty());
        for (IPropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }

    /** Saves the local job into its item through the local editor input. */
    @Override
    public void flush(IProgressMonitor monitor) {
        saveLocal(monitor);
        fireDirtyState();
    }

    /** Saves the local job of the configuration when it has unsaved changes. */
    private void saveLocal(IProgressMonitor monitor) {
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
