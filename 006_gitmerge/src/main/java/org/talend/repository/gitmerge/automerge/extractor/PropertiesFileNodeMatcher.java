/*
 * Matches nodes in the properties file of a Talend item. Once the parent matcher accepts a pair,
 * the additional properties of a Property are paired by their key attribute. Bean imports are
 * paired by their mODULE attribute, and any other path matches.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.apache.commons.lang.StringUtils;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertiesFileNodeMatcher extends AbsTalendItemNodeMatcher {

    @Override
    protected boolean isMatch(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left,
            Node right) {
        if (!super.isMatch(context, item, file, left, right)) {
            return false;
        }
        String path = MergeUtils.generatePath(left, null);
        if (StringUtils.equals("#document.xmi:XMI.TalendProperties:Property.additionalProperties", path)) { //$NON-NLS-1$
            return matchAddionalProperties(left, right);
        } else if (StringUtils.equals("#document.xmi:XMI.CamelProperties:BeanItem.imports", path)) { //$NON-NLS-1$
            return matchBeanImports(left, right);
        }
        return true;
    }

    /**
     * For example, key="version" on both sides matches. A missing key reads as an empty string, so
     * two keyless entries match.
     */
    private boolean matchAddionalProperties(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("key"), ((Element) right).getAttribute("key")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Imports are paired on the mODULE attribute value alone.
     */
    private boolean matchBeanImports(Node left, Node right) {
        return StringUtils.equals(((Element) left).getAttribute("mODULE"), ((Element) right).getAttribute("mODULE")); //$NON-NLS-1$//$NON-NLS-2$
    }
}
