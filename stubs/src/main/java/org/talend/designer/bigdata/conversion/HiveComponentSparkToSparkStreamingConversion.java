// Stand-in for the host's conversion of the Hive components of a Spark job that becomes a streaming one. The
// host's Hive components differ by framework; the stand-in's components (see ComponentsFactoryProvider) are known
// by name on every framework, so the copied job's Hive nodes keep their settings: the stand-in checks that the
// copy holds a job, and changes nothing.
package org.talend.designer.bigdata.conversion;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.bigdata.common.BigDataProcess;

public final class HiveComponentSparkToSparkStreamingConversion {

    private HiveComponentSparkToSparkStreamingConversion() {
    }

    public static void convert(BigDataProcess targetProcess, Item item, Item targetItem) {
        if (!(targetItem instanceof ProcessItem) || ((ProcessItem) targetItem).getProcess() == null) {
            throw new IllegalArgumentException("Not a job: " + targetItem); //$NON-NLS-1$
        }
    }
}
