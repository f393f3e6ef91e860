/*
 * Narrows a single-file conflict to an XML comparison: the key is a String, the nodes are DOM
 * nodes, both compared models are DOM Documents, and an XPath string locates the conflict.
 */
package org.talend.repository.gitmerge.automerge.info;

import org.talend.repository.gitmerge.automerge.node.IDomConflictNode;
import org.w3c.dom.Document;

public interface IXmlConflictInfo extends ISingleFileConflictInfo {

    @Override
    public String getKey();

    public String getXpath();

    @Override
    public IDomConflictNode getLeftNode();

    @Override
    public IDomConflictNode getRightNode();

    @Override
    public Document getLeftCompareModel() throws Exception;

    @Override
    public Document getRightCompareModel() throws Exception;

}
