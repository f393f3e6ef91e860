// Stand-in for the host's recycle bin node of the repository tree.
package org.talend.repository.model;

public class BinRepositoryNode extends RepositoryNode {

    public BinRepositoryNode(RepositoryNode parent) {
        super(null, parent, IRepositoryNode.ENodeType.STABLE_SYSTEM_FOLDER);
    }
}
