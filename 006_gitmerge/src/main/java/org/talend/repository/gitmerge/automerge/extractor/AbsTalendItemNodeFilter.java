package org.talend.repository.gitmerge.automerge.extractor;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

/**
 * Keeps a node from a repository item XML file only if the parent XmlNodeFilter keeps it and
 * isKeep then agrees. Subclasses narrow the selection by overriding isKeep, whose default keeps
 * every node.
 */
public abstract class AbsTalendItemNodeFilter extends XmlNodeFilter {

    @Override
    public boolean keep(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Node node) {
        // The parent check runs first and short-circuits, so isKeep never sees a node the parent
        // rejects.
        if (!super.keep(context, conflictItem, conflictFile, node)) {
            return false;
        }
        return isKeep(context, conflictItem, conflictFile, node);
    }

    protected boolean isKeep(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile,
            Node node) {
        return true;
    }
}
