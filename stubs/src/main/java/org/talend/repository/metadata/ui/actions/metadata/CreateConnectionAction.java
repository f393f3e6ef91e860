// Stand-in for the host's "create database connection" repository action (id org.talend.repository.actions.createconnection,
// on the folders of the database connections). The host opens its connection wizard preset to the database type; that
// wizard is not part of this stand-in, which tells the user so.
package org.talend.repository.metadata.ui.actions.metadata;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.ui.actions.metadata.AbstractCreateAction;
import org.talend.repository.model.RepositoryNode;

public class CreateConnectionAction extends AbstractCreateAction {

    public CreateConnectionAction() {
        setText("Create connection"); //$NON-NLS-1$
    }

    /** Enabled on the folders of the database connections. */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        Object node = selection == null ? null : selection.getFirstElement();
        setEnabled(node instanceof RepositoryNode && ((RepositoryNode) node).getType() != RepositoryNode.ENodeType.REPOSITORY_ELEMENT
                && ((RepositoryNode) node).getContentType() == ERepositoryObjectType.METADATA_CONNECTIONS);
    }

    @Override
    protected void doRun() {
        doRunWithSelectedDBType(null, null, null, false);
    }

    public void doRunWithSelectedDBType(String dbType, IPath path, RepositoryNode node, boolean fromWelcome) {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Create connection", //$NON-NLS-1$
                "The database connection wizard" + (dbType == null ? "" : " for " + dbType) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + " belongs to the host and is not part of this stand-in."); //$NON-NLS-1$
    }
}
