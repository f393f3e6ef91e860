// Stand-in for the host's helpers of big-data code-generation graphs.
package org.talend.designer.bigdata.common;

import org.talend.core.model.process.IBigDataNode;
import org.talend.core.model.process.INode;
import org.talend.designer.mapper.MapperComponent;

public final class BigDataDataProcessUtil {

    /** Suffix of the connection that leaves a hidden map node. */
    public static final String DUMMY_MAP_CONNECTION_OUT = "_dummyMapOut"; //$NON-NLS-1$

    public static final String DATASET = "DATASET"; //$NON-NLS-1$

    public static final String RDD = "RDD"; //$NON-NLS-1$

    private BigDataDataProcessUtil() {
    }

    /** DATASET or RDD for the nodes of a Spark graph, by their dataset decision; null for any other node. */
    public static String getWorkingType(INode node) {
        if (node instanceof IBigDataNode) {
            return ((IBigDataNode) node).shouldGenerateDatasetCode() ? DATASET : RDD;
        }
        if (node instanceof MapperComponent) {
            return ((MapperComponent) node).getShouldGenerateDataset() ? DATASET : RDD;
        }
        return null;
    }
}
