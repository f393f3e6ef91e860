// Stand-in for the host's Avro helpers of code generation.
package org.talend.designer.bigdata.avro;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.process.IConnection;

public final class AvroRecordStructGeneratorUtil {

    private AvroRecordStructGeneratorUtil() {
    }

    /** Labels of the date columns of the connection's schema. */
    public static List<String> getBasicDates(IConnection connection) {
        List<String> dates = new ArrayList<String>();
        if (connection.getMetadataTable() != null) {
            for (IMetadataColumn column : connection.getMetadataTable().getListColumns()) {
                if ("id_Date".equals(column.getTalendType())) { //$NON-NLS-1$
                    dates.add(column.getLabel());
                }
            }
        }
        return dates;
    }
}
