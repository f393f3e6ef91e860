/*
 * Read-only view of a creation entry. getActionHandlerId links it to an ICreatingItemActionHandler
 * by that handler's getId value.
 */
package org.talend.repository.ui.creating;

import java.util.Collection;

public interface ICreatingItem {

    String getId();

    /**
     * Creation category.
     */
    CreatingItemCategory getCategory();

    CreatingItemDisplayGroup getGroup();
    
    double getRecommendationScore();

    CreatingItemDisplayBean getDisplayBean();

    Collection<String> getRequiredFeatures();

    /**
     * Id of the {@link ICreatingItemActionHandler}.
     */
    String getActionHandlerId();

}
