// Stand-in for the host's property tester of repository nodes (org.eclipse.core.expressions.propertyTesters): a
// subclass answers its properties, null meaning "not mine".
package org.talend.repository.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractNodeTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        Boolean result = testProperty(receiver, property, args, expectedValue);
        if (result == null) {
            return false;
        }
        return expectedValue == null ? result : result.equals(expectedValue);
    }

    protected abstract Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue);

    /** The type of the items the node holds or stands for. */
    protected ERepositoryObjectType getNodeContentType(RepositoryNode repositoryNode) {
        if (repositoryNode == null) {
            return null;
        }
        ERepositoryObjectType type = repositoryNode.getContentType();
        return type != null ? type : repositoryNode.getObjectType();
    }

    /** Whether the node is the top node of the type (the system folder of its items). */
    protected boolean isTypeNode(RepositoryNode repositoryNode, ERepositoryObjectType type) {
        return repositoryNode != null && type != null && repositoryNode.getObject() == null
                && repositoryNode.getType() == org.talend.repository.model.IRepositoryNode.ENodeType.SYSTEM_FOLDER
                && type.equals(getNodeContentType(repositoryNode));
    }
}
