/*
 * Conflict node for XML content that exposes its DOM node and its parent, both directly and as
 * XPaths, together with a namespace cache.
 */
package org.talend.repository.gitmerge.automerge.node;

import org.talend.repository.gitmerge.utils.UniversalNamespaceCache;
import org.w3c.dom.Node;

public interface IDomConflictNode extends IConflictNode {

    public Node getDomNode();

    public Node getParentDomNode();

    public String getXpath();

    public String getParentXpath();

    public UniversalNamespaceCache getNamespaceCache();
}
