/*
 * Derives keys for conflicts in JSON files whose nodes wrap a DOM view of the JSON. The key is a
 * path that MergeUtils.generatePath builds from the side's DOM node. When that node has no parent,
 * the parent is found by xpath in an XML rendering of the same side's compare model, and the
 * node's own name is appended as a suffix. If those steps fail, the key falls back to the node's
 * name or xpath.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.function.Supplier;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.node.IDomConflictNode;
import org.talend.repository.gitmerge.automerge.node.JsonConflictNode;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.w3c.dom.Node;

public abstract class AbsJsonFileConflictInfo extends AbsSingleFileConflictInfo implements IJsonConflictInfo {

	@Override
	public String getKey() {
		String key = Optional.ofNullable(super.getKey()).map(o -> o.toString()).orElse(null);
		if (StringUtils.isNotBlank(key)) {
			return key;
		}
		// Declared outside the try so the xpath fallback after the catch can still use the chosen
		// node.
		JsonConflictNode node = null;
		try {
			final ENodeConflictType conflictType = getNodeConflictType();
			Supplier<Object> compareModelSupplier = null;
			if (conflictType.hasLeft()) {
				node = (JsonConflictNode) getLeftNode();
				// Supplier.get cannot throw checked exceptions, so they are wrapped in
				// RuntimeException and caught by the outer catch.
				compareModelSupplier = () -> {
					try {
						return getLeftCompareModel();
					} catch (RuntimeException e1) {
						throw e1;
					} catch (Throwable e1) {
						throw new RuntimeException(e1);
					}
				};
			} else if (conflictType.hasRight()) {
				node = (JsonConflictNode) getRightNode();
				compareModelSupplier = () -> {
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
				IDomConflictNode domConflictNode = (IDomConflictNode) node.getDelegate();
				Node domNode = domConflictNode.getDomNode();
				Object compareModel = null;
				// a detached node is resolved through its parent in the compare model
				if (domNode.getParentNode() == null
						&& compareModelSupplier != null
						&& (compareModel = compareModelSupplier.get()) != null) {
					// The detached node's own name. With a parent path P and a node named "price",
					// the key becomes P + ".price".
					suffix = domNode.getNodeName();
					String xpathStr = domConflictNode.getParentXpath();
					final XPathFactory xpathFactory = MergeUtils.getXPathFactory();
					XPath xpath = xpathFactory.newXPath();
					// The compare model is converted to an XML string and parsed back into a DOM
					// so the parent xpath can be evaluated on it.
					domNode = (Node) xpath.evaluate(xpathStr,
							MergeUtils.loadDom(MergeUtils.convert2Xml(compareModel, new HashMap<>()).toString()),
							XPathConstants.NODE);
				}
				// A fresh set is passed on every call, so no state carries over between key
				// derivations.
				key = MergeUtils.generatePath(domNode, new HashSet<>());
				if (StringUtils.isNotBlank(key)) {
					if (StringUtils.isNotBlank(suffix)) {
						key += "." + suffix;
					}
				} else {
					// domNode is null when the xpath matched nothing, so the node's own xpath is
					// used instead.
					if (domNode != null) {
						key = domNode.getNodeName();
					} else {
						key = domConflictNode.getXpath();
					}
				}
			}
		} catch (Throwable e) {
			ExceptionHandler.process(e);
		}
		// Covers the case where an exception was thrown before any key was assigned.
		if (StringUtils.isBlank(key) && node != null) {
			try {
				key = ((IDomConflictNode) node.getDelegate()).getXpath();
			} catch (Throwable e) {
				ExceptionHandler.process(e);
			}
		}
		// Only non-blank keys are cached, so a failed derivation is retried on the next call.
		if (StringUtils.isNotBlank(key)) {
			setKey(key);
		}
		return key;
	}

}
