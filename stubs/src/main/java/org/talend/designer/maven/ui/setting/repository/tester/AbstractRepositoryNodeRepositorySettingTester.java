// Stand-in for the host's test of which repository nodes a Maven setting applies to: the nodes of its type.
package org.talend.designer.maven.ui.setting.repository.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractRepositoryNodeRepositorySettingTester {

    protected abstract ERepositoryObjectType getType();

    public boolean valid(RepositoryNode node) {
        if (node == null) {
            return false;
        }
        ERepositoryObjectType type = node.getContentType() != null ? node.getContentType() : node.getObjectType();
        return getType().equals(type);
    }
}
