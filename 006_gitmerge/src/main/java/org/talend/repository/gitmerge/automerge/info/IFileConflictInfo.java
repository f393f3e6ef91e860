/*
 * Narrows a single-file conflict so that its key is a String and both compared models are plain
 * File objects.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.io.File;

public interface IFileConflictInfo extends ISingleFileConflictInfo {

    @Override
    public String getKey();

    @Override
    public File getLeftCompareModel() throws Exception;

    @Override
    public File getRightCompareModel() throws Exception;

}
