/*
 * Supplies the BRMS metadata root, taken from the project node, as the top-level node of the rules
 * content tree.
 */
package org.talend.repository.brms.ui.viewer.content;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.view.di.metadata.content.rules.AbstractRulesContentProvider;

public class BRMSContentProvider extends AbstractRulesContentProvider {

    @Override
    protected RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode projectNode) {
        // Asks the project node for its root node of type METADATA_FILE_BRMS.
        return projectNode.getRootRepositoryNode(ERepositoryObjectType.METADATA_FILE_BRMS);
    }

}
