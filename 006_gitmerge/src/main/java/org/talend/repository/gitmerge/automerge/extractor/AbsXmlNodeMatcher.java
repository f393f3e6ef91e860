package org.talend.repository.gitmerge.automerge.extractor;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

/**
 * 
 * This class is default xml node matcher, which consider the left node and right node to be matched for all node
 */
public abstract class AbsXmlNodeMatcher implements IXmlNodeMatcher {

    /**
     * Always true, so DefaultNodeMatcher pairs left and right elements in document order,
     * regardless of element name or content.
     */
    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile, Node leftNode,
            Node rightNode) {
        return true;
    }

}
