/*
 * Node filter for item properties files that uses AbsTalendItemNodeFilter unchanged.
 */
package org.talend.repository.gitmerge.automerge.extractor;

public class PropertiesFileNodeFilter extends AbsTalendItemNodeFilter {

}
