package org.talend.repository.gitmerge.ui.items.talend;

import java.util.LinkedList;
import java.util.List;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * The conflict of a job (of any kind but a test case); its sub-items are the test cases made for it.
 */
public class ProcessConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && GitMergeUtils.getAllTypesOfProcessWithoutTestContainer().contains(repObjType);
    }

    /** The ids of the test cases whose original job is the item; none without the test case service. */
    public static List<String> getSubItemIds(Item item) throws Exception {
        List<String> ids = new LinkedList<>();
        ITestContainerProviderService service = GitMergeUtils.getTestContainerProviderService();
        if (service == null || item == null || TestContainerConflictItem.getSupportedTypes().isEmpty()) {
            return ids;
        }
        String jobId = item.getProperty().getId();
        for (ERepositoryObjectType type : TestContainerConflictItem.getSupportedTypes()) {
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(type)) {
                if (jobId.equals(service.getOriginalID(object.getProperty().getItem()))) {
                    ids.add(object.getId());
                }
            }
        }
        return ids;
    }
}
