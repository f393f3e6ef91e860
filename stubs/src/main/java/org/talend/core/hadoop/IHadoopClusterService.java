// Stand-in for the host's hadoop cluster service interface (the hadoop cluster feature is not part of this project,
// so no implementation is registered).
package org.talend.core.hadoop;

import java.util.List;

import org.talend.core.IService;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;

public interface IHadoopClusterService extends IService {

    boolean isHadoopClusterItem(Item item);

    /** Whether the node is the node of a cluster item. */
    boolean isHadoopClusterNode(org.talend.repository.model.IRepositoryNode node);

    /** The ids of the connections made in a cluster item. */
    List<String> getSubitemIdsOfHadoopCluster(Item item);

    /** The cluster item a connection of the project belongs to, or null. */
    Item getHadoopClusterBySubitemId(Project project, String subItemId);
}
