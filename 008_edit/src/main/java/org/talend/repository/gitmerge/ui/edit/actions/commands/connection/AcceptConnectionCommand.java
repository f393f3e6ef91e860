/*
 * Replaces one connection of the local job with the remote one. execute disconnects the local
 * connection if there is one, then rebuilds the remote connection between the local components
 * that have the same unique names as its remote endpoints, and marks the node resolved. The
 * removed and added connections are kept so that undo can reconnect and disconnect them.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.connection;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.ui.process.IGraphicalNode;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ConnectionsUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Accepts the remote design of one connection: a connection of the local job only is removed, and the remote one (if
 * any) is made between the local components of the same names.
 */
public class AcceptConnectionCommand extends AcceptCommand {

    /**
     * The local connection that execute disconnected; undo reconnects it.
     */
    private IConnection removed;

    /**
     * The copy built in the local job; stays null when either endpoint could not be found.
     */
    private Connection added;

    public AcceptConnectionCommand(JobDiff jobDiff) {
        this.jobDiff = jobDiff;
    }

    @Override
    public void execute() {
        IConnection local = (IConnection) jobDiff.getLeft().getElement();
        IConnection remote = (IConnection) jobDiff.getRight().getElement();
        // Only the Connection implementation can be disconnected here; any other local connection
        // type is left in place.
        if (local instanceof Connection) {
            ((Connection) local).disconnect();
            removed = local;
        }
        // With no remote connection the step only removes: a connection that exists only locally
        // goes away.
        if (remote != null) {
            IProcess2 localProcess = jobDiff.getLeft().getProcess();
            INode source = find(localProcess, remote.getSource().getUniqueName());
            INode target = find(localProcess, remote.getTarget().getUniqueName());
            // If either endpoint name has no graphical node in the local job, no connection is
            // made, but the local one stays disconnected. For example, a remote link from A_1 to
            // B_1 is rebuilt only if the local job has nodes A_1 and B_1.
            if (source instanceof IGraphicalNode && target instanceof IGraphicalNode) {
                added = ConnectionsUtils.copyConnection(remote, (IGraphicalNode) source, (IGraphicalNode) target);
            }
        }
        // Resolved even when no connection could be rebuilt.
        resolved(jobDiff);
    }

    /**
     * Linear search by unique name over the local graphical nodes; returns the first match, or
     * null.
     */
    private static INode find(IProcess2 process, String uniqueName) {
        for (INode node : process.getGraphicalNodes()) {
            if (node.getUniqueName().equals(uniqueName)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void undo() {
        // Undo runs in reverse order: it first drops the copy, then restores the original local
        // connection.
        if (added != null) {
            added.disconnect();
        }
        if (removed instanceof Connection) {
            ((Connection) removed).reconnect();
        }
        // Undo always notifies the viewers, whatever fireChange says.
        jobDiff.setConflictResolved(false);
        jobDiff.getRootDiff().fireChange();
    }
}
