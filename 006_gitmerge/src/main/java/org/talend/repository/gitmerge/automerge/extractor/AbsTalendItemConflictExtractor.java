/*
 * Sets up conflict extraction for repository items that span several files. Only conflicting files
 * whose path ends in ".item" or ".properties" are treated as XML, and each of those suffixes gets
 * its own node matcher and node filter. No properties-style or JSON conflicts are ever reported,
 * and every conflict file is typed as a Talend item. The left side of the comparison and the model
 * being merged both come from the self version item, and the right side comes from the others
 * version item. save then writes the model back through the repository factory inside a work unit.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public abstract class AbsTalendItemConflictExtractor extends AbsMultiFilesConflictExtractor
        implements ITalendItemConflictExtractor {

    /**
     * Always false, so no file takes the properties path; ".properties" paths are claimed by
     * isXmlConflict instead.
     */
    @Override
    protected boolean isPropertiesConflict(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, Object model) throws MergeException {
        return false;
    }

    @Override
    protected boolean isXmlConflict(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        String conflictPath = conflictFile.getConflictPath();
        // Suffix checks are case-sensitive: "job.item" matches but "job.ITEM" does not and returns
        // false.
        if (conflictPath.endsWith(".item")) {
            return true;
        }
        if (conflictPath.endsWith(".properties")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same two suffixes as isXmlConflict to choose a matcher; any other path falls back
     * to the parent's matcher.
     */
    @Override
    protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        String conflictPath = conflictFile.getConflictPath();
        if (conflictPath.endsWith(".item")) {
            return new ItemFileNodeMatcher();
        }
        if (conflictPath.endsWith(".properties")) {
            return new PropertiesFileNodeMatcher();
        }
        return super.createXmlNodeMatcher(context, conflictItem, conflictFile);
    }

    /**
     * Mirrors createXmlNodeMatcher, so each suffix gets a filter paired with its matcher; other
     * paths use the parent's filter.
     */
    @Override
    protected IXmlNodeFilter createXmlNodeFilter(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        String conflictPath = conflictFile.getConflictPath();
        if (conflictPath.endsWith(".item")) {
            return new ItemFileNodeFilter();
        }
        if (conflictPath.endsWith(".properties")) {
            return new PropertiesFileNodeFilter();
        }
        return super.createXmlNodeFilter(context, conflictItem, conflictFile);
    }

    /**
     * Always false, so JSON conflicts are never reported for these items.
     */
    @Override
    protected boolean isJsonConflict(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        return false;
    }

    @Override
    protected boolean treatAsUnknowFilesIfFailed() {
        return true;
    }

    /**
     * Returns the same type whatever the file path, so ".item" and ".properties" files are typed
     * alike.
     */
    @Override
    protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        return EItemType.TALEND_ITEM;
    }

    /**
     * The model to merge into is the self version item; save later casts this model back to Item.
     */
    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem)
            throws MergeException {
        return conflictItem.getSelfVersionItem();
    }

    @Override
    protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        return conflictItem.getSelfVersionItem();
    }

    @Override
    protected Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        // The right side is the other branch's version, compared against the self version returned
        // by loadLeftCompareModel.
        return conflictItem.getOthersVersionItem();
    }

    /**
     * Only the first conflict item is read, and only to find the project; an empty list makes
     * get(0) throw, and that error is wrapped as a MergeException by the catch below.
     */
    @Override
    protected void save(IProgressMonitor monitor, IAutoMergeContext context, Object model,
            List<AbstractConflictItem> conflictItems,
            Map<AbstractConflictItem, List<IConflictInfo>> item2ConflictInfoMap) throws MergeException {
        try {
            // Cancellation is checked before any repository work starts, so a cancelled run writes
            // nothing.
            MergeUtils.checkCancel(monitor);

            AbstractConflictItem conflictItem = conflictItems.get(0);
            ProxyRepositoryFactory repoFactory = ProxyRepositoryFactory.getInstance();
            RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(
                    conflictItem.getProjectConflictManager().getConflictProject(), "save item") {

                @Override
                public void run() throws PersistenceException {
                    // Casts the model to Item; loadModel supplies it from getSelfVersionItem.
                    ProxyRepositoryFactory.getInstance().save((Item) model, true);
                }
            };
            // no files to commit, keep resources loaded and leave locks untouched
            repositoryWorkUnit.setSpecifiedCommitFiles(Collections.EMPTY_SET);
            repositoryWorkUnit.setAvoidUnloadResources(true);
            repositoryWorkUnit.setAvoidUpdateLocks(true);

            repoFactory.executeRepositoryWorkUnit(repositoryWorkUnit);
        } catch (Throwable e) {
            // MergeException is rethrown as is so it is not wrapped twice; any other Throwable,
            // errors included, is wrapped.
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

}
