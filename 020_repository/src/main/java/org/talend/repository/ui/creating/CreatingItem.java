/*
 * Concrete creation item that only forwards to AbsCreatingItem. The shorter constructor fixes the
 * recommendation score at 0.
 */
package org.talend.repository.ui.creating;

import java.util.Collection;

public class CreatingItem extends AbsCreatingItem {

    /**
     * Passes every value unchanged, including a null requiredFeatures, which the base replaces
     * with an empty list.
     */
    public CreatingItem(CreatingItemCategory category, CreatingItemDisplayGroup group,
            CreatingItemDisplayBean displayBean, Collection<String> requiredFeatures, String actionHandlerId,
            double recommendationScore) {
        super(category, group, displayBean, requiredFeatures, actionHandlerId, recommendationScore);
    }

    public CreatingItem(CreatingItemCategory category, CreatingItemDisplayGroup group,
            CreatingItemDisplayBean displayBean, Collection<String> requiredFeatures, String actionHandlerId) {
        // the 6th parameter is recommendation score, set it to default value 0
        super(category, group, displayBean, requiredFeatures, actionHandlerId, 0);
    }

}
