/*
 * Resolves one component diff by writing the remote node's design into the local process. It
 * chooses one of four cases from which side is null and whether the component types match by
 * original name. Removal disconnects every link before taking the node out. Copying goes through
 * CopyNodeContainersCommand, and the new node is then found again by unique name. For a type
 * change, the local links are captured first, the node is removed, and each link is rebuilt by
 * ConnectionsUtils.copyConnection around the copy. No record of removed or replaced objects is
 * kept.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.ui.process.IGraphicalNode;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.CopyNodeCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.CopyNodeContainersCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ConnectionsUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Accepts the remote design of one component: a component of the local job only is removed (with its connections),
 * a remote one is copied in, a moved one takes the remote place, and one whose component type changed is replaced by
 * a copy of the remote one that keeps the local connections.
 */
public class AcceptComponentDesignCommand extends AcceptCommand {

    public AcceptComponentDesignCommand(JobDiff jobDiff) {
        this.jobDiff = jobDiff;
    }

    @Override
    public boolean canUndo() {
        // Nothing removed or replaced is recorded by execute, so there is nothing undo could put
        // back.
        return false;
    }

    @Override
    public void execute() {
        IProcess2 localProcess = jobDiff.getLeft().getProcess();
        INode local = (INode) jobDiff.getLeft().getElement();
        INode remote = (INode) jobDiff.getRight().getElement();
        // The checks run in this order: remote missing, local missing, same component type, and
        // otherwise a type change.
        if (remote == null) {
            if (local != null) {
                remove(localProcess, local);
            }
        } else if (local == null) {
            copy(localProcess, remote);
        } else if (local.getComponent().getOriginalName().equals(remote.getComponent().getOriginalName())) {
            // Same type: the node stays in place, and the remote node is the source copied onto
            // the local one, with its location as well.
            CopyNodeCommand move = new CopyNodeCommand((IGraphicalNode) remote, (IGraphicalNode) local);
            move.setCopyLocation(true);
            move.execute();
        } else {
            // These lists are snapshotted because remove disconnects the links, which changes the
            // node's live lists, and they are needed after the node is gone.
            List<IConnection> incoming = new ArrayList<IConnection>(local.getIncomingConnections());
            List<IConnection> outgoing = new ArrayList<IConnection>(local.getOutgoingConnections());
            remove(localProcess, local);
            IGraphicalNode copy = copy(localProcess, remote);
            // Incoming links are rebuilt from their original source to the copy, and outgoing
            // links from the copy to their original target, so the new component takes the old
            // one's place in the flow.
            for (IConnection connection : incoming) {
                ConnectionsUtils.copyConnection(connection, (IGraphicalNode) connection.getSource(), copy);
            }
            for (IConnection connection : outgoing) {
                ConnectionsUtils.copyConnection(connection, copy, (IGraphicalNode) connection.getTarget());
            }
        }
        resolved(jobDiff);
    }

    private static void remove(IProcess2 process, INode node) {
        // The loop walks a copy of the list because disconnect alters the node's connection lists.
        // Links are cut before the node is removed from the process.
        for (IConnection connection : new ArrayList<IConnection>(node.getIncomingConnections())) {
            ((Connection) connection).disconnect();
        }
        for (IConnection connection : new ArrayList<IConnection>(node.getOutgoingConnections())) {
            ((Connection) connection).disconnect();
        }
        ((Process) process).removeNode(node);
    }

    private static IGraphicalNode copy(IProcess2 process, INode remote) {
        CopyNodeContainersCommand copy = new CopyNodeContainersCommand(process,
                Collections.singletonList((IGraphicalNode) remote));
        copy.setCopyParams(true);
        copy.setCopySchemas(true);
        copy.execute();
        // Finds the new node by the remote node's unique name, so this relies on the copy keeping
        // that name; null is returned when no node matches.
        for (INode node : process.getGraphicalNodes()) {
            if (node.getUniqueName().equals(remote.getUniqueName())) {
                return (IGraphicalNode) node;
            }
        }
        return null;
    }
}
