/*
 * Compares the self (left) and other (right) versions of a conflicted XML file with XMLUnit and
 * turns each reported difference into a conflict info, and writes a merged DOM back to the self
 * version file. doExtract gets both documents through the compare-model suppliers via getLeftXml
 * and getRightXml, then compare configures a DiffBuilder with a node matcher and node filter from
 * overridable factory methods plus a namespace context gathered from both documents. The monitor
 * is checked for cancellation between the steps. A missing version loads as a document with no
 * root, while a supplier that is absent or yields null gives a document with one placeholder root
 * element. The XMLUnit builder factory is static and so shared by all instances; the other builder
 * factory is created lazily per instance.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.ConflictInfoBuilder;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.XmlConflictInfo;
import org.talend.repository.gitmerge.automerge.node.XmlUnitConflictNode;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitmerge.utils.UniversalNamespaceCache;
import org.talend.utils.xml.XmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlunit.builder.DiffBuilder;
import org.xmlunit.diff.Comparison;
import org.xmlunit.diff.DefaultNodeMatcher;
import org.xmlunit.diff.Diff;
import org.xmlunit.diff.Difference;
import org.xmlunit.diff.ElementSelector;
import org.xmlunit.diff.ElementSelectors;
import org.xmlunit.diff.NodeMatcher;
import org.xmlunit.util.DocumentBuilderFactoryConfigurer;
import org.xmlunit.util.Predicate;

/**
 * <p>
 * Abstract implementation of {@link IXmlConflictExtractor}, which creates the conflicts between the left and right
 * branch for an XML file. It is based on {@link AbsSingleFileConflictExractor}
 * </p>
 * <p>
 * This abstract class provides the following services :
 * <ul>
 * <li>load a DOM model for the XML file on both branches;</li>
 * <li>compare the left model and the right model with XMLUnit;</li>
 * <li>save the merged model into a file;</li>
 * </ul>
 * </p>
 * 
 * <br/>
 * 
 * To customize for each specific XML conflict extractor in subclasses, you can overwrite:
 * <ul>
 * <li>
 * {@link #createXmlNodeFilter(IAutoMergeContext, AbstractConflictItem, ConflictFile)} to skip some specific nodes
 * while checking the comparison;</li>
 * <li>
 * {@link #createXmlNodeMatcher(IAutoMergeContext, AbstractConflictItem, ConflictFile)} to custom the matching of
 * some nodes;</li>
 * </ul>
 * 
 * @see #getLeftXml(IProgressMonitor, IAutoMergeContext,
 * AbstractConflictItem, ConflictFile)
 * @see #getRightXml(IProgressMonitor, IAutoMergeContext,
 * AbstractConflictItem, ConflictFile)
 * @see #compare(IProgressMonitor, IAutoMergeContext, AbstractConflictItem, ConflictFile, ModelSupplier, Object, Object)
 * @see #getNodeFilter(IProgressMonitor, IAutoMergeContext, AbstractConflictItem, ConflictFile)
 * @see #getNodeMatcher(IProgressMonitor, IAutoMergeContext, AbstractConflictItem, ConflictFile)
 */
public abstract class AbsXmlConflictExtractor extends AbsSingleFileConflictExractor implements IXmlConflictExtractor {

    /**
     * Static, so shared by every extractor instance: XMLUnit's default configuration applied to
     * the secure factory. compare passes it to DiffBuilder only through
     * getXmlUnitDocumentBuilderFactory, which subclasses can override.
     */
    private static DocumentBuilderFactory xmlUnitDocBuilderFactory = DocumentBuilderFactoryConfigurer.Default
            .configure(XmlUtils.getSecureDocumentBuilderFactory());

    /**
     * Null until the first call to getDocumentBuilderFactory; volatile so the double-checked
     * locking there publishes a fully built factory to other threads.
     */
    private volatile DocumentBuilderFactory docBuilderFactory;

