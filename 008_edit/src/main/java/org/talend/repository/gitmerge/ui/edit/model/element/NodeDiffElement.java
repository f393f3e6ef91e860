/*
 * Finds a component of this side's job on demand by its unique name, so renaming or deleting it in
 * the job changes what the element returns. ElementDiff makes the job its owner.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A component of the job, found by its unique name.
 */
public class NodeDiffElement extends ElementDiff {

    public NodeDiffElement(LinkedDiffElement parent, String uniqueName, CompareType compareType) {
        super(parent, uniqueName, compareType);
    }

    public NodeDiffElement(LinkedDiffElement parent, String uniqueName, CompareType compareType, CompareType stepType) {
        super(parent, uniqueName, compareType, stepType);
    }

    @Override
    public INode getElement() {
        IProcess2 process = getProcess();
        if (process == null || getUniqueName() == null) {
            return null;
        }
        // Runs a linear scan of the graphical nodes and returns the first name match. A null
        // result marks a component this side lacks.
        for (INode node : process.getGraphicalNodes()) {
            if (getUniqueName().equals(node.getUniqueName())) {
                return node;
            }
        }
        return null;
    }
}
