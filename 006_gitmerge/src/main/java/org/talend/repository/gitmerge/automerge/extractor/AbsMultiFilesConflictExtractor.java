/*
 * Routes one conflicting file of a multi-file item to a format-specific extractor, trying
 * properties first, then XML, then JSON, and otherwise merging it as a whole file. Each format
 * extractor is created lazily, at most once per instance, with double-checked locking on volatile
 * fields. The anonymous subclasses send item-type, node-matcher and node-filter queries back to
 * this outer class, so a subclass customises all formats in one place. Errors from detection or
 * structured extraction are logged when auto-merge logging is on, then rethrown unless
 * treatAsUnknowFilesIfFailed() opts into the whole-file fallback. clear() resets the parent state
 * and every delegate built so far.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public abstract class AbsMultiFilesConflictExtractor extends AbsConflictExtractor implements IMultiFileConflictExtractor {

    /**
     * The order of the checks decides the handler: a file that passes both the properties test and
     * the XML test is handled as properties, and the XML test never runs for it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected List<IConflictInfo> doExtract(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        // Set by the branch below that handles the file; a failure with the whole-file fallback
        // off is rethrown.
        List<IConflictInfo> conflictInfos = null;

        // The whole-file extraction runs after the try block rather than inside it, so an
        // exception from the whole-file extractor reaches the caller directly and is not caught,
        // logged or rerouted again.
        boolean extractAsUnknownFile = false;
        try {
            // Cancellation is checked before any detection, so a cancelled monitor stops the merge
            // before any file is inspected.
            MergeUtils.checkCancel(monitor);
            if (isPropertiesConflict(monitor, context, conflictItem, conflictFile, model)) {
                conflictInfos = doExtractProperties(monitor, context, conflictItem, conflictFile, model);
            } else {
                if (isXmlConflict(monitor, context, conflictItem, conflictFile, model)) {
                    conflictInfos = doExtractXml(monitor, context, conflictItem, conflictFile, model);
                } else {
                    if (isJsonConflict(monitor, context, conflictItem, conflictFile, model)) {
                        conflictInfos = doExtractJson(monitor, context, conflictItem, conflictFile, model);
                    } else {
                        extractAsUnknownFile = true;
                    }
                }
            }
        } catch (Throwable e) {
            // Every Throwable is caught here, MergeException included, and is only logged when
            // auto-merge logging is enabled.
            if (MergeUtils.enableAutoMergeLog()) {
                ExceptionHandler.process(e);
            }
            // Off by default. Only a subclass returning true turns a failed structured extraction
            // into a whole-file merge; otherwise the failure is rethrown.
            if (treatAsUnknowFilesIfFailed()) {
                // if there is an exception, then treat it as unknownFile, so use FileConflictExtractor to merge as a whole
                // file
                extractAsUnknownFile = true;
            } else {
                // Rethrowing a Throwable compiles here because Java's precise rethrow sees that
                // the try block can only throw MergeException or unchecked exceptions, so the
                // declared signature still holds.
                throw e;
            }
        }
        if (extractAsUnknownFile) {
            // Cancellation is checked again because this step may follow a failed structured
            // attempt that used up time before the whole-file merge starts.
            MergeUtils.checkCancel(monitor);
            conflictInfos = doExtractUnknownFile(monitor, context, conflictItem, conflictFile, model);
        }
     
        // Null only if the chosen delegate itself returned null; each path through the method
        // otherwise assigns a result or throws.
        return conflictInfos;
    }

    /**
     * Uses the plain whole-file extractor, passing the same model supplier the structured
     * extractors would have received.
     */
    protected List<IConflictInfo> doExtractUnknownFile(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        return getFileConflictExtractor().extract(monitor, context, conflictItem, conflictFile, model);
    }

    protected List<IConflictInfo> doExtractJson(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        return getJsonConflictExtractor().extract(monitor, context, conflictItem, conflictFile, model);
    }

    protected List<IConflictInfo> doExtractXml(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        return getXmlConflictExtractor().extract(monitor, context, conflictItem, conflictFile, model);
    }

    protected List<IConflictInfo> doExtractProperties(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        return getPropertisConflictExtractor().extract(monitor, context, conflictItem, conflictFile, model);
    }

    /**
     * Hook for subclasses; returning true makes any failure in detection or structured extraction
     * fall back to a whole-file merge instead of failing the item.
     */
    @SuppressWarnings("unused")
    protected boolean treatAsUnknowFilesIfFailed() {
        return false;
    }

    /**
     * Detection hooks are called in the order properties, XML, JSON. doExtract passes its
     * ModelSupplier as the Object model argument, so implementations receive the supplier rather
     * than a loaded model.
     */
    @SuppressWarnings("rawtypes")
    protected abstract boolean isXmlConflict(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, Object model) throws MergeException;

    protected abstract boolean isPropertiesConflict(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, Object model) throws MergeException;
    
    protected abstract boolean isJsonConflict(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, Object model) throws MergeException;

    /**
     * Volatile is needed for the double-checked locking below, so that a thread reading a non-null
     * field also sees the fully constructed extractor.
     */
    private volatile IPropertiesConflictExtractor propConflictExtractor;
    private volatile IXmlConflictExtractor xmlConflictExtractor;
    private volatile IJsonConflictExtractor jsonConflictExtractor;
    private volatile IFileConflictExtractor fileConflictExtractor;

    /**
     * Lazy creation with double-checked locking; all four getters lock on this same instance, so
     * creating one delegate briefly blocks creation of the others.
     */
    protected IPropertiesConflictExtractor getPropertisConflictExtractor() {
        if (propConflictExtractor == null) {
            synchronized (this) {
                if (propConflictExtractor == null) {
                    // The anonymous subclass makes the delegate report the outer extractor's item
                    // type instead of its own.
                    propConflictExtractor = new PropertiesConflictExtractor() {

                        @Override
                        protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem,
                                ConflictFile conflictFile) {
                            return AbsMultiFilesConflictExtractor.this.getItemType(context, conflictItem, conflictFile);
                        }

                        @Override
                        protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context,
                                AbstractConflictItem conflictItem, ConflictFile conflictFile) {
                            // The outer hook returns null by default, so the delegate's own
                            // matcher is used; a subclass returning a non-null matcher overrides
                            // it for this format.
                            IXmlNodeMatcher nodeMatcher = AbsMultiFilesConflictExtractor.this.createXmlNodeMatcher(context,
                                    conflictItem, conflictFile);
                            if (nodeMatcher != null) {
                                return nodeMatcher;
                            }
                            return super.createXmlNodeMatcher(context, conflictItem, conflictFile);
                        }

                        @Override
                        protected IXmlNodeFilter createXmlNodeFilter(IAutoMergeContext context,
                                AbstractConflictItem conflictItem, ConflictFile conflictFile) {
                            IXmlNodeFilter nodeFilter = AbsMultiFilesConflictExtractor.this.createXmlNodeFilter(context,
                                    conflictItem, conflictFile);
                            if (nodeFilter != null) {
                                return nodeFilter;
                            }
                            return super.createXmlNodeFilter(context, conflictItem, conflictFile);
                        }

                    };
                }
            }
        }
        return propConflictExtractor;
    }

    /**
     * Same lazy pattern and the same forwarding of item type, matcher and filter as the properties
     * delegate, applied to the XML extractor.
     */
    protected IXmlConflictExtractor getXmlConflictExtractor() {
        if (xmlConflictExtractor == null) {
            synchronized (this) {
                if (xmlConflictExtractor == null) {
                    xmlConflictExtractor = new XmlConflictExtractor() {

                        @Override
                        protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem,
                                ConflictFile conflictFile) {
                            return AbsMultiFilesConflictExtractor.this.getItemType(context, conflictItem, conflictFile);
                        }

                        @Override
                        protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context,
                                AbstractConflictItem conflictItem, ConflictFile conflictFile) {
                            IXmlNodeMatcher nodeMatcher = AbsMultiFilesConflictExtractor.this.createXmlNodeMatcher(context,
                                    conflictItem, conflictFile);
                            if (nodeMatcher != null) {
                                return nodeMatcher;
                            }
                            return super.createXmlNodeMatcher(context, conflictItem, conflictFile);
                        }

                        @Override
                        protected IXmlNodeFilter createXmlNodeFilter(IAutoMergeContext context,
                                AbstractConflictItem conflictItem, ConflictFile conflictFile) {
                            IXmlNodeFilter nodeFilter = AbsMultiFilesConflictExtractor.this.createXmlNodeFilter(context,
                                    conflictItem, conflictFile);
                            if (nodeFilter != null) {
                                return nodeFilter;
                            }
                            return super.createXmlNodeFilter(context, conflictItem, conflictFile);
                        }
                    };
                }
            }
        }
        return xmlConflictExtractor;
    }

    /**
     * Null means "no override" to the anonymous delegates, which then fall back to their own
     * default matcher.
     */
    protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        return null;
    }

    /**
     * Null means "no override"; the delegates then use their own default node filter.
     */
    protected IXmlNodeFilter createXmlNodeFilter(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        return null;
    }

    /**
     * The JSON delegate goes through the same matcher and filter override chain as the XML and
     * properties delegates.
     */
    protected IJsonConflictExtractor getJsonConflictExtractor() {
        if (jsonConflictExtractor == null) {
            synchronized (this) {
                if (jsonConflictExtractor == null) {
                    jsonConflictExtractor = new JsonConflictExtractor() {

                        @Override
                        protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem,
                                ConflictFile conflictFile) {
                            return AbsMultiFilesConflictExtractor.this.getItemType(context, conflictItem, conflictFile);
                        }

                        @Override
                        protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context,
                                AbstractConflictItem conflictItem, ConflictFile conflictFile) {
                            IXmlNodeMatcher nodeMatcher = AbsMultiFilesConflictExtractor.this.createXmlNodeMatcher(context,
                                    conflictItem, conflictFile);
                            if (nodeMatcher != null) {
                                return nodeMatcher;
                            }
                            return super.createXmlNodeMatcher(context, conflictItem, conflictFile);
                        }

                        @Override
                        protected IXmlNodeFilter createXmlNodeFilter(IAutoMergeContext context,
                                AbstractConflictItem conflictItem, ConflictFile conflictFile) {
                            IXmlNodeFilter nodeFilter = AbsMultiFilesConflictExtractor.this.createXmlNodeFilter(context,
                                    conflictItem, conflictFile);
                            if (nodeFilter != null) {
                                return nodeFilter;
                            }
                            return super.createXmlNodeFilter(context, conflictItem, conflictFile);
                        }
                    };
                }
            }
        }
        return jsonConflictExtractor;
    }

    /**
     * The whole-file delegate is a plain FileConflictExtractor with no anonymous subclass, so this
     * class's item type, matcher and filter hooks do not reach it.
     */
    protected IFileConflictExtractor getFileConflictExtractor() {
        if (fileConflictExtractor == null) {
            synchronized (this) {
                if (fileConflictExtractor == null) {
                    fileConflictExtractor = new FileConflictExtractor();
                }

            }
        }
        return fileConflictExtractor;
    }

    /**
     * Delegates that were never created are skipped. The fields are not reset to null, so the same
     * delegate instances are reused after clear().
     */
    @Override
    public void clear() {
        super.clear();
        if (fileConflictExtractor != null) {
            fileConflictExtractor.clear();
        }
        if (jsonConflictExtractor != null) {
            jsonConflictExtractor.clear();
        }
        if (propConflictExtractor != null) {
            propConflictExtractor.clear();
        }
        if (xmlConflictExtractor != null) {
            xmlConflictExtractor.clear();
        }
    }

}
