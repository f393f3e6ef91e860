// Stand-in for the host's code-generation graph of a job, built from its graphical nodes.
package org.talend.core.model.process;

import java.util.List;

public interface IGeneratingProcess {

    void buildFromGraphicalProcess(List<INode> graphicalNodeList);

    List<INode> getNodeList();
}
