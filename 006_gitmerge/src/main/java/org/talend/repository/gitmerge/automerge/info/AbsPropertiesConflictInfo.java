/*
 * Narrows the nodes to IPropertiesConflictNode and the compare models to Properties by casting, so
 * a stored object of another type throws ClassCastException. The key is the base key as a string.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.util.Optional;
import java.util.Properties;

import org.talend.repository.gitmerge.automerge.node.IPropertiesConflictNode;

public abstract class AbsPropertiesConflictInfo extends AbsSingleFileConflictInfo implements IPropertiesConflictInfo {

	@Override
	public IPropertiesConflictNode getLeftNode() {
		return (IPropertiesConflictNode) super.getLeftNode();
	}

	@Override
	public IPropertiesConflictNode getRightNode() {
		return (IPropertiesConflictNode) super.getRightNode();
	}

	@Override
	public Properties getLeftCompareModel() throws Exception {
		return (Properties) super.getLeftCompareModel();
	}

	@Override
	public Properties getRightCompareModel() throws Exception {
		return (Properties) super.getRightCompareModel();
	}

	@Override
	public String getKey() {
		// Adds no derivation of its own: the value is the chosen node's key from the base class,
		// converted with toString, or null.
		return Optional.ofNullable(super.getKey()).map(o -> o.toString()).orElse(null);
	}

}
