/*
 * Node property tester that recognises the top-level node for referenced projects in the
 * repository tree. It answers isRefTopNode only when the receiver is a RepositoryNode.
 */
package org.talend.repository.view.remote.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.tester.AbstractNodeTester;

public class RefNodeTester extends AbstractNodeTester {

    /**
     * The constant is declared as Object, but equals runs on a String at runtime, so the match is
     * by string value.
     */
    private static final Object IS_REF_TOP_NODE = "isRefTopNode"; //$NON-NLS-1$

    @Override
    protected Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof RepositoryNode) {
            RepositoryNode repositoryNode = (RepositoryNode) receiver;
            if (IS_REF_TOP_NODE.equals(property)) {
                return isRefTopNode(repositoryNode);
            }
        }
        // null is returned for any other receiver or property, so this tester gives no answer in
        // those cases.
        return null;
    }

    /**
     * 
     * check if it's the top level node for the referenced projects
     * 
     */
    public boolean isRefTopNode(RepositoryNode repositoryNode) {
        // The inherited type-node check is applied with the referenced-projects type.
        return isTypeNode(repositoryNode, ERepositoryObjectType.REFERENCED_PROJECTS);
    }

}
