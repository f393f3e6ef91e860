// Stand-in for the host's test-case job model: a job that tests some nodes of another job.
package org.talend.testcontainer.core.ui.models;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.ui.editor.process.Process;

public abstract class AbstractTestContainer extends Process {

    private String originalJobID;

    private List<INode> testNodes = new ArrayList<INode>();

    public AbstractTestContainer(Property property) {
        super(property);
    }

    public String getOriginalJobID() {
        return originalJobID;
    }

    public void setOriginalJobID(String originalJobID) {
        this.originalJobID = originalJobID;
    }

    public List<INode> getTestNodes() {
        return testNodes;
    }

    public void setTestNodes(List<INode> testNodes) {
        this.testNodes = testNodes;
    }
}
