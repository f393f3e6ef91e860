/*
 * Conflict info for XML files: the nodes are IDomConflictNode and the compare models are DOM
 * Documents. getXpath and getKey each use the left node when the conflict type has a left side,
 * otherwise the right node, and cache a non-blank result. getKey builds a path from the node's DOM
 * node. A node with no parent is resolved by evaluating its parent xpath against the compare
 * document, with the node's namespace cache bound, and the node's name is appended as a suffix.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.util.HashSet;
import java.util.Optional;
import java.util.function.Supplier;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.node.IDomConflictNode;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitmerge.utils.UniversalNamespaceCache;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AbsXmlConflictInfo extends AbsSingleFileConflictInfo implements IXmlConflictInfo {

	/**
	 * Xpath that is either preset through setXpath or derived on first request from the chosen
	 * node.
	 */
	private String xpath;

	@Override
	public String getXpath() {
		if (StringUtils.isNotBlank(xpath)) {
			return xpath;
		}
		try {
			IDomConflictNode node = null;
			final ENodeConflictType conflictType = getNodeConflictType();
			if (conflictType.hasLeft()) {
				node = getLeftNode();
			} else if (conflictType.hasRight()) {
				node = getRightNode();
			}
			if (node != null) {
				// A null or blank node xpath is not treated as cached, so the next call derives it
				// again.
				xpath = node.getXpath();
			}
		} catch (Throwable e) {
			// Errors are logged, and the method returns the current field value, possibly null.
			ExceptionHandler.process(e);
		}
		return xpath;
	}

	@Override
	public String getKey() {
		String key = Optional.ofNullable(super.getKey()).map(o -> o.toString()).orElse(null);
		if (StringUtils.isNotBlank(key)) {
			return key;
		}
		IDomConflictNode node = null;
		try {
			Supplier<Document> docSupplier = null;
			ENodeConflictType conflictType = getNodeConflictType();

			if (conflictType.hasLeft()) {
				node = getLeftNode();
				// Checked exceptions from the compare-model getter are wrapped, because
				// Supplier.get cannot declare them.
				docSupplier = () -> {
					try {
						return getLeftCompareModel();
					} catch (RuntimeException e1) {
						throw e1;
					} catch (Throwable e1) {
						throw new RuntimeException(e1);
					}
				};
			} else if (conflictType.hasRight()) {
				node = getRightNode();
				docSupplier = () -> {
					try {
						return getRightCompareModel();
					} catch (RuntimeException e1) {
						throw e1;
					} catch (Throwable e1) {
						throw new RuntimeException(e1);
					}
				};
			}
			if (node != null) {
				String suffix = null;
				Node domNode = node.getDomNode();
				Document doc = null;
				// Because the condition short-circuits, the compare document is loaded only for
				// nodes that have no parent.
				if (domNode.getParentNode() == null && docSupplier != null && (doc = docSupplier.get()) != null) {
					suffix = domNode.getNodeName();
					String xpathStr = node.getParentXpath();
					final XPathFactory xpathFactory = MergeUtils.getXPathFactory();
					XPath xpath = xpathFactory.newXPath();
					// Binding the namespace cache lets prefixed steps in the parent xpath resolve;
					// without a NamespaceContext, XPath cannot map prefixes.
					UniversalNamespaceCache namespaceCache = node.getNamespaceCache();
					if (namespaceCache != null) {
						xpath.setNamespaceContext(namespaceCache);
					}
					// Returns null when nothing matches, and that case falls through to the node's
					// xpath below.
					domNode = (Node) xpath.evaluate(xpathStr, doc, XPathConstants.NODE);
				}
				// With a parent path P and a detached node named "item", the key becomes P +
				// ".item".
				key = MergeUtils.generatePath(domNode, new HashSet<>());
				if (StringUtils.isNotBlank(key)) {
					if (StringUtils.isNotBlank(suffix)) {
						key += "." + suffix;
					}
				} else {
					if (domNode != null) {
						key = domNode.getNodeName();
					} else {
						key = node.getXpath();
					}
				}
			}
		} catch (Throwable e) {
			ExceptionHandler.process(e);
		}
		// Covers an exception that was thrown before any key was assigned.
		if (StringUtils.isBlank(key) && node != null) {
			key = node.getXpath();
		}
		if (StringUtils.isNotBlank(key)) {
			setKey(key);
		}
		return key;
	}

	@Override
	public IDomConflictNode getLeftNode() {
		return (IDomConflictNode) super.getLeftNode();
	}

	@Override
	public IDomConflictNode getRightNode() {
		return (IDomConflictNode) super.getRightNode();
	}

	@Override
	public Document getLeftCompareModel() throws Exception {
		return (Document) super.getLeftCompareModel();
	}

	@Override
	public Document getRightCompareModel() throws Exception {
		return (Document) super.getRightCompareModel();
	}

	/**
	 * Presetting a non-blank xpath makes getXpath skip derivation from the nodes.
	 */
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

}
