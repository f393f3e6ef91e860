/*
 * Base matcher for XML nodes: a pair matches only when the parent matcher accepts it and both
 * nodes have the same node name. The POM, project settings, properties and project matchers call
 * this first, so name equality holds for all of them.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

public class XmlNodeMatcher extends AbsXmlNodeMatcher {

    @Override
    public boolean match(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left, Node right) {
        if (!super.match(context, item, file, left, right)) {
            return false;
        }
        // match node name
        return StringUtils.equals(left.getNodeName(), right.getNodeName());
    }

}
