// Stand-in for the host's conversion of the Redshift connection components of a standard job that becomes a
// Spark one. As for HiveComponentSparkToSparkStreamingConversion, the stand-in's components are the same on every
// framework: the stand-in checks that the copy holds a job, and changes nothing.
package org.talend.designer.bigdata.conversion;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.bigdata.common.BigDataProcess;

public final class RedshiftComponentConversion {

    private RedshiftComponentConversion() {
    }

    public static void convert(BigDataProcess targetProcess, Item item, Item targetItem) {
        if (!(targetItem instanceof ProcessItem) || ((ProcessItem) targetItem).getProcess() == null) {
            throw new IllegalArgumentException("Not a job: " + targetItem); //$NON-NLS-1$
        }
    }
}
