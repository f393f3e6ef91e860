package org.talend.repository.gitmerge.ui.items.talend;

import java.util.LinkedList;
import java.util.List;

import org.talend.core.hadoop.IHadoopClusterService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * The conflict of a hadoop cluster connection; its sub-items are the connections made in the cluster.
 */
public class HadoopClusterConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER;
    }

    /** The ids of the connections of the cluster; none without the hadoop cluster service. */
    public static List<String> getSubItemIds(Item item) {
        IHadoopClusterService service = GitMergeUtils.getHadoopClusterService();
        if (service == null || item == null) {
            return new LinkedList<>();
        }
        List<String> ids = service.getSubitemIdsOfHadoopCluster(item);
        return ids == null ? new LinkedList<>() : ids;
    }
}
