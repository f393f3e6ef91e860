/*
 * Repository context action that opens a streaming job for editing. init enables it only when the
 * selection is a single streaming job element. doRun applies the same test to the current
 * selection, requests a lock on the item and opens the editor through StormProcessService.
 */
package org.talend.repository.storm.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PartInitException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.storm.StormProcessService;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.ui.actions.AContextualAction;

/**
 * Opens the selected streaming job in the streaming editor (locking it when possible).
 */
public class EditStormProcessAction extends AContextualAction {

    public EditStormProcessAction() {
        super();
        setText("Edit Big Data Streaming Job"); //$NON-NLS-1$
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // Enablement is decided from the selection passed to init; doRun does not rely on it and
        // checks getSelection again.
        setEnabled(getStormItem(selection) != null);
    }

    /** The streaming job of a selection of one job node, or null. */
    protected StormProcessItem getStormItem(ISelection selection) {
        // A null selection, an empty or multi-item selection, or a first element that is not a
        // RepositoryNode all lead to null.
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1
                && ((IStructuredSelection) selection).getFirstElement() instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) ((IStructuredSelection) selection).getFirstElement();
            // Folders and other non-element nodes, nodes without a repository object, and items of
            // any other type are all rejected.
            if (node.getType() == ENodeType.REPOSITORY_ELEMENT && node.getObject() != null
                    && node.getObject().getProperty().getItem() instanceof StormProcessItem) {
                return (StormProcessItem) node.getObject().getProperty().getItem();
            }
        }
        return null;
    }

    @Override
    protected void doRun() {
        StormProcessItem item = getStormItem(getSelection());
        if (item == null) {
            return;
        }
        // Requests the lock on the item before the editor is opened.
        ProxyRepositoryFactory.getInstance().isEditableAndLockIfPossible(item);
        try {
            new StormProcessService().openStormEditor(item);
        } catch (PersistenceException | PartInitException e) {
            ExceptionHandler.process(e);
        }
    }
}
