/*
 * Concrete conflict info that takes all of its behaviour unchanged from its abstract base.
 */
package org.talend.repository.gitmerge.automerge.info;

public class XmlConflictInfo extends AbsXmlConflictInfo {

}
