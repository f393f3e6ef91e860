package org.talend.repository.gitmerge.automerge.extractor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.utils.MergeUtils;

/**
 * 
 * This interface help to compare all different objects, like nodes from left and right branch, to find out the conflict
 * based on the item type and business model
 * 
 */
public interface IConflictExtractor {

    /**
     * 
     * Id of this conflict extractor.
     */
    public String getId();

    /**
     * 
     * Give a description, what's this this conflict extractor and which kind process did it
     */
    public String getDescription();

    /**
     * 
     * Checks manually whether the conflict item is supported.
     * <br/>
     * Attention: If you didn't configure filters in extension, you have to overwrite this method, otherwise it will
     * throw {@link UnsupportedOperationException}
     */

    public default boolean checkSupportManually(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) {
        // Used only when no filters are configured in the extension; implementers that rely on
        // manual checking must override this.
        throw new UnsupportedOperationException(
                "This method is not implemented yet, if you didn't configure filters in extension, you have to implement/overwrite this method to check support manually.");
    }

    /**
     * 
     * This is default template method for extracting the conflicts between left and right branch
     * 
     * @param monitor the progress monitor
     * @param context the merge context
     * @param conflictItem the conflict item to extract
     * 
     * @return the found conflicts, never null
     * @throws MergeException
     */
    public default List<IConflictInfo> extract(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws MergeException {
        // do compare
        List<IConflictInfo> conflictInfos = doExtract(monitor, context, conflictItem);
        // A null from doExtract is replaced by a resizable list, so the addAll below works and the
        // method never returns null.
        if (conflictInfos == null) {
            conflictInfos = MergeUtils.createResizeList(IConflictInfo.class);
        }
        // noneConflictFound runs only when doExtract found nothing. A null or empty result from it
        // adds nothing, and the method still returns a possibly empty list.
        if (conflictInfos.isEmpty()) {
            MergeUtils.checkCancel(monitor);
            List<IConflictInfo> conflicts = noneConflictFound(monitor, context, conflictItem);
            if (conflicts != null && !conflicts.isEmpty()) {
                conflictInfos.addAll(conflicts);
            }
        }
        // update the current conflict extractor id.
        for (IConflictInfo conflictInfo : conflictInfos) {
            updateExtractorId(conflictInfo);
        }
        return conflictInfos;
    }

    /**
     * Sets both the id and the extractor instance, so each conflict can later be routed back to
     * the extractor that produced it.
     */
    public default void updateExtractorId(IConflictInfo conflictInfo) {
        conflictInfo.updateExtractorId(this.getId());
        conflictInfo.updateExtractor(this);
    }

    /**
     * 
     * when no conflicts found, do something here. will by called in
     * {@link IConflictExtractor#extract(IProgressMonitor, IAutoMergeContext, AbstractConflictItem)}
     * 
     * @param monitor
     * @param context
     * @param conflictItem
     * @return additional conflicts, may be null
     * @throws MergeException
     */
    public List<IConflictInfo> noneConflictFound(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws MergeException;

    /**
     * 
     * Implements this method to compare what you want to compare for the left node and right node on the registered file
     * type.
     * 
     * @param monitor the progress monitor
     * @param context for the merge process which including the registered items, repository
     * @param conflictItem the registered file
     * @return the found conflicts
     * @throws MergeException
     */
    public List<IConflictInfo> doExtract(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws MergeException;

    /**
     * 
     * Saves the result of the given conflicts.
     * 
     * @param monitor
     * @param context
     * @param conflictInfos
     * 
     * @throws MergeException
     */
    public void save(IProgressMonitor monitor, IAutoMergeContext context, List<IConflictInfo> conflictInfos)
            throws MergeException;

    /**
     * Clear all data and according resources, which will also clear the data from conflict items.
     */
    public default void clear() {
    };

    /**
     * 
     * Order of this conflict extractor.
     */

    public double getOrder();
}
