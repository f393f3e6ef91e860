// Stand-in for the host's tester of the standard job nodes of the repository tree.
package org.talend.repository.view.di.viewer.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.tester.AbstractNodeTester;

public class JobTopNodesPropertyTester extends AbstractNodeTester {

    public static final String IS_JOB_DESIGNS_NODE = "isJobDesignsNode"; //$NON-NLS-1$

    public static final String IS_STANDARD_NODE = "isStandardNode"; //$NON-NLS-1$

    @Override
    protected Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof RepositoryNode) {
            if (IS_JOB_DESIGNS_NODE.equals(property)) {
                return isJobDesignsNode((RepositoryNode) receiver);
            }
            if (IS_STANDARD_NODE.equals(property)) {
                return isStandardNode(receiver);
            }
        }
        return null;
    }

    /** The top folder of standard jobs ("Job Designs"). */
    public boolean isJobDesignsNode(RepositoryNode node) {
        return node.getType() == ENodeType.SYSTEM_FOLDER && ERepositoryObjectType.PROCESS.equals(getNodeContentType(node))
                && (node.getParent() == null || node.getParent().getType() != ENodeType.SYSTEM_FOLDER);
    }

    /** Any node of the standard jobs: their folders and the jobs. */
    public boolean isStandardNode(Object node) {
        return node instanceof RepositoryNode
                && ERepositoryObjectType.PROCESS.equals(getNodeContentType((RepositoryNode) node));
    }
}
