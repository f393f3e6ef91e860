/*
 * Rebuilds context-link data for Talend conflict items after the merge. When the strategy enables
 * it, isSystemItem claims each TalendConflictItem that supports context links. afterCheckIntegrity
 * sorts the claimed items and then, inside a workspace runnable, regenerates each item's link.
 * Regeneration merges the self version's saved link with the link file from the other branch's
 * tree, then adds the item to the index. A failure on one item is reported and the rest continue.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.context.link.ContextLinkService;
import org.talend.core.model.context.link.ItemContextLink;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class ContextLinkConflictItemResolver extends AbstractSystemItemConflictResolver {

    /**
     * Items claimed by isSystemItem, kept until clearStatus and processed in priority order by
     * afterCheckIntegrity.
     */
    private List<AbstractConflictItem> targetConflictItems = Collections
            .synchronizedList(MergeUtils.createResizeList(AbstractConflictItem.class));

    public ContextLinkConflictItemResolver(SystemConflictItemsManager systemConflictItemsManager) {
        super(systemConflictItemsManager);
    }

    @Override
    public boolean isSystemItem(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
        // With context-link handling turned off in the strategy, no item is claimed.
        if (!getSystemConflictItemsManager().getSystemConflictStrategy().shouldManageContextLink()) {
            return false;
        }
        if (!(conflictItem instanceof TalendConflictItem)) {
            return false;
        }
        if (supportContextLink(monitor, conflictItem)) {
            // A failure to record the item is reported, yet the method still returns true and the
            // item counts as claimed.
            try {
                targetConflictItems.add(conflictItem);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void clearStatus() {
        this.targetConflictItems.clear();
    }

    @Override
    public void afterCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
        // sorting:
        // contexts first
        // services, joblets, routelets next
        // other conflicts last
        Collections.sort(targetConflictItems, new Comparator<AbstractConflictItem>() {

            @Override
            public int compare(AbstractConflictItem o1, AbstractConflictItem o2) {
                // Priorities range from 10 to 100, so the difference cannot overflow. For example,
                // a context (10) against a joblet (30) gives -20, and the context goes first.
                // Collections.sort is stable, so items of equal priority keep their claim order.
                return getCheckPriority(o1) - getCheckPriority(o2);
            }

            private int getCheckPriority(AbstractConflictItem item) {
                if (ERepositoryObjectType.CONTEXT.getType().equals(item.getRepositoryObjectType().getType())) {
                    return 10;
                } else if ("SERVICES".equals(item.getRepositoryObjectType().getType())) { //$NON-NLS-1$
                    return 20;
                } else if (ERepositoryObjectType.JOBLET != null
                        && ERepositoryObjectType.JOBLET.getType().equals(item.getRepositoryObjectType().getType())) {
                    return 30;
                } else if (ERepositoryObjectType.PROCESS_ROUTELET != null
                        && ERepositoryObjectType.PROCESS_ROUTELET.getType().equals(item.getRepositoryObjectType().getType())) {
                    return 40;
                } else {
                    return 100;
                }
            }
        });

        GitMergeUtils.runInWorkspaceRunnable(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                // The cache is cleared once before the loop, so every item in this pass starts
                // from an empty missing-context cache.
                ContextUtils.clearMissingContextCache();

                for (AbstractConflictItem item : targetConflictItems) {
                    // Each item has its own try block. If regeneration throws, addIndex is skipped
                    // for that item only.
                    try {
                        regenerateContextLink(progressMonitor, (TalendConflictItem) item);
                        item.addIndex();
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }

                return null;
            }

        }, progressMonitor);

        super.afterCheckIntegrity(progressMonitor);
    }

    private boolean supportContextLink(IProgressMonitor monitor, AbstractConflictItem conflictItem) {
        return MergeUtils.supportContextLink(monitor, conflictItem);
    }

    /**
     * Does nothing unless both versions are Items and both have a property.
     */
    private void regenerateContextLink(IProgressMonitor monitor, TalendConflictItem item) {

        ConflictType conflictType = item.getConflictType();
        Object selfVersion = item.getSelfVersionItemFromImport();
        Object otherVersion = item.getOthersVersionItem();

        if (selfVersion instanceof Item && otherVersion instanceof Item) {
            Item selfItem = (Item) selfVersion;
            Item otherItem = (Item) otherVersion;

            if (selfItem.getProperty() == null || otherItem.getProperty() == null) {
                return;
            }

            // found the link file from other version.
            File remoteLinkFile = findRemoteLinkFile(otherItem.getProperty().getId(), item);
            InputStream otherVersionInput = null;
            // If the file is absent or cannot be opened, the merge receives a null stream for the
            // other version.
            if (remoteLinkFile != null && remoteLinkFile.exists()) {
                try {
                    otherVersionInput = new FileInputStream(remoteLinkFile);
                } catch (FileNotFoundException e) {
                    ExceptionHandler.process(e);
                }
            }

            // The self version's link is read before the merge, and the merge combines it with the
            // remote stream.
            ItemContextLink backupContextLink = GitMergeUtils.readSelfVersionContextLink(item);

            try {
                // The item is looked up by the self id first. If that finds nothing, the other
                // version's id is tried, and with no item at all the merge is skipped.
                Item latestItem = getLatestItem(selfItem.getProperty().getId());
                if (latestItem == null) { // fall back to the other version's item id
                    latestItem = getLatestItem(otherItem.getProperty().getId());
                }
                if (latestItem != null) {
                    // latestItem could be null if the item id is changed, but the self current item is deleted.
                    ContextLinkService.getInstance().mergeContextLink(latestItem, backupContextLink, otherVersionInput);
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            } finally {
                // The stream is closed in finally, whether the merge succeeded or threw.
                if (otherVersionInput != null) {
                    try {
                        otherVersionInput.close();
                    } catch (IOException e) {
                        ExceptionHandler.process(e);
                    }
                }
            }

            // This runs after the merge, so the remote file is deleted only once its content has
            // been read.
            if (ConflictType.BOTH_ADDED.equals(conflictType)
                    && !StringUtils.equals(otherItem.getProperty().getId(), selfItem.getProperty().getId())) {
                if (remoteLinkFile != null && remoteLinkFile.exists()) {
                    // system can't know which item is used to overwrite others' file. so we couldn't keep the remote
                    // link file
                    remoteLinkFile.delete();
                }
            }
        }
    }

    /** The item of that id as the merge left it, of any type that keeps context links. */
    private Item getLatestItem(String id) throws PersistenceException {
        IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(id);
        // Returns null when the id has no last version or that version has no property.
        return object == null || object.getProperty() == null ? null : object.getProperty().getItem();
    }

    /**
     * Builds the path as others-version root + project technical label + "/.settings/links/" +
     * link file name. For example, root "/tmp/o/" and label "P" give
     * "/tmp/o/P/.settings/links/<name>". Any exception is reported and yields null.
     */
    private File findRemoteLinkFile(String itemId, AbstractConflictItem conflictItem) {
        String projectLabel = null;
        try {
            projectLabel = conflictItem.getProjectConflictManager().getConflictProject().getTechnicalLabel();
            String linksFolder = conflictItem.getProjectConflictManager().getOthersVerisonFilePathRootStr(null) + projectLabel
                    + "/.settings/links/"; //$NON-NLS-1$
            String linkFileName = ContextLinkService.getLinkFileName(itemId);
            return new File(linksFolder, linkFileName);
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
        return null;
    }

}
