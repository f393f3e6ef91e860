/*
 * Matches nodes of a properties-style XML document. After the XmlNodeMatcher checks, including
 * equal node names, two nodes correspond when their key attribute values are equal.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

public class PropertiesNodeMatcher extends XmlNodeMatcher {

    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left, Node right) {
        if (!super.match(context, item, file, left, right)) {
            return false;
        }
        return doMatch(context, item, file, left, right);
    }

    private boolean doMatch(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left,
            Node right) {
        // match by the "key" attribute
        String leftKey = Optional.ofNullable(left).map(n -> n.getAttributes()).map(map -> map.getNamedItem("key")) //$NON-NLS-1$
                .map(n -> n.getNodeValue()).orElse(null);
        String rightKey = Optional.ofNullable(right).map(n -> n.getAttributes()).map(map -> map.getNamedItem("key")) //$NON-NLS-1$
                .map(n -> n.getNodeValue()).orElse(null);
        // The Optional chain yields null when the key is absent or the node has no attribute map,
        // as with a text node. StringUtils.equals treats two nulls as equal, so two keyless nodes
        // match.
        return StringUtils.equals(leftKey, rightKey);
    }

}
