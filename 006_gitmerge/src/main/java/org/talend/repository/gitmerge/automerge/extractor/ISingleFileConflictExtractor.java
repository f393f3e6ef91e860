/*
 * Declares an extractor that finds the conflicts in one ConflictFile of a conflict item. It takes
 * a progress monitor, the merge context and a ModelSupplier, so the file's model can be loaded
 * lazily.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;

/**
 * A Single file conflict extractor, will focus on a single file only.
 * 
 */
public interface ISingleFileConflictExtractor extends IConflictExtractor {

    /**
     * The model arrives as a ModelSupplier, so its load() runs only when get() is called. Problems
     * are reported by throwing MergeException.
     */
    public List<IConflictInfo> extract(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem item,
            ConflictFile file, ModelSupplier<?> model) throws MergeException;

}
