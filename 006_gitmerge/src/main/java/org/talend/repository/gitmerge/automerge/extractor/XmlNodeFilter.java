/*
 * Filters XML nodes. A node is kept only if the parent filter keeps it and its name is not the
 * placeholder ___talend_dummy_node___.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

public class XmlNodeFilter extends AbsXmlNodeFilter {

    @Override
    public boolean keep(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node node) {
        // A rejection by the parent filter short-circuits before the name check.
        if (!super.keep(context, item, file, node)) {
            return false;
        }
        // skip dummy nodes
        return !StringUtils.equals("___talend_dummy_node___", node.getNodeName()); //$NON-NLS-1$
    }

}
