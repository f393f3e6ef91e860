/*
 * Concrete AbsConflictInfo with no additions; ConflictInfoBuilder uses it to stage values.
 */
package org.talend.repository.gitmerge.automerge.info;

public class DummyConflictInfo extends AbsConflictInfo {

}
