/*
 * Wraps one side of an XMLUnit comparison detail as a DOM conflict node. The constructor copies
 * the detail's value and XPaths. The DOM node is taken from the detail only when it is first
 * requested. The parent node is also found lazily: first from the DOM tree and, failing that, by
 * evaluating the parent XPath against the document that the model supplier yields. Both results
 * are then kept in the base class fields.
 */
package org.talend.repository.gitmerge.automerge.node;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.extractor.ModelSupplier;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitmerge.utils.UniversalNamespaceCache;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlunit.diff.Comparison;

public class XmlUnitConflictNode extends AbsDomConflictNode {

    private ModelSupplier<?> modelSupplier;

    private Comparison.Detail detail;

    public XmlUnitConflictNode(ModelSupplier<?> modelSupplier, Comparison.Detail detail,
            UniversalNamespaceCache namespaceCache) {
        this.modelSupplier = modelSupplier;
        this.detail = detail;
        setNamespaceCache(namespaceCache);
        if (detail != null) {
            setValue(detail.getValue());
            setXpath(detail.getXPath());
            setParentXpath(detail.getParentXPath());
        }
    }

    @Override
    public Node getDomNode() {
        Node node = super.getDomNode();
        if (node == null) {
            // A null target is not cached, so the detail is asked again on the next call.
            node = detail.getTarget();
            setDomNode(node);
        }
        return node;
    }

    @Override
    public Node getParentDomNode() {
        Node parentNode = super.getParentDomNode();
        try {
            if (parentNode == null) {
                Node domNode = getDomNode();
                if (domNode != null) {
                    parentNode = domNode.getParentNode();
                }
                if (parentNode == null) {
                    // fall back to resolving the parent xpath against the document model
                    Document document = (Document) modelSupplier.get();
                    String xpathStr = getParentXpath();

                    XPathFactory xpathFactory = MergeUtils.getXPathFactory();
                    XPath xpath = xpathFactory.newXPath();
                    UniversalNamespaceCache namespaceCache = getNamespaceCache();
                    if (namespaceCache != null) {
                        xpath.setNamespaceContext(namespaceCache);
                    }
                    parentNode = (Node) xpath.evaluate(xpathStr, document, XPathConstants.NODE);
                }
                setParentDomNode(parentNode);
            }
        } catch (Throwable e) {
            // Any failure, such as a model that is not a Document or an XPath that cannot be
            // evaluated, goes to the exception handler and nothing is cached, so the next call
            // retries; the method returns whatever parent was found so far, possibly null.
            ExceptionHandler.process(e);
        }
        return parentNode;
    }

}
