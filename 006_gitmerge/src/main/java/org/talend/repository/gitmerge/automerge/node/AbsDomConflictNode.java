/*
 * Holds the DOM-side state of an XML conflict node: the node and its parent, each kept both as a
 * DOM Node and as an XPath string, plus the namespace cache used to resolve prefixed XPaths. All
 * fields are plain mutable slots filled through setters, and subclasses such as
 * XmlUnitConflictNode fill them lazily from a comparison result.
 */
package org.talend.repository.gitmerge.automerge.node;

import org.talend.repository.gitmerge.utils.UniversalNamespaceCache;
import org.w3c.dom.Node;

public abstract class AbsDomConflictNode extends AbsConflictNode implements IDomConflictNode {

    /**
     * May be null, in which case XPath evaluation runs without a namespace context.
     */
    private UniversalNamespaceCache namespaceCache;

    private Node domNode;

    private Node parentDomNode;

    private String xpath;

    private String parentXpath;

    @Override
    public UniversalNamespaceCache getNamespaceCache() {
        return namespaceCache;
    }

    public void setNamespaceCache(UniversalNamespaceCache namespaceCache) {
        this.namespaceCache = namespaceCache;
    }

    @Override
    public Node getDomNode() {
        return domNode;
    }

    public void setDomNode(Node domNode) {
        this.domNode = domNode;
    }

    @Override
    public Node getParentDomNode() {
        return parentDomNode;
    }

    public void setParentDomNode(Node parentDomNode) {
        this.parentDomNode = parentDomNode;
    }

    @Override
    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    @Override
    public String getParentXpath() {
        return parentXpath;
    }

    public void setParentXpath(String parentXpath) {
        this.parentXpath = parentXpath;
    }
}
