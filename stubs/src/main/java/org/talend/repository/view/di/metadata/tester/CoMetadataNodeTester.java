// Stand-in for the host's tester of metadata nodes: a property names a repository type, and a node passes when it
// is of that type (as an item or as the folder holding such items).
package org.talend.repository.view.di.metadata.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public abstract class CoMetadataNodeTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        ERepositoryObjectType type = findType(property);
        if (type == null || !(receiver instanceof RepositoryNode)) {
            return false;
        }
        RepositoryNode node = (RepositoryNode) receiver;
        return type.equals(node.getObjectType()) || type.equals(node.getContentType());
    }

    /** The repository type a property names, or null for a property this tester does not know. */
    protected abstract ERepositoryObjectType findType(String property);
}
