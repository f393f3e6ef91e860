/*
 * Conflict node whose content is a whole file, reached through getFile.
 */
package org.talend.repository.gitmerge.automerge.node;

import java.io.File;

public interface IFileConflictNode extends IConflictNode {

    public File getFile();

}
