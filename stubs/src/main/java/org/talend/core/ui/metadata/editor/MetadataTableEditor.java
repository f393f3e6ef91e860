// Stand-in for the host's model of a schema editor: the schema shown and the title over it.
package org.talend.core.ui.metadata.editor;

import org.talend.core.model.metadata.IMetadataTable;

public class MetadataTableEditor {

    private final IMetadataTable metadataTable;

    private final String titleName;

    public MetadataTableEditor(IMetadataTable metadataTable, String titleName) {
        this.metadataTable = metadataTable;
        this.titleName = titleName;
    }

    public IMetadataTable getMetadataTable() {
        return metadataTable;
    }

    public String getTitleName() {
        return titleName;
    }
}
