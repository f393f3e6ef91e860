/*
 * Handles conflicts at the level of whole files: each conflict file yields exactly one file
 * conflict info, and every model is a File. The item model and the left comparison model are the
 * self-version file, the right comparison model is the other version, and saving leaves the files
 * untouched.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.ConflictInfoBuilder;
import org.talend.repository.gitmerge.automerge.info.FileConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public abstract class AbsFileConflictExtractor extends AbsSingleFileConflictExractor implements IFileConflictExtractor {

    /**
     * Exactly one info per file. createFileConflictInfo derives the node type from which versions
     * exist.
     */
    @Override
    public List<IConflictInfo> doExtract(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        List<IConflictInfo> conflicts = new ArrayList<>();
        MergeUtils.checkCancel(monitor);
        IConflictInfo conflictInfo = createFileConflictInfo(context, conflictItem, conflictFile, model);
        conflicts.add(conflictInfo);
        return conflicts;
    }

    /**
     * Base builder with a FileConflictInfo as the info to fill.
     */
    @Override
    protected ConflictInfoBuilder createConflictInfoBuilder() {
        ConflictInfoBuilder builder = super.createConflictInfoBuilder();
        builder.customizedConflictInfo(new FileConflictInfo());
        return builder;
    }

    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        return conflictFile.getSelfVersionFile();
    }

    /**
     * Nothing is written, because the models are the version files themselves.
     */
    @Override
    protected void saveModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        // do nothing
    }

    @Override
    protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        return conflictFile.getSelfVersionFile();
    }

    /**
     * May be a File for a version that is absent; hasTheirVersion is not checked here.
     */
    @Override
    protected Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        return conflictFile.getOthersVersionFile();
    }
}
