/*
 * Replaces a component's map editor data with a copy of another node's data and can restore the
 * previous data. execute first saves the local external node's data and EMF data. setData then
 * installs a clone of the source data while keeping the old EMF data. Only when the source carries
 * EMF data is that data replaced with a deep copy. undo calls setData with the saved pair and
 * reopens the diff.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.param;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Gives the local component the map editor data (tables, columns, expressions) of the remote one, or with the second
 * constructor of another node (the original one).
 */
public class AcceptExternalDataCommand extends AcceptCommand {

    private final INode localNode;

    private final INode sourceNode;

    /**
     * The data held before execute ran; undo puts both fields back together.
     */
    private IExternalData oldData;

    private AbstractExternalData oldEmfData;

    /**
     * Set only when execute actually replaces the data; otherwise undo leaves the node untouched.
     */
    private boolean applied;

    public AcceptExternalDataCommand(JobDiff jobDiff) {
        this(jobDiff, (INode) jobDiff.getLeft().getElementOwner(), (INode) jobDiff.getRight().getElementOwner());
    }

    public AcceptExternalDataCommand(JobDiff jobDiff, INode localNode, INode originalNode) {
        this.jobDiff = jobDiff;
        this.localNode = localNode;
        this.sourceNode = originalNode;
    }

    @Override
    public void execute() {
        IExternalNode localExternal = localNode == null ? null : localNode.getExternalNode();
        // Nothing changes when the local node has no external node or the source has no external
        // data, but the diff is still resolved.
        if (localExternal != null && sourceNode != null && sourceNode.getExternalData() != null) {
            oldData = localExternal.getExternalData();
            oldEmfData = localExternal.getExternalEmfData();
            applied = true;
            try {
                // The old EMF data is passed on purpose, so a source without EMF data leaves the
                // local EMF data as it was while the map data changes.
                setData(localExternal, sourceNode.getExternalData().clone(), oldEmfData);
            } catch (CloneNotSupportedException e) {
                ExceptionHandler.process(e);
            }
            IExternalNode sourceExternal = sourceNode.getExternalNode();
            if (sourceExternal != null && sourceExternal.getExternalEmfData() != null) {
                // EcoreUtil.copy makes a deep copy, so the local and source nodes share no EMF
                // objects.
                localExternal.setExternalEmfData((AbstractExternalData) EcoreUtil.copy(sourceExternal.getExternalEmfData()));
            }
        }
        resolved(jobDiff);
    }

    private void setData(IExternalNode external, IExternalData data, AbstractExternalData emfData) {
        external.setExternalData(data);
        external.setExternalEmfData(emfData);
        // A designer Node also holds the external data itself, so it is set there as well.
        if (localNode instanceof Node) {
            ((Node) localNode).setExternalData(data);
        }
    }

    @Override
    public void undo() {
        if (applied) {
            setData(localNode.getExternalNode(), oldData, oldEmfData);
        }
        jobDiff.setConflictResolved(false);
        jobDiff.getRootDiff().fireChange();
    }
}
