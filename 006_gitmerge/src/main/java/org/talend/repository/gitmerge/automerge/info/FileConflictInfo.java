/*
 * Concrete AbsFileConflictInfo, keyed by the project-relative conflict path.
 */
package org.talend.repository.gitmerge.automerge.info;

public class FileConflictInfo extends AbsFileConflictInfo {

}
