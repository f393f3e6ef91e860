// Stand-in for the host's service of Spark Streaming joblets: tells joblet nodes apart and builds their containers.
package org.talend.core.ui;

import org.talend.core.IService;
import org.talend.core.model.process.INode;

public interface ISparkStreamingJobletProviderService extends IService {

    boolean isSparkStreamingJobletComponent(INode node);

    /** The joblet container of the node (a NodeContainer of the designer). */
    Object createSparkStreamingJobletContainer(INode node);
}
