package org.talend.repository.gitmerge.ui.items;

import java.io.File;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.items.ConflictFile;

/**
 * The conflict of one plain file of the project (not a repository item): its versions are the files themselves.
 */
public class GeneralConflictItem extends ConflictItemWithImportItem {

    private ERepositoryObjectType originalRepObjType;

    private ConflictFile getConflictFile() {
        return getConflictFiles().isEmpty() ? null : getConflictFiles().get(0);
    }

    @Override
    public File getSelfVersionItem() {
        ConflictFile conflictFile = getConflictFile();
        return conflictFile == null ? null : conflictFile.getSelfVersionFile();
    }

    @Override
    public File getOthersVersionItem() {
        ConflictFile conflictFile = getConflictFile();
        return conflictFile == null ? null : conflictFile.getOthersVersionFile();
    }

    @Override
    public File getSelfParentVersionItem() {
        ConflictFile conflictFile = getConflictFile();
        return conflictFile == null ? null : conflictFile.getSelfParentVersionFile();
    }

    public String getConflictPath() {
        ConflictFile conflictFile = getConflictFile();
        return conflictFile == null ? null : conflictFile.getConflictPath();
    }

    /** The type the path of the file gave, kept when the item is handled as a plain file. */
    public ERepositoryObjectType getOriginalRepObjType() {
        return originalRepObjType == null ? getRepositoryObjectType() : originalRepObjType;
    }

    public void setOriginalRepObjType(ERepositoryObjectType originalRepObjType) {
        this.originalRepObjType = originalRepObjType;
    }

    @Override
    public String getLabel() {
        String path = getConflictPath();
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1); //$NON-NLS-1$
    }
}
