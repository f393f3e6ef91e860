package org.talend.repository.gitmerge.automerge.info;

import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.ModelSupplier;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;

/**
 * One conflict found while merging: the item or file it belongs to, the models and nodes from the
 * top (left) and bottom (right) commits, and the auto-merge state. Subtypes narrow the return
 * types for each file format.
 */
public interface IConflictInfo {

    /**
     * Identifies this conflict. File, properties and XML subtypes narrow it to String.
     */
    public Object getKey();

    /**
     * Get compared item type, see more in {@link EItemType}.
     */
    public EItemType getItemType();

    /**
     * Get related project.
     *
     * @throws MergeException if failed to find project.
     */
    public Project getConflictProject() throws MergeException;

    /**
     * Get conflict item or <code>null</code>.
     */
    public AbstractConflictItem getConflictItem();

    /**
     * Get {@link ConflictFile} or <code>null</code>.
     */
    public ConflictFile getConflictFile();

    /**
     * Load model, returned object may be <code>EObject</code>, <code>JsonNode</code>, <code>Document</code>, file or
     * <code>Properties</code>, etc.
     *
     * @throws Exception
     */
    public Object getModel() throws Exception;

    /**
     * Get internal model supplier.
     */
    public ModelSupplier<?> getModelSupplier();

    /**
     * Get the related model in top commit while comparing, similar to {@link #getModel()}.
     *
     * @throws Exception
     */
    public Object getLeftCompareModel() throws Exception;

    /**
     * Get the related model in bottom commit while comparing, similar to {@link #getModel()}.
     *
     * @throws Exception
     */
    public Object getRightCompareModel() throws Exception;

    /**
     * Get related conflict node in top commit.
     */
    public IConflictNode getLeftNode();

    /**
     * Get related conflict node in bottom commit.
     */
    public IConflictNode getRightNode();

    /**
     * Get the type of related conflict node,  see more <code>ENodeConflictType</code>.
     */
    public ENodeConflictType getNodeConflictType();

    /**
     * Get current automerge status, see more in {@link EAutoMergeStatus}.
     *
     * @see #updateAutoMergeStatus(EAutoMergeStatus)
     */
    public EAutoMergeStatus getAutoMergeStatus();

    /**
     * Update auto merge status, see more in {@link EAutoMergeStatus}.
     *
     * @see #getAutoMergeStatus()
     */
    public void updateAutoMergeStatus(EAutoMergeStatus status);

    /**
     * Get current selected id for automerge.
     *
     * @see #updateExtractorId(String autoMergeIdFlag)
     */
    public String getExtractorId();

    /**
     * Set current automerge id.
     *
     * @see #getExtractorId()
     */
    public void updateExtractorId(String autoMergeIdFlag);

    /**
     * Get extractor from registered extractor map by {@link #getExtractorId()}.
     */
    public IConflictExtractor getExtractor();

    /**
     * Set current extractor.
     */
    public void updateExtractor(IConflictExtractor extractor);

    /**
     * Each call returns a new builder, so two builders never share state.
     */
    public static ConflictInfoBuilder builder() {
        return new ConflictInfoBuilder();
    }
}
