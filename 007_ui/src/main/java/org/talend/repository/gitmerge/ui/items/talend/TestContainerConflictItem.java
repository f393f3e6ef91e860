package org.talend.repository.gitmerge.ui.items.talend;

import java.util.LinkedList;
import java.util.List;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * The conflict of a test case; its parent item is the job it tests.
 */
public class TestContainerConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && getSupportedTypes().contains(repObjType);
    }

    public static List<ERepositoryObjectType> getSupportedTypes() {
        List<ERepositoryObjectType> types = new LinkedList<>();
        ITestContainerProviderService service = GitMergeUtils.getTestContainerProviderService();
        ERepositoryObjectType type = service == null ? ERepositoryObjectType.TEST_CONTAINER : service.getTestCaseObjectType();
        if (type != null) {
            types.add(type);
        }
        return types;
    }

    /** The id of the job the test case was made for; null without the test case service. */
    public static String getParentItemId(Item item) {
        ITestContainerProviderService service = GitMergeUtils.getTestContainerProviderService();
        if (service == null || item == null) {
            return null;
        }
        return service.getOriginalID(item);
    }
}
