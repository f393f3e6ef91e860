/*
 * Enables itself only when the selection holds exactly one repository element whose item is a
 * StormProcessItem. When run, it applies the same check to the current selection, tries to lock
 * the item for editing and opens it in the streaming editor through IStormProcessService.
 * getStreamingItem is the one rule shared by init and doRun, so the enabled state and the run
 * accept the same nodes.
 */
package org.talend.repository.streaming.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PartInitException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IStormProcessService;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.ui.EStreamingProcessImage;

/**
 * Opens the selected streaming job in the streaming editor (locking it when possible).
 */
public class EditStreamingProcessAction extends org.talend.repository.ui.actions.AContextualAction {

    public EditStreamingProcessAction() {
        super();
        setText(Messages.getString("EditStreamingProcessAction.label")); //$NON-NLS-1$
        setToolTipText(Messages.getString("EditStreamingProcessAction.tooltip")); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(EStreamingProcessImage.EDIT_ICON));
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        setEnabled(getStreamingItem(selection) != null);
    }

    /** The streaming job of a selection of one job node, or null. */
    protected StormProcessItem getStreamingItem(ISelection selection) {
        // Selections that are not structured, or that hold zero or several elements, give null.
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
            Object selected = ((IStructuredSelection) selection).getFirstElement();
            // The REPOSITORY_ELEMENT test excludes folders. The null check on getObject comes
            // before getProperty, so a node without an object gives null instead of failing.
            if (selected instanceof RepositoryNode && ((RepositoryNode) selected).getType() == ENodeType.REPOSITORY_ELEMENT
                    && ((RepositoryNode) selected).getObject() != null
                    && ((RepositoryNode) selected).getObject().getProperty().getItem() instanceof StormProcessItem) {
                return (StormProcessItem) ((RepositoryNode) selected).getObject().getProperty().getItem();
            }
        }
        return null;
    }

    @Override
    protected void doRun() {
        ProcessItem item = getStreamingItem(getSelection());
        // The selection may have changed since init, so a selection that is not a streaming job at
        // run time does nothing.
        if (item == null) {
            return;
        }
        // The boolean result is not used, so the editor is opened whether or not the lock was
        // obtained.
        ProxyRepositoryFactory.getInstance().isEditableAndLockIfPossible(item);
        IStormProcessService service = GlobalServiceRegister.getDefault().getService(IStormProcessService.class);
        try {
            service.openStormEditor(item);
        } catch (PersistenceException | PartInitException e) {
            // Load or editor-open failures are reported, not thrown out of the action.
            ExceptionHandler.process(e);
        }
    }
}
