// Stand-in for the host's model of a schema editor over a stored metadata table: the table whose columns are edited,
// and the views told when another table is set.
package org.talend.core.ui.metadata.editor;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.builder.connection.MetadataTable;

public class MetadataEmfTableEditor {

    private final String titleName;

    private MetadataTable metadataTable;

    private final List<Runnable> listeners = new ArrayList<>();

    public MetadataEmfTableEditor(String titleName) {
        this.titleName = titleName;
    }

    public MetadataEmfTableEditor(MetadataTable metadataTable, String titleName) {
        this(titleName);
        this.metadataTable = metadataTable;
    }

    public String getTitleName() {
        return titleName;
    }

    public MetadataTable getMetadataTable() {
        return metadataTable;
    }

    public void setMetadataTable(MetadataTable metadataTable) {
        this.metadataTable = metadataTable;
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    /** Told each time another table is set. */
    public void addTableChangedListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeTableChangedListener(Runnable listener) {
        listeners.remove(listener);
    }
}
