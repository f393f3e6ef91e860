package org.talend.repository.gitmerge.ui.items.ui;

import org.talend.core.model.repository.ERepositoryObjectType;

/**
 * The node of one repository type (Job Designs, Metadata, ...) in the conflict tree.
 */
public class ConflictTypeNode extends ConflictFolderNode {

    private ERepositoryObjectType repObjType;

    @Override
    public ERepositoryObjectType getRepObjType() {
        return repObjType;
    }

    public void setRepObjType(ERepositoryObjectType repObjType) {
        this.repObjType = repObjType;
    }
}
