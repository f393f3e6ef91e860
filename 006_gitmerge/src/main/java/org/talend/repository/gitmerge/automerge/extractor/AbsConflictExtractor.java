/*
 * Provides the shared flow for extractors that turn an item's conflicting files into conflict
 * infos and later write merged models back. doExtract walks each conflict file and hands the
 * subclass a lazy supplier that looks up the item's model in the context's model factory, loading
 * and registering it on a miss. Left and right comparison models are also lazy: one supplier is
 * created per conflict file and cached until clear. save checks that every info is merged, groups
 * infos by model and item, lets the subclass persist each model, then evicts those items from the
 * factory so a later lookup reloads them.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.ConflictInfoBuilder;
import org.talend.repository.gitmerge.automerge.info.FileConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.INoneConflictInfo;
import org.talend.repository.gitmerge.automerge.info.NoneConflictInfo;
import org.talend.repository.gitmerge.automerge.model.IModelFactory;
import org.talend.repository.gitmerge.automerge.node.FileConflictNode;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.ConflictInfoException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public abstract class AbsConflictExtractor implements IConflictExtractor {

    /**
     * Logger named after the concrete subclass; it is handed out only through log().
     */
    private Logger log = Logger.getLogger(getClass());

    private String id;

    private String description;

    /**
     * Order used when setOrder is never called.
     */
    private double order = 10000;

    /**
     * One lazy left comparison supplier per conflict file. The synchronized map and the per-file
     * lock in leftCompareModelSupplier keep this to one supplier per file even under concurrent
     * calls, and entries live until clear.
     */
    private final Map<ConflictFile, ModelSupplier<Object>> leftCompareModelSupplierMap = Collections
            .synchronizedMap(new HashMap<>());

    /**
     * Right-side counterpart of the left cache, filled by rightCompareModelSupplier and emptied by
     * clear.
     */
    private final Map<ConflictFile, ModelSupplier<Object>> rightCompareModelSupplierMap = Collections
            .synchronizedMap(new HashMap<>());

    /**
     * Collects infos from every conflict file in list order and skips null or empty results, so an
     * item with no files gives an empty list. Any throwable that is not a MergeException,
     * including runtime errors from subclasses, is wrapped so callers deal with one checked type.
     */
    @Override
    public List<IConflictInfo> doExtract(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem)
            throws MergeException {
        List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
        List<IConflictInfo> conflicts = new ArrayList<>();
        try {
            for (ConflictFile conflictFile : conflictFiles) {
                MergeUtils.checkCancel(monitor);
                // A new supplier is built for each file, but all of them resolve the same item
                // model through the model factory.
                List<IConflictInfo> conflictInfos = doExtract(monitor, context, conflictItem, conflictFile,
                        getModelSupplier(monitor, context, conflictItem));
                if (conflictInfos != null && !conflictInfos.isEmpty()) {
                    conflicts.addAll(conflictInfos);
                }
            }
            return conflicts;
        } catch (Throwable t) {
            if (t instanceof MergeException) {
                throw (MergeException) t;
            }
            throw new MergeException(t);
        }

    }

    /**
     * Builds a single none-conflict info from the first conflict file only, so the item must have
     * at least one file or get(0) throws.
     */
    @Override
    public List<IConflictInfo> noneConflictFound(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws MergeException {
        MergeUtils.checkCancel(monitor);
        List<IConflictInfo> conflicts = MergeUtils.createResizeList(IConflictInfo.class);
        ConflictFile conflictFile = conflictItem.getConflictFiles().get(0);
        INoneConflictInfo noneConflictInfo = createNoneConflictInfo(monitor, context, conflictItem, conflictFile);
        conflicts.add(noneConflictInfo);
        return conflicts;
    }

    /**
     * The nodes always wrap both the self and the other file. The model supplier returns the self
     * file when that version exists and falls back to the other file, and the node type is UNKNOWN
     * because no comparison is made. The cast relies on build returning the NoneConflictInfo
     * passed to customizedConflictInfo.
     */
    protected INoneConflictInfo createNoneConflictInfo(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        MergeUtils.checkCancel(monitor);
        File selfFile = conflictFile.getSelfVersionFile();
        File theirFile = conflictFile.getOthersVersionFile();
        ModelSupplier<File> modelSupplier = new ModelSupplier<File>() {

            @Override
            protected File load() throws Exception {
                return conflictFile.hasSelfVersion() ? selfFile : /* has theirs */ theirFile;
            }
        };
        return (INoneConflictInfo) IConflictInfo.builder() //
                .customizedConflictInfo(new NoneConflictInfo()) //
                .setConflictFile(conflictFile) //
                .setConflictItem(conflictItem) //
                .setItemType(getItemType(context, conflictItem, conflictFile)) //
                .setLeftNode(new FileConflictNode(selfFile)) //
                .setRightNode(new FileConflictNode(theirFile)) //
                .setModelSupplier(modelSupplier) //
                .setNodeConflictType(ENodeConflictType.UNKNOWN) //
                .build();
    }

    /**
     * Derives the node type from which versions exist: both gives MODIFIED, only self gives
     * HAS_LEFT, only theirs gives HAS_RIGHT, and neither gives UNKNOWN. For example, a file with a
     * self version and no other version becomes HAS_LEFT. Failures other than MergeException are
     * wrapped.
     */
    protected IConflictInfo createFileConflictInfo(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        try {
            ENodeConflictType conflictType = null;
            boolean hasSelfVersion = conflictFile.hasSelfVersion();
            boolean hasTheirVersion = conflictFile.hasTheirVersion();

            if (hasSelfVersion && hasTheirVersion) {
                conflictType = ENodeConflictType.MODIFIED;
            } else if (hasSelfVersion) {
                conflictType = ENodeConflictType.HAS_LEFT;
            } else if (hasTheirVersion) {
                conflictType = ENodeConflictType.HAS_RIGHT;
            } else {
                conflictType = ENodeConflictType.UNKNOWN;
            }
            // The comparison models come from the per-file caches, so repeated infos for one file
            // share the same suppliers.
            ConflictInfoBuilder builder = createFileConflictInfoBuilder() //
                    .setConflictItem(conflictItem) //
                    .setConflictFile(conflictFile) //
                    .setModelSupplier(model) //
                    .setLeftCompareModel(leftCompareModelSupplier(context, conflictItem, conflictFile)) //
                    .setRightCompareModel(rightCompareModelSupplier(context, conflictItem, conflictFile)) //
                    .setLeftNode(new FileConflictNode(conflictFile.getSelfVersionFile())) //
                    .setRightNode(new FileConflictNode(conflictFile.getOthersVersionFile())) //
                    .setItemType(getItemType(context, conflictItem, conflictFile))//
                    .setNodeConflictType(conflictType);
            return builder.build();
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    protected ConflictInfoBuilder createFileConflictInfoBuilder() {
        return IConflictInfo.builder().customizedConflictInfo(new FileConflictInfo());
    }

    /**
     * Double-checked lookup. The unlocked get serves the common hit, and the recheck inside the
     * lock on the conflict file stops two threads from both creating a supplier for that file. The
     * context and item captured here are used whenever the supplier loads, even if later calls
     * pass different ones.
     */
    protected ModelSupplier<Object> leftCompareModelSupplier(IAutoMergeContext context, final AbstractConflictItem conflictItem,
            final ConflictFile conflictFile) {
        ModelSupplier<Object> leftCompareModelSupplier = leftCompareModelSupplierMap.get(conflictFile);
        if (leftCompareModelSupplier == null) {
            synchronized (conflictFile) {
                leftCompareModelSupplier = leftCompareModelSupplierMap.get(conflictFile);
                if (leftCompareModelSupplier == null) {
                    leftCompareModelSupplier = new ModelSupplier<Object>() {

                        @Override
                        protected Object load() throws Exception {
                            // Loading happens later, outside any caller's progress reporting, so a
                            // NullProgressMonitor is passed.
                            return loadLeftCompareModel(new NullProgressMonitor(), context, conflictItem, conflictFile);
                        }
                    };
                    leftCompareModelSupplierMap.put(conflictFile, leftCompareModelSupplier);
                }
            }
        }
        return leftCompareModelSupplier;
    }

    /**
     * Mirror of leftCompareModelSupplier for the other version, using its own cache and
     * loadRightCompareModel.
     */
    protected ModelSupplier<Object> rightCompareModelSupplier(IAutoMergeContext context,
            final AbstractConflictItem conflictItem, final ConflictFile conflictFile) {
        ModelSupplier<Object> rightCompareModelSupplier = rightCompareModelSupplierMap.get(conflictFile);
        if (rightCompareModelSupplier == null) {
            synchronized (conflictFile) {
                rightCompareModelSupplier = rightCompareModelSupplierMap.get(conflictFile);
                if (rightCompareModelSupplier == null) {
                    rightCompareModelSupplier = new ModelSupplier<Object>() {

                        @Override
                        protected Object load() throws Exception {
                            return loadRightCompareModel(new NullProgressMonitor(), context, conflictItem, conflictFile);
                        }
                    };
                    rightCompareModelSupplierMap.put(conflictFile, rightCompareModelSupplier);
                }
            }
        }
        return rightCompareModelSupplier;
    }

    /**
     * Nothing loads until get is called, and every get calls load again. get catches any failure,
     * reports it through ExceptionHandler and returns null, so callers must handle a null model
     * instead of an exception.
     */
    protected final ModelSupplier<?> getModelSupplier(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws MergeException {

        ModelSupplier<?> modelSupplier = new ModelSupplier<Object>() {

            @SuppressWarnings("deprecation")
            @Override
            public Object get() {
                try {
                    return load();
                } catch (Throwable e) {
                    ExceptionHandler.process(e);
                }
                return null;
            }

            @Override
            protected Object load() throws Exception {
                // The factory holds one registered model per item, so all conflict files of an
                // item get the same model object once it is registered.
                IModelFactory modelFactory = context.getModelFactory();
                Object model = modelFactory.getModel(conflictItem);
                boolean reload = false;
                if (model == null) {
                    reload = true;
                } else if (model instanceof EObject) {
                    if (((EObject) model).eResource() == null) {
                        reload = true;
                    }
                }
                if (reload) {
                    model = loadModel(monitor, context, conflictItem);
                    modelFactory.registModel(conflictItem, model);
                }
                return model;
            }
        };
        return modelSupplier;
    }

    /**
     * Subclass hook that builds the item's model on a factory miss; getModelSupplier registers its
     * result.
     */
    protected abstract Object loadModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem) throws MergeException;

    protected abstract Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException;

    protected abstract Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException;

    /**
     * Subclass hook that produces the infos for one conflict file, given the shared lazy item
     * model.
     */
    protected abstract List<IConflictInfo> doExtract(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException;

    protected abstract EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile);

    /**
     * A null list is ignored. Every info must be MERGED and have a non-null model and conflict
     * item. Validation runs in the first loop, so the first bad info aborts before any model is
     * written.
     */
    @Override
    public void save(IProgressMonitor monitor, IAutoMergeContext context, List<IConflictInfo> conflictInfos)
            throws MergeException {
        if (conflictInfos == null) {
            return;
        }
        MergeUtils.checkCancel(monitor);

        // Linked maps keep models and items in the order the infos arrive, so models are saved in
        // that order.
        Map<Object, List<AbstractConflictItem>> model2ItemMap = new LinkedHashMap<Object, List<AbstractConflictItem>>();
        Map<AbstractConflictItem, List<IConflictInfo>> item2ConflictInfoMap = new LinkedHashMap<>();

        for (IConflictInfo conflictInfo : conflictInfos) {
            MergeUtils.checkCancel(monitor);
            if (!EAutoMergeStatus.MERGED.equals(conflictInfo.getAutoMergeStatus())) {
                String msg = "Conflict is not merge yet: " + conflictInfo;
                throw new ConflictInfoException(msg, conflictInfo, null);
            }
            Object model = null;
            try {
                // Getting the model may trigger loading; MergeExceptions pass through and other
                // failures are wrapped.
                model = conflictInfo.getModel();
            } catch (MergeException e) {
                throw e;
            } catch (Throwable e) {
                throw new MergeException(e);
            }
            if (model == null) {
                String msg = "Model can't be null for auto-saved conflict: " + conflictInfo;
                throw new ConflictInfoException(msg, conflictInfo, null);
            }
            AbstractConflictItem conflictItem = conflictInfo.getConflictItem();
            if (conflictItem == null) {
                String msg = "No conflictItemm in conflictInfo: " + conflictInfo;
                throw new ConflictInfoException(msg, conflictInfo, null);
            }
            // Groups items by model so that a model shared by several items is saved once with all
            // of them, and keeps each item's infos for the subclass.
            MergeUtils.mergeResult(model2ItemMap, model, Arrays.asList(conflictItem));
            MergeUtils.mergeResult(item2ConflictInfoMap, conflictItem, Arrays.asList(conflictInfo));
        }
        for (Map.Entry<Object, List<AbstractConflictItem>> entry : model2ItemMap.entrySet()) {
            MergeUtils.checkCancel(monitor);
            Object model = entry.getKey();
            List<AbstractConflictItem> items = entry.getValue();
            // The subclass writes the model. Items are evicted only after it returns, so a failing
            // save leaves them cached.
            save(monitor, context, model, items, item2ConflictInfoMap);
            if (items != null && !items.isEmpty()) {
                IModelFactory modelFactory = context.getModelFactory();
                for (AbstractConflictItem item : items) {
                    // Eviction makes the next factory lookup miss, so loadModel runs again instead
                    // of reusing the saved instance.
                    modelFactory.removeModel(item);
                }
            }
        }
    }

    /**
     * Plain builder; subclasses override it to plug in their own info type.
     */
    protected ConflictInfoBuilder createConflictInfoBuilder() {
        return IConflictInfo.builder();
    }

    protected abstract void save(IProgressMonitor monitor, IAutoMergeContext context, Object model,
            List<AbstractConflictItem> items, Map<AbstractConflictItem, List<IConflictInfo>> item2ConflictInfoMap)
            throws MergeException;

    /**
     * Drops the cached comparison suppliers after the inherited clear, so the next extraction
     * builds new ones.
     */
    @Override
    public void clear() {
        IConflictExtractor.super.clear();
        leftCompareModelSupplierMap.clear();
        rightCompareModelSupplierMap.clear();
    }

    /**
     * Getter for id.
     * 
     * @return the id
     */
    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Sets the id.
     * 
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for description.
     * 
     * @return the description
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the description.
     * 
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Getter for order.
     * 
     * @return the order
     */
    @Override
    public double getOrder() {
        return this.order;
    }

    /**
     * Sets the order.
     * 
     * @param order the order to set
     */
    public void setOrder(double order) {
        this.order = order;
    }

    /**
     * Charset the subclasses use to read version files; UTF-8 unless overridden.
     */
    protected Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    /**
     * Logging is opt-in. The logger is returned only when the JVM system property
     * talend.studio.git.autoMerge.enableLog equals true, ignoring case; otherwise the Optional is
     * empty.
     */
    protected Optional<Logger> log() {
        if (Boolean.getBoolean("talend.studio.git.autoMerge.enableLog")) {
            return Optional.ofNullable(this.log);
        }
        return Optional.ofNullable(null);
    }
}
