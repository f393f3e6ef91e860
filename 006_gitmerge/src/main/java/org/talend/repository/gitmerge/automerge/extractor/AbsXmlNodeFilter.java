package org.talend.repository.gitmerge.automerge.extractor;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

/**
 * 
 * This class is default xml node filter, which will keep all nodes for comparison while XML model compare.
 */
public abstract class AbsXmlNodeFilter implements IXmlNodeFilter {

    /**
     * Returning true keeps every node in the diff. Subclasses override this to exclude nodes such
     * as volatile attributes or elements.
     */
    @Override
    public boolean keep(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile, Node node) {
        // keep all node for default
        return true;
    }

}
