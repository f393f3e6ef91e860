// Stand-in for the host's build provider of standalone jobs: it builds the items of its repository type.
package org.talend.designer.core.build;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public class StandardJobStandaloneBuildProvider {

    protected ERepositoryObjectType getObjectType() {
        return ERepositoryObjectType.PROCESS;
    }

    /** True when this provider builds the item. */
    public boolean valid(Item item) {
        return item != null && getObjectType().equals(ERepositoryObjectType.getItemType(item));
    }
}
