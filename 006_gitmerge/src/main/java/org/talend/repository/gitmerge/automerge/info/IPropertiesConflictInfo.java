/*
 * Narrows a single-file conflict to a properties comparison: the key is a String, both nodes carry
 * String key and value pairs, and both compared models are java.util.Properties objects.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.util.Properties;

import org.talend.repository.gitmerge.automerge.node.IPropertiesConflictNode;

public interface IPropertiesConflictInfo extends ISingleFileConflictInfo {

    @Override
    public String getKey();

    @Override
    public IPropertiesConflictNode getLeftNode();

    @Override
    public IPropertiesConflictNode getRightNode();

    @Override
    public Properties getLeftCompareModel() throws Exception;

    @Override
    public Properties getRightCompareModel() throws Exception;

}
