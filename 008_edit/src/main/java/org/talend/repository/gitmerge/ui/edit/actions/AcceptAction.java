/*
 * Abstract base for the accept actions of the Git merge compare editor. It holds the compare
 * configuration and the diff the action works on. Its helpers find, in the configuration's
 * original process, the counterpart of the element on a diff's left side. Nodes and schemas are
 * matched by node unique name, connections by unique name among the nodes' outgoing connections,
 * notes by location, and routine dependencies by id. Each lookup returns null when nothing
 * matches. isSupportForExternalDataNode filters out the diff types that belong to map components.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.ui.editor.notes.Note;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.RoutineDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.SchemaDiffElement;

public abstract class AcceptAction extends Action {

    /**
     * Source of the original process that every lookup searches, and of the edit domain that
     * subclasses run their commands through.
     */
    protected GitCompareConfiguration compareConfiguration;

    /**
     * The diff the action applies to. It is set through setDiffObject, or by initAction in the
     * properties subclasses, and stays null until then.
     */
    protected JobDiff diffObject;

    public AcceptAction(GitCompareConfiguration compareConfiguration) {
        this.compareConfiguration = compareConfiguration;
    }

    public void setDiffObject(JobDiff diffObject) {
        this.diffObject = diffObject;
    }

    /**
     * Depth-first test that returns true when the element or any descendant is marked resolved.
     * For example, an unresolved parent with one resolved grandchild yields true, and null yields
     * false.
     */
    protected boolean isDiffElementResolved(LinkedDiffElement diffElem) {
        if (diffElem == null) {
            return false;
        }
        if (diffElem.isConflictResolved()) {
            return true;
        }
        LinkedDiffElement[] children = diffElem.getChildren();
        for (LinkedDiffElement child : children) {
            if (isDiffElementResolved(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the type of the left element's owner, checking IConnection before INode. Any
     * other owner, such as a schema owner, yields null.
     */
    protected IElement getOriginalElement(JobDiff jobDiff) {
        Object elementOwner = jobDiff.getLeft().getElementOwner();
        if (elementOwner instanceof IConnection) {
            return this.getOriginalConnection(jobDiff);
        } else if (elementOwner instanceof INode) {
            return this.getOriginalNode(jobDiff);
        } else if (elementOwner instanceof Note) {
            return this.getOriginalNote(jobDiff);
        }
        return null;
    }

    /**
     * The caller must ensure the left owner is an INode, because it is cast without a check.
     */
    protected INode getOriginalNode(JobDiff jobDiff) {
        Object elementOwner = jobDiff.getLeft().getElementOwner();

        INode leftNode = (INode) elementOwner;
        INode orignalNode = null;
        // Linear scan that returns the first original graphical node with the same unique name, or
        // null when none has it.
        List<? extends INode> graphicalNodes = this.compareConfiguration.getOriginalProcess().getGraphicalNodes();
        for (INode node : graphicalNodes) {
            if (leftNode.getUniqueName().equals(node.getUniqueName())) {
                orignalNode = node;
                break;
            }
        }
        return orignalNode;
    }

    /**
     * The left connection comes from the owner when that is a connection, and otherwise from the
     * element itself. This lets diffs on a connection's own properties and diffs on a connection
     * held by another owner both resolve.
     */
    protected IConnection getOriginalConnection(JobDiff jobDiff) {
        Object elementOwner = jobDiff.getLeft().getElementOwner();
        Object element = jobDiff.getLeft().getElement();
        IConnection leftConnection = null;

        if (elementOwner instanceof IConnection) {
            leftConnection = (IConnection) elementOwner;
        } else if (element instanceof IConnection) {
            leftConnection = (IConnection) element;
        }

        IConnection orignalConnection = null;
        List<? extends INode> graphicalNodes = this.compareConfiguration.getOriginalProcess().getGraphicalNodes();
        // Each connection is reached through the outgoing list of its source node, so every
        // connection of the original process is checked once.
        for (INode node : graphicalNodes) {
            List<? extends IConnection> outgoingConnections = node.getOutgoingConnections();
            for (IConnection conn : outgoingConnections) {
                if (leftConnection.getUniqueName().equals(conn.getUniqueName())) {
                    orignalConnection = conn;
                    // The break only leaves the inner loop, so the check below is what ends the
                    // outer search at the first match.
                    break;
                }
            }
            if (orignalConnection != null) {
                return orignalConnection;
            }
        }

        return orignalConnection;
    }

    /**
     * Casts the left side to a schema diff, so it is meant only for diffs whose left element is a
     * SchemaDiffElement.
     */
    protected IMetadataTable getOriginalTable(JobDiff jobDiff) {
        return this.getOriginalTable((SchemaDiffElement) jobDiff.getLeft());
    }

    protected IMetadataTable getOriginalTable(SchemaDiffElement leftSchemaDiff) {
        // The table is looked up under its original unique name on the node whose unique name
        // matches the left owner. A null name skips the search and returns null.
        String localSchemaName = leftSchemaDiff.getOriginalUniqueName();
        INode leftNode = leftSchemaDiff.getElementOwner();
        List<? extends INode> graphicalNodes = compareConfiguration.getOriginalProcess().getGraphicalNodes();

        IMetadataTable originalTable = null;
        if (localSchemaName != null) {
            for (INode node : graphicalNodes) {
                if (leftNode.getUniqueName().equals(node.getUniqueName())) {
                    originalTable = node.getMetadataTable(localSchemaName);
                    // The search stops at the first node whose name matches, even when that node
                    // has no table by this name; in that case null is returned.
                    break;
                }
            }
        }
        return originalTable;
    }

    /**
     * Notes are compared by location rather than by a name. If two original notes sit at the same
     * location, the first one in the process's note list wins.
     */
    protected Note getOriginalNote(JobDiff jobDiff) {
        Object elementOwner = jobDiff.getLeft().getElementOwner();
        Object element = jobDiff.getLeft().getElement();
        Note leftNote = null;
        Note originalNote = null;
        if (elementOwner instanceof Note) {
            leftNote = (Note) elementOwner;
        } else if (element instanceof Note) {
            leftNote = (Note) element;
        }
        if (leftNote != null) {
            Process originalProcess = (Process) this.compareConfiguration.getOriginalProcess();
            List<Note> notes = originalProcess.getNotes();
            for (Note note : notes) {
                if (leftNote.getLocation().equals(note.getLocation())) {
                    originalNote = note;
                    break;
                }
            }
        }
        return originalNote;
    }

    protected RoutinesParameterType getOriginalRoutine(JobDiff jobDiff) {
        if (jobDiff.getLeft() == null) {
            return null;
        }
        // The id being searched for is taken from the left routine diff; a null id returns null.
        String routineId = ((RoutineDiffElement) jobDiff.getLeft()).getOrignialRoutineId();
        if (routineId != null) {
            Process originalProcess = (Process) this.compareConfiguration.getOriginalProcess();
            List<RoutinesParameterType> routineDependencies = originalProcess.getRoutineDependencies();
            for (RoutinesParameterType dependency : routineDependencies) {
                if (routineId.equals(dependency.getId())) {
                    return dependency;
                }
            }
        }
        return null;
    }

    /**
     * Returns false for each of the twelve external map compare types (map tables, columns,
     * filters, group-by, constraints and global map keys) and true for every other type.
     */
    public static boolean isSupportForExternalDataNode(JobDiff jobDiff) {
        CompareType compareType = jobDiff.getCompareType();

        if (CompareType.EXTERNAL_MAP_INPUT_TABLES == compareType || CompareType.EXTERNAL_MAP_OUTPUT_TABLES == compareType
                || CompareType.EXTERNAL_MAP_VAR_TABLES == compareType || CompareType.EXTERNAL_MAP_TABLE == compareType
                || CompareType.EXTERNAL_MAP_TABLE_PARAM == compareType
                || CompareType.EXTERNAL_MAP_TABLE_COLUMNS == compareType
                || CompareType.EXTERNAL_MAP_TABLE_COLUMN == compareType
                || CompareType.EXTERNAL_MAP_TABLE_COLUMN_PROPERTY == compareType
                || CompareType.EXTERNAL_MAP_TABLE_FILTERS == compareType
                || CompareType.EXTERNAL_MAP_TABLE_GROUPBY == compareType
                || CompareType.EXTERNAL_MAP_TABLE_CONSTRAINT == compareType
                || CompareType.EXTERNAL_MAP_TABLE_GLOBAL_MAP_KEYS == compareType) {
            return false;
        }

        return true;
    }
}
