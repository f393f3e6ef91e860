/*
 * Answers the isStormProcessNode property test for repository nodes by comparing the node's
 * content type with the streaming process type. Any other receiver or property name yields null
 * rather than false, and a node with no content type tests false.
 */
package org.talend.repository.streaming.ui.viewer.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;
import org.talend.repository.tester.AbstractNodeTester;

public class StreamingProcessPropertyTester extends AbstractNodeTester {

    private static final String IS_STORM_PROCESS_NODE = "isStormProcessNode";

    /**
     * Returns a Boolean so that null can stand for a property not handled here; the
     * isStormProcessNode name is the only one recognised.
     */
    protected Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) receiver;
            if (IS_STORM_PROCESS_NODE.equals(property)) {
                return isStormProcessNode(node);
            }
        }
        return null;
    }

    public boolean isStormProcessNode(RepositoryNode repositoryNode) {
        return isTypeNode(repositoryNode, StreamingProcessRepositoryObjectType.streamingProcessType);
    }

    /**
     * A null content type gives false without comparing, and a type that differs from the given
     * one also gives false.
     */
    public boolean isTypeNode(RepositoryNode repositoryNode, ERepositoryObjectType type) {
        ERepositoryObjectType contentType = getNodeContentType(repositoryNode);
        if (contentType != null) {
            if (contentType.equals(type)) {
                return true;
            }
        }
        return false;
    }

}
