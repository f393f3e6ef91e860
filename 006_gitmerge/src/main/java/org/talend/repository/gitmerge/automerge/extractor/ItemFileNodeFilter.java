/*
 * Filters nodes of Talend item files. A node is kept only if the parent filter keeps it, and a
 * Signature element directly under the root element is then dropped.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.Optional;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

public class ItemFileNodeFilter extends AbsTalendItemNodeFilter {

    @Override
    protected boolean isKeep(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node node) {
        // The parent filter runs first, and its rejection is final.
        if (!super.isKeep(context, item, file, node)) {
            return false;
        }
        // check for signature
        if ("Signature".equals(node.getNodeName())) { //$NON-NLS-1$
            // skip it if it's for file
            if (Optional.ofNullable(node.getParentNode()).map(p -> p.getParentNode())
                    .map(fm -> fm.getNodeType() == Node.DOCUMENT_NODE).orElse(false)) {
                // Here the parent is the root element and the grandparent is the Document. A
                // Signature nested deeper, or one with no parent, is kept.
                return false;
            }
        }
        return true;
    }
}
