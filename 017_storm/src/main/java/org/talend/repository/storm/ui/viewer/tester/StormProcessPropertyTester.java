/*
 * Answers the isStormProcessNode property test for repository nodes by comparing a node's content
 * type with the Storm process type.
 */
package org.talend.repository.storm.ui.viewer.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;
import org.talend.repository.tester.AbstractNodeTester;

public class StormProcessPropertyTester extends AbstractNodeTester {

    private static final String IS_STORM_PROCESS_NODE = "isStormProcessNode";

    @Override
    protected Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof RepositoryNode) {
            RepositoryNode repositoryNode = (RepositoryNode) receiver;
            if (IS_STORM_PROCESS_NODE.equals(property)) {
                return isStormProcessNode(repositoryNode);
            }
        }
        // Null, not false, is returned for any receiver that is not a RepositoryNode and for any
        // other property name.
        return null;
    }

    public boolean isStormProcessNode(RepositoryNode repositoryNode) {
        return isTypeNode(repositoryNode, StormProcessRepositoryObjectType.stormProcessType);
    }

    /**
     * A node whose content type resolves to null never matches, and a null type argument always
     * yields false because equals(null) is false.
     */
    public boolean isTypeNode(RepositoryNode repositoryNode, ERepositoryObjectType type) {
        ERepositoryObjectType contentType = getNodeContentType(repositoryNode);

        if (contentType != null && contentType.equals(type)) {
            return true;
        }
        return false;
    }

}
