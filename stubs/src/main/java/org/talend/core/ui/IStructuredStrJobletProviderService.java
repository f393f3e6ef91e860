// Stand-in for the host's service of Structured Streaming joblets: tells joblet nodes apart and builds their containers.
package org.talend.core.ui;

import org.talend.core.IService;
import org.talend.core.model.process.INode;

public interface IStructuredStrJobletProviderService extends IService {

    boolean isStructuredStrJobletComponent(INode node);

    /** The joblet container of the node (a NodeContainer of the designer). */
    Object createStructuredStrJobletContainer(INode node);
}
