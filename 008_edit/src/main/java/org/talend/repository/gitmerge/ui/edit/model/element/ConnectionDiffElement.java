/*
 * Finds a job connection on demand by scanning the outgoing links of every graphical component in
 * this side's job for the element's unique name. The result therefore follows renames and
 * deletions made to the job, and ElementDiff makes the job its owner.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A connection of the job, found by its unique name among the links leaving its components.
 */
public class ConnectionDiffElement extends ElementDiff {

    public ConnectionDiffElement(LinkedDiffElement parent, String uniqueName, CompareType compareType) {
        super(parent, uniqueName, compareType);
    }

    public ConnectionDiffElement(LinkedDiffElement parent, String uniqueName, CompareType compareType, CompareType stepType) {
        super(parent, uniqueName, compareType, stepType);
    }

    @Override
    public IConnection getElement() {
        IProcess2 process = getProcess();
        if (process == null || getUniqueName() == null) {
            return null;
        }
        // Only links leaving a graphical node are searched. The first match wins, and no match
        // gives null, the same as for a connection this side lacks.
        for (INode node : process.getGraphicalNodes()) {
            for (IConnection connection : node.getOutgoingConnections()) {
                if (getUniqueName().equals(connection.getUniqueName())) {
                    return connection;
                }
            }
        }
        return null;
    }
}
