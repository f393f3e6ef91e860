/*
 * Builds a map from prefix to URI out of the "xmlns:prefix" attributes of a DOM document and
 * answers NamespaceContext lookups from that map, so XPath can resolve prefixed steps. The
 * constructor fills the map once by walking the root element, or the root and all its descendant
 * elements depth-first. A prefix keeps the first URI seen for it. Reverse lookups (URI to prefix)
 * scan the whole map.
 */
package org.talend.repository.gitmerge.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Namespace context of a DOM document: the prefixed namespace declarations ("xmlns:prefix") found on its root
 * element, or on every element, so that xpaths with prefixed names can be evaluated on the document.
 */
public class UniversalNamespaceCache implements NamespaceContext {

    /**
     * Filled only during construction; getPrefix2Uri hands out this same map, so changes made
     * through it affect later lookups.
     */
    private Map<String, String> prefix2Uri = new HashMap<>();

    /**
     * @param toplevelOnly true to read the declarations of the root element only
     */
    public UniversalNamespaceCache(Document document, boolean toplevelOnly) {
        if (document != null && document.getDocumentElement() != null) {
            examineNode(document.getDocumentElement(), toplevelOnly);
        }
    }

    /**
     * Recursive walk, parents before children; with attributesOnly true it stops after the node's
     * own attributes. A default declaration written as plain "xmlns" has no colon, so it is not
     * recorded; "xmlns:xmi" is stored under the key "xmi".
     */
    private void examineNode(Node node, boolean attributesOnly) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attr = (Attr) attributes.item(i);
                String name = attr.getNodeName();
                if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":")) { //$NON-NLS-1$
                    // Because of putIfAbsent, a prefix redeclared on a nested element keeps the
                    // URI of the first declaration reached.
                    prefix2Uri.putIfAbsent(name.substring(XMLConstants.XMLNS_ATTRIBUTE.length() + 1), attr.getNodeValue());
                }
            }
        }
        if (!attributesOnly) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Text, comment and other non-element children carry no attributes to read and are
                // skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    examineNode(child, false);
                }
            }
        }
    }

    public Map<String, String> getPrefix2Uri() {
        return prefix2Uri;
    }

    @Override
    public String getNamespaceURI(String prefix) {
        String uri = prefix2Uri.get(prefix);
        // An unknown prefix yields XMLConstants.NULL_NS_URI instead of null.
        return uri == null ? XMLConstants.NULL_NS_URI : uri;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        Iterator<String> prefixes = getPrefixes(namespaceURI);
        // Null when no prefix maps to the URI; when several do, the one returned follows HashMap
        // iteration order.
        return prefixes.hasNext() ? prefixes.next() : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        Set<String> prefixes = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : prefix2Uri.entrySet()) {
            if (entry.getValue().equals(namespaceURI)) {
                prefixes.add(entry.getKey());
            }
        }
        // The caller gets a read-only iterator over a snapshot set, so the map itself cannot be
        // changed through it.
        return Collections.unmodifiableSet(prefixes).iterator();
    }
}