    @Override
    protected List<IConflictInfo> doExtract(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> modelSupplier)
            throws MergeException {
        // The result is this list rather than the compare result directly, so a null from an
        // overriding compare becomes an empty list.
        List<IConflictInfo> conflicts = new ArrayList<>();
        try {
            MergeUtils.checkCancel(monitor);
            // Java evaluates arguments left to right, so the left document is obtained before the
            // right one, and both before compare runs.
            List<IConflictInfo> conflicts4File = compare(monitor, context, conflictItem, conflictFile, modelSupplier,
                    getLeftXml(monitor, context, conflictItem, conflictFile),
                    getRightXml(monitor, context, conflictItem, conflictFile));
            MergeUtils.checkCancel(monitor);
            if (conflicts4File != null) {
                conflicts.addAll(conflicts4File);
            }

            return conflicts;
        } catch (MergeException e) {
            throw e;
        } catch (Throwable e) {
            throw new MergeException(e);
        }
    }

    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            // This is the model that saveModel writes back, so it comes from the self version;
            // when that version is absent the document has no root element at all, unlike
            // createEmptyDocument.
            if (conflictFile.hasSelfVersion()) {
                return MergeUtils.loadDom(conflictFile.getSelfVersionFile());
            } else {
                // there is no left version, so we can return an empty document.
                return getDocumentBuilderFactory().newDocumentBuilder().newDocument();
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * Reads the self version the same way loadModel does, but serves as the left side of the
     * comparison.
     */
    @Override
    protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            if (conflictFile.hasSelfVersion()) {
                return MergeUtils.loadDom(conflictFile.getSelfVersionFile());
            } else {
                // there is no left version, so we can return an empty document.
                return getDocumentBuilderFactory().newDocumentBuilder().newDocument();
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    @Override
    protected Object loadRightCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            // The right side uses the other branch's file, guarded by hasTheirVersion rather than
            // hasSelfVersion.
            if (conflictFile.hasTheirVersion()) {
                return MergeUtils.loadDom(conflictFile.getOthersVersionFile());
            } else {
                // there is no right version, so we can return an empty document.
                return getDocumentBuilderFactory().newDocumentBuilder().newDocument();
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * Adapts the IXmlNodeFilter to XMLUnit's Predicate, binding context, item and file so the
     * filter sees them; nodes for which keep returns false are left out of the comparison. compare
     * also accepts null from an override and then sets no filter.
     */
    protected Predicate<Node> getNodeFilter(IProgressMonitor monitor, final IAutoMergeContext context,
            final AbstractConflictItem conflictItem, final ConflictFile conflictFile) {
        final IXmlNodeFilter xmlNodeFilter = createXmlNodeFilter(context, conflictItem, conflictFile);
        final Predicate<Node> nodeFilter = new Predicate<Node>() {

            @Override
            public boolean test(Node toTest) {
                return xmlNodeFilter.keep(context, conflictItem, conflictFile, toTest);
            }
        };

        return nodeFilter;
    }

    /**
     * 
     * create a node filter.
     */
    protected IXmlNodeFilter createXmlNodeFilter(final IAutoMergeContext context, final AbstractConflictItem conflictItem,
            final ConflictFile conflictFile) {
        // Default filter; subclasses override this to exclude nodes from comparison.
        return new XmlNodeFilter();
    }

    /**
     * 
     * return a custom node matcher.
     */
    protected NodeMatcher getNodeMatcher(IProgressMonitor monitor, final IAutoMergeContext context,
            final AbstractConflictItem conflictItem, final ConflictFile conflictFile) throws Exception {
        // The condition accepts every element, so the custom matcher decides for all element pairs
        // whether a control element and a test element correspond; DefaultNodeMatcher pairs them
        // with this selector.
        final IXmlNodeMatcher xmlNodeMatcher = createXmlNodeMatcher(context, conflictItem, conflictFile);
        ElementSelector elementSelector = ElementSelectors
                .conditionalBuilder()
                .when(element -> true)
                .thenUse(
                        (leftNode, rightNode) -> xmlNodeMatcher.match(context, conflictItem, conflictFile, leftNode, rightNode))
                .build();

        return new DefaultNodeMatcher(elementSelector);
    }

    protected IXmlNodeMatcher createXmlNodeMatcher(final IAutoMergeContext context, final AbstractConflictItem conflictItem,
            final ConflictFile conflictFile) {
        // Default matcher; subclasses override this to change how elements are paired.
        return new XmlNodeMatcher();
    }

    @Override
    protected void saveModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        // The cast happens outside the try, so a model that is not a Document fails with an
        // unwrapped ClassCastException rather than a MergeException.
        org.w3c.dom.Document doc = (org.w3c.dom.Document) model;
        // The merged result always overwrites the self version file.
        File workspaceFile = conflictFile.getSelfVersionFile();
        Writer writer = null;
        try {
            MergeUtils.checkCancel(monitor);
            // The document is serialized to a string with indentation first, then encoded with
            // getCharset() and written in one Files.write call, which creates or truncates the
            // file.
            Transformer transformer = XmlUtils.getXmlSecureTransformerFactory().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            String xmlString = result.getWriter().toString();
            Files.write(workspaceFile.toPath(), xmlString.getBytes(getCharset()));
            MergeUtils.checkCancel(monitor);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        } finally {
            // Closing failures do not fail the save; they are only reported when auto merge
            // logging is enabled.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                if (MergeUtils.enableAutoMergeLog()) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    protected Object getLeftXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        try {
            // The supplier may be missing or may yield null; both cases fall back to
            // createEmptyDocument so the comparison always receives a document.
            ModelSupplier<Object> leftCompareModelSupplier = this.leftCompareModelSupplier(context, conflictItem, conflictFile);
            Object leftXml = null;
            if (leftCompareModelSupplier != null) {
                leftXml = leftCompareModelSupplier.get();
            }
            if (leftXml == null) {
                leftXml = createEmptyDocument();
            }
            return leftXml;
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    protected Object getRightXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        try {
            // Mirrors getLeftXml for the other branch's model, with the same fallback to a
            // placeholder document.
            ModelSupplier<Object> rightCompareModelSupplier = this.rightCompareModelSupplier(context, conflictItem, conflictFile);
            Object rightXml = null;
            if (rightCompareModelSupplier != null) {
                rightXml = rightCompareModelSupplier.get();
            }
            if (rightXml == null) {
                rightXml = createEmptyDocument();
            }
            return rightXml;
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * Unlike the documents from the load methods, this one has a root element, named by
     * getDummyNodeName.
     */
    protected Object createEmptyDocument() throws Exception {
        Document document = getDocumentBuilderFactory().newDocumentBuilder().newDocument();
        document.appendChild(document.createElement(getDummyNodeName()));
        return document;
    }

    private String getDummyNodeName() {
        return "___talend_dummy_node___";
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the factory exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    private DocumentBuilderFactory getDocumentBuilderFactory() {
        if (docBuilderFactory == null) {
            synchronized (this) {
                if (docBuilderFactory == null) {
                    docBuilderFactory = XmlUtils.getSecureDocumentBuilderFactory();
                }
            }
        }
        return docBuilderFactory;
    }

    protected List<IConflictInfo> compare(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile, ModelSupplier<?> modelSupplier, Object leftXml,
            Object rightXml) throws Exception {
        MergeUtils.checkCancel(monitor);
        // The left document is the XMLUnit control and the right document the test, which is why
        // control details become the left node and test details the right node below.
        DiffBuilder diffBuilder = DiffBuilder.compare(leftXml).withTest(rightXml).checkForSimilar()
                .withDocumentBuilderFactory(getXmlUnitDocumentBuilderFactory());
        // Whitespace is ignored, so differences in indentation alone, such as the indented output
        // saveModel writes, produce no conflicts.
        diffBuilder = diffBuilder.ignoreWhitespace();
        NodeMatcher nodeMatcher = getNodeMatcher(monitor, context, conflictItem, conflictFile);
        // Both the matcher and the filter are optional; a null from an override leaves XMLUnit's
        // default behaviour in place.
        if (nodeMatcher != null) {
            diffBuilder = diffBuilder.withNodeMatcher(nodeMatcher);
        }

        Predicate<Node> nodeFilter = getNodeFilter(monitor, context, conflictItem, conflictFile);
        if (nodeFilter != null) {
            diffBuilder = diffBuilder.withNodeFilter(nodeFilter);
        }
        // Prefixes from both sides go into one map; when both declare the same prefix, the right
        // side's URI wins because it is added second. The caches are kept so each conflict node
        // can resolve prefixes for its own side.
        Map<String, String> prefix2UriMap = new HashMap<>();
        UniversalNamespaceCache leftNamespaceCache = null;
        if (leftXml instanceof org.w3c.dom.Document) {
            leftNamespaceCache = new UniversalNamespaceCache((org.w3c.dom.Document) leftXml, false);
            prefix2UriMap.putAll(leftNamespaceCache.getPrefix2Uri());
        }
        UniversalNamespaceCache rightNamespaceCache = null;
        if (rightXml instanceof org.w3c.dom.Document) {
            rightNamespaceCache = new UniversalNamespaceCache((org.w3c.dom.Document) rightXml, false);
            prefix2UriMap.putAll(rightNamespaceCache.getPrefix2Uri());
        }
        if (!prefix2UriMap.isEmpty()) {
            diffBuilder.withNamespaceContext(prefix2UriMap);
        }
        MergeUtils.checkCancel(monitor);
        Diff diff = diffBuilder.build();
        MergeUtils.checkCancel(monitor);

        Iterable<Difference> differences = diff.getDifferences();
        // Guards against a null iterable and returns an empty list in that case.
        if (differences == null) {
            return Collections.EMPTY_LIST;
        }
        List<IConflictInfo> conflicts = MergeUtils.createResizeList(IConflictInfo.class);
        Iterator<Difference> iterator = differences.iterator();
        while (iterator.hasNext()) {
            MergeUtils.checkCancel(monitor);
            Difference difference = iterator.next();
            Comparison comparison = difference.getComparison();

            boolean ignore = false;

            // Differences only in the number or order of children are skipped, so reordering child
            // elements alone creates no conflict info.
            switch (comparison.getType()) {
            case CHILD_NODELIST_LENGTH:
            case CHILD_NODELIST_SEQUENCE:
                ignore = true;
                break;

            default:
                ignore = false;
                break;
            }

            if (ignore) {
                continue;
            }

            Comparison.Detail leftDetail = comparison.getControlDetails();
            Comparison.Detail rightDetail = comparison.getTestDetails();

            org.w3c.dom.Node leftDomNode = leftDetail.getTarget();
            org.w3c.dom.Node rightDomNode = rightDetail.getTarget();
            ENodeConflictType nodeConflictType = null;
            // Classification by which side has a target: e.g. an element present only in the right
            // document has a null control target and becomes HAS_RIGHT; present on both sides but
            // differing gives MODIFIED.
            if (leftDomNode == null && rightDomNode != null) {
                nodeConflictType = ENodeConflictType.HAS_RIGHT;
            } else if (leftDomNode != null && rightDomNode == null) {
                nodeConflictType = ENodeConflictType.HAS_LEFT;
            } else if (leftDomNode != null && rightDomNode != null) {
                nodeConflictType = ENodeConflictType.MODIFIED;
            } else { // both left and right nodes are null.
                nodeConflictType = ENodeConflictType.UNKNOWN;
            }
            // The suppliers are requested again for each difference and stored in the conflict
            // info, so each info can reach the compared models later.
            ModelSupplier<Object> leftModelSupplier = this.leftCompareModelSupplier(context, conflictItem, conflictFile);
            ModelSupplier<Object> rightModelSupplier = this.rightCompareModelSupplier(context, conflictItem, conflictFile);
            // The builder comes from createConflictInfoBuilder, so each info carries an
            // XmlConflictInfo; a namespace cache is null when that side's model was not a
            // Document.
            ConflictInfoBuilder builder = createConflictInfoBuilder().setConflictItem(conflictItem)
                    .setConflictFile(conflictFile).setModelSupplier(modelSupplier).setLeftCompareModel(leftModelSupplier)
                    .setRightCompareModel(rightModelSupplier)
                    .setLeftNode(new XmlUnitConflictNode(leftModelSupplier, leftDetail, leftNamespaceCache))
                    .setRightNode(new XmlUnitConflictNode(rightModelSupplier, rightDetail, rightNamespaceCache))
                    .setNodeConflictType(nodeConflictType).setItemType(getItemType(context, conflictItem, conflictFile));
            conflicts.add(builder.build());
        }
        return conflicts;
    }

    /**
     * Overridable accessor so a subclass can give XMLUnit a differently configured factory.
     */
    protected DocumentBuilderFactory getXmlUnitDocumentBuilderFactory() {
        return xmlUnitDocBuilderFactory;
    }

    @Override
    protected ConflictInfoBuilder createConflictInfoBuilder() {
        // Attaches an XmlConflictInfo to the builder from the superclass, so conflicts built in
        // compare use the XML-specific info.
        ConflictInfoBuilder builder = super.createConflictInfoBuilder();
        builder.customizedConflictInfo(new XmlConflictInfo());
        return builder;
    };

}
