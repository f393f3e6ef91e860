// Stand-in for the host's editor input of a repository item.
package org.talend.core.model.repository;

import org.eclipse.ui.IEditorInput;
import org.talend.core.model.properties.Item;
import org.talend.repository.model.IRepositoryNode;

public interface IRepositoryEditorInput extends IEditorInput {

    Item getItem();

    IRepositoryNode getRepositoryNode();

    void setRepositoryNode(IRepositoryNode repositoryNode);
}
