// Stand-in for the host's service of Spark joblets: tells joblet nodes apart and builds their containers.
package org.talend.core.ui;

import org.talend.core.IService;
import org.talend.core.model.process.INode;

public interface ISparkJobletProviderService extends IService {

    boolean isSparkJobletComponent(INode node);

    /** The joblet container of the node (a NodeContainer of the designer). */
    Object createSparkJobletContainer(INode node);
}
