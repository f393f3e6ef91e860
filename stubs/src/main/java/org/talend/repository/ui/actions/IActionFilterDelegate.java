// Stand-in for the host's action filter delegate: tells whether an action applies to a repository node.
package org.talend.repository.ui.actions;

import org.talend.repository.model.RepositoryNode;

public interface IActionFilterDelegate {

    boolean testAttribute(RepositoryNode node, String property);
}
