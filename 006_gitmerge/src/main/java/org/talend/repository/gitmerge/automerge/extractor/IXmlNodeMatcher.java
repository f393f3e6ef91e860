/*
 * Declares a pairwise test of whether two DOM nodes, left and right, correspond inside a
 * conflicting file of an item.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

/**
 * Can check the 2 {@link Node}s are match or not.
 * 
 */
public interface IXmlNodeMatcher {

    public boolean match(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node left, Node right);
}
