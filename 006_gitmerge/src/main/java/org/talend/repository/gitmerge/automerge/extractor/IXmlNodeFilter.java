package org.talend.repository.gitmerge.automerge.extractor;

import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.w3c.dom.Node;

/**
 * This is the node filter which can know is for handler to process.
 * 
 */
public interface IXmlNodeFilter {

    /**
     * Returns true to keep the node for this handler to process, and false to leave it out.
     */
    public boolean keep(IAutoMergeContext context, AbstractConflictItem item, ConflictFile file, Node node);

}
