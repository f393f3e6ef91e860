package org.talend.repository.gitmerge.ui.items.talend;

import java.util.LinkedList;
import java.util.List;

import org.talend.core.hadoop.IHadoopClusterService;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * The conflict of a connection made in a hadoop cluster (HDFS, HCatalog, Oozie, NoSQL); its parent item is the
 * cluster.
 */
public class HadoopClusterSubConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && getSupportedTypes().contains(repObjType);
    }

    public static List<ERepositoryObjectType> getSupportedTypes() {
        List<ERepositoryObjectType> types = new LinkedList<>();
        for (ERepositoryObjectType type : new ERepositoryObjectType[] { MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HDFS,
                MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HCATALOG, MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_OOZIE,
                MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_NOSQL }) {
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }

    /** The id of the cluster the connection belongs to; null without the hadoop cluster service. */
    public static String getParentItemId(Project project, String itemId) {
        IHadoopClusterService service = GitMergeUtils.getHadoopClusterService();
        if (service == null) {
            return null;
        }
        Item cluster = service.getHadoopClusterBySubitemId(project, itemId);
        return cluster == null ? null : cluster.getProperty().getId();
    }
}
