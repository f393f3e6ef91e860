/*
 * Concrete properties node that uses the string conversion of its abstract base unchanged.
 */
package org.talend.repository.gitmerge.automerge.node;

public class PropertiesConflictNode extends AbsPropertiesConflictNode {

}
