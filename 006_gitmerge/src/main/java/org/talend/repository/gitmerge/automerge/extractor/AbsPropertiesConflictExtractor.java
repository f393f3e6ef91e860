/*
 * Resolves conflicts in Java properties files by reusing the XML conflict machinery. The self and
 * other versions are loaded as Properties objects, or empty ones when a file is missing. They are
 * converted to XML text with storeToXML and compared with a properties-specific node matcher. DOM
 * conflict nodes are turned back into key/value nodes through a customised conflict info built by
 * createConflictInfoBuilder(). saveModel writes the merged Properties back over the self version
 * file. Each step wraps failures in MergeException and passes an existing MergeException through
 * unchanged.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Optional;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.ConflictInfoBuilder;
import org.talend.repository.gitmerge.automerge.info.PropertiesConflictInfo;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.automerge.node.IDomConflictNode;
import org.talend.repository.gitmerge.automerge.node.IPropertiesConflictNode;
import org.talend.repository.gitmerge.automerge.node.PropertiesConflictNode;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Node;

public abstract class AbsPropertiesConflictExtractor extends AbsXmlConflictExtractor implements IPropertiesConflictExtractor {

    /**
     * Properties.storeToXML writes each entry as an entry element whose key attribute holds the
     * property name and whose text holds the value; convert reads the key from this attribute.
     */
    private static final String ATTR_KEY = "key";

    @SuppressWarnings("rawtypes")
    @Override
    protected void saveModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException {
        MergeUtils.checkCancel(monitor);

        // A model of any other type throws ClassCastException here, which the catch below wraps as
        // a MergeException.
        Properties prop = (Properties) model;// OK for cast

        File workspaceFile = conflictFile.getSelfVersionFile();
        // Overwrites the self version file in the extractor's charset. Properties.store also
        // writes a timestamp comment line, so the file changes even when no entry does.
        try (BufferedWriter writer = Files.newBufferedWriter(workspaceFile.toPath(), getCharset())) {
            prop.store(writer, null);
            writer.flush();
            // Checked after the write, so a cancellation here leaves the new content already on
            // disk.
            MergeUtils.checkCancel(monitor);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            File selfVersionFile = conflictFile.getSelfVersionFile();
            // A missing self file yields an empty Properties, so a file absent on this side
            // compares as having no entries.
            if (selfVersionFile.exists()) {
                return loadProperties(selfVersionFile);
            } else {
                return new Properties();
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * Reads the self file again into a new Properties instance, so edits made to the merge model
     * do not change the left side of the comparison.
     */
    @Override
    protected Object loadLeftCompareModel(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, ConflictFile conflictFile) throws MergeException {
        try {
            MergeUtils.checkCancel(monitor);
            File selfVersionFile = conflictFile.getSelfVersionFile();
            if (selfVersionFile.exists()) {
                return loadProperties(selfVersionFile);
            } else {
                return new Properties();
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
            // The right side of the comparison comes from the other version file; a missing file
            // again gives an empty Properties.
            File otherVersionFile = conflictFile.getOthersVersionFile();
            if (otherVersionFile.exists()) {
                return loadProperties(otherVersionFile);
            } else {
                return new Properties();
            }
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    @Override
    protected Object getLeftXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {

        try {
            // A null supplier, or a supplier that yields null, is treated as an empty Properties,
            // which converts to an XML document with no entries.
            ModelSupplier<Object> leftCompareModelSupplier = leftCompareModelSupplier(context, conflictItem, conflictFile);
            Object leftModel = null;
            if (leftCompareModelSupplier != null) {
                leftModel = leftCompareModelSupplier.get();
            }
            if (leftModel == null) {
                leftModel = new Properties();
            }
            // The cast assumes the supplier yields Properties; any other type becomes a
            // MergeException through the catch below.
            return convert2Xml((Properties) leftModel);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    @Override
    protected Object getRightXml(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException {

        try {
            ModelSupplier<Object> rightCompareModelSupplier = rightCompareModelSupplier(context, conflictItem, conflictFile);
            Object rightModel = null;
            if (rightCompareModelSupplier != null) {
                rightModel = rightCompareModelSupplier.get();
            }
            if (rightModel == null) {
                rightModel = new Properties();
            }
            return convert2Xml((Properties) rightModel);
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    @Override
    protected ConflictInfoBuilder createConflictInfoBuilder() {
        ConflictInfoBuilder builder = super.createConflictInfoBuilder();
        // Overriding the setters converts the DOM nodes found by the XML comparison into key/value
        // nodes as soon as the builder stores them; the casts assume every node it sets is an
        // IDomConflictNode.
        builder.customizedConflictInfo(new PropertiesConflictInfo() {

            @Override
            public void setLeftNode(IConflictNode leftNode) {
                super.setLeftNode(AbsPropertiesConflictExtractor.this.convert((IDomConflictNode) leftNode));
            }

            @Override
            public void setRightNode(IConflictNode rightNode) {
                super.setRightNode(AbsPropertiesConflictExtractor.this.convert((IDomConflictNode) rightNode));
            }

        });

        return builder;
    }

    /**
     * For entry key="a" with text "1": a text node gives key "a" from its parent element and value
     * "1". The element itself gives key "a" and the value of its first child, "1". An empty entry
     * key="b" gives value null. A null input returns null, and a node without a DOM node returns
     * an empty PropertiesConflictNode.
     */
    protected IPropertiesConflictNode convert(IDomConflictNode domConflictNode) {
        if (domConflictNode == null) {
            return null;
        }
        PropertiesConflictNode propConflictNode = new PropertiesConflictNode();
        Node domNode = domConflictNode.getDomNode();
        if (domNode != null) {
            Node node = domNode;
            String value = null;
            if (Node.TEXT_NODE == domNode.getNodeType()) {
                node = domNode.getParentNode();
                value = domNode.getNodeValue();
            } else {
                if (Node.ELEMENT_NODE == domNode.getNodeType()) {
                    node = domNode;
                } else if (Node.ATTRIBUTE_NODE == domNode.getNodeType()) {
                    // A DOM attribute node has no parent node, so the owning element is looked up
                    // by evaluating the stored parent XPath against the attribute's document.
                    String xpathStr = domConflictNode.getParentXpath();
                    XPathFactory xpathFactory = MergeUtils.getXPathFactory();
                    XPath xpath = xpathFactory.newXPath();
                    try {
                        node = (Node) xpath.evaluate(xpathStr, domNode.getOwnerDocument(), XPathConstants.NODE);
                    } catch (XPathExpressionException e) {
                        // On an XPath failure the error is logged and node stays the attribute
                        // node itself.
                        ExceptionHandler.process(e);
                    }
                } else {
                    // only TEXT_NODE/Attr/Element are expected here
                    ExceptionHandler.process(new Exception("Unknown node type: " + domNode.getNodeType()));
                }
                // Only the first child's value is taken, which is the entry text for the element
                // form produced by storeToXML.
                value = Optional.ofNullable(node.getChildNodes()).map((chds) -> {
                    if (chds.getLength() > 0) {
                        return chds.item(0);
                    }
                    return null;
                }).map((chd) -> chd.getNodeValue()).orElse(null);
            }
            // The key is null when the node is null or carries no key attribute.
            propConflictNode.setKey(Optional.ofNullable(node).map(Node::getAttributes)
                    .map((m) -> m.getNamedItem(ATTR_KEY)).map(Node::getNodeValue).orElse(null));
            propConflictNode.setValue(value);

        }
        return propConflictNode;
    }

    @Override
    protected IXmlNodeMatcher createXmlNodeMatcher(IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) {
        // Supplies a matcher written for entry elements, used in place of the generic XML one.
        return new PropertiesNodeMatcher();
    }

    protected Properties loadProperties(File propertiesFile) throws IOException {
        Properties properties = new Properties();
        // Reading through a Reader applies getCharset() instead of the ISO-8859-1 that
        // Properties.load(InputStream) would assume.
        try (Reader reader = Files.newBufferedReader(propertiesFile.toPath(), getCharset())) {
            properties.load(reader);
        }
        return properties;
    }

    protected String convert2Xml(Properties properties) throws IOException {
        String res = null;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            String charset = getCharset().name();
            // The encoding declared in the XML and the charset used to decode the bytes below are
            // the same, so the returned string matches its own declaration.
            properties.storeToXML(outputStream, null, charset);
            res = outputStream.toString(charset);
        }
        return res;
    }

    @Override
    protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile) {
        // Every file handled by this extractor reports the project-settings item type.
        return EItemType.PROJECT_SETTINGS_FILE;
    }

}
