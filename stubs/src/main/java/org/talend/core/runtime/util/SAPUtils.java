// Stand-in for the host's SAP helpers: an SAP connection is a HANA one when its "adsoConnectionType" tagged value
// says HANA_JDBC.
package org.talend.core.runtime.util;

import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.cwm.helper.TaggedValueHelper;

public final class SAPUtils {

    private SAPUtils() {
    }

    public static boolean isHana(SAPConnection connection) {
        return connection != null && "HANA_JDBC".equals(TaggedValueHelper.getValueString("adsoConnectionType", connection)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
