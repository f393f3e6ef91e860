/*
 * Matches nodes of a Maven POM. A pair must first pass XmlNodeMatcher, which requires equal node
 * names. Module entries under project.modules must also hold the same module text, while other
 * paths need nothing beyond the parent checks.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang3.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PomNodeMatcher extends XmlNodeMatcher {

    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left, Node right) {
        if (!super.match(context, item, file, left, right)) {
            return false;
        }
        return doMatch(context, item, file, left, right);
    }

    private boolean doMatch(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left,
            Node right) {
        String path = MergeUtils.generatePath(left, null);
        // last pass
        if (StringUtils.equals("#document.project.modules.module", path)) {//$NON-NLS-1$
            return doMatchModule(left, right);
        } else {
            return true;
        }
    }

    /**
     * Each side must have exactly one child node, which is then compared by its text. For example,
     * <module>core</module> on both sides matches. An empty <module/> has zero children and never
     * matches, and neither does a module whose text sits beside a comment.
     */
    private boolean doMatchModule(Node left, Node right) {
        NodeList leftChilds = left.getChildNodes();
        NodeList rightChilds = right.getChildNodes();
        if (leftChilds == null || 1 != leftChilds.getLength() || rightChilds == null || 1 != rightChilds.getLength()) {
            return false;
        }
        String leftModuleName = leftChilds.item(0).getTextContent();
        String rightModuleName = rightChilds.item(0).getTextContent();
        return StringUtils.equals(leftModuleName, rightModuleName);
    }

}
