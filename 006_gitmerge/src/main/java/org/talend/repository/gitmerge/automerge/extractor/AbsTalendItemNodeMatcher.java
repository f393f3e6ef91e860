package org.talend.repository.gitmerge.automerge.extractor;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

/**
 * Treats two nodes from a repository item XML file as matching only if the parent XmlNodeMatcher
 * matches them and isMatch then agrees. Subclasses add stricter criteria by overriding isMatch,
 * which by default accepts the pair.
 */
public abstract class AbsTalendItemNodeMatcher extends XmlNodeMatcher {

    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile,
            Node leftNode, Node rightNode) {
        // The parent match runs first; if it fails, isMatch is never called for that pair.
        if (!super.match(context, conflictItem, conflictFile, leftNode, rightNode)) {
            return false;
        }
        return isMatch(context, conflictItem, conflictFile, leftNode, rightNode);
    }

    protected boolean isMatch(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile,
            Node leftNode, Node rightNode) {
        return true;
    }
}
