/*
 * Holds the data of one creatable entry: a category, a display group, display details, required
 * feature names, the id of the action handler that performs the creation, and a recommendation
 * score. Each instance gets a random UUID id when it is constructed, and setId can replace it. The
 * required-feature collection is never null after construction, because a null argument is swapped
 * for an empty list and no setter exists for it.
 */
package org.talend.repository.ui.creating;

import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;

public abstract class AbsCreatingItem implements ICreatingItem {

    /**
     * A random UUID per instance, so two items built from identical arguments still have distinct
     * ids unless setId overrides one.
     */
    private String id;

    /**
     * DI / DQ category.
     */
    private CreatingItemCategory category;

    /**
     * Job / Route / Service group.
     */
    private CreatingItemDisplayGroup group;

    private CreatingItemDisplayBean displayBean;

    private Collection<String> requiredFeatures;

    /**
     * Key that CreatingItemProviderManager.getActionHandlerById resolves to the handler that
     * performs this item's creation.
     */
    private String actionHandlerId;

    private double recommendationScore;

    public AbsCreatingItem(CreatingItemCategory category, CreatingItemDisplayGroup group,
            CreatingItemDisplayBean displayBean, Collection<String> requiredFeatures, String actionHandlerId,
            double recommendationScore) {
        this.id = UUID.randomUUID().toString();
        this.category = category;
        this.group = group;
        this.displayBean = displayBean;
        this.requiredFeatures = requiredFeatures;
        this.actionHandlerId = actionHandlerId;
        this.recommendationScore = recommendationScore;

        // Lets callers pass null for "no required features" while getRequiredFeatures still
        // returns a usable collection.
        if (this.requiredFeatures == null) {
            this.requiredFeatures = new LinkedList<>();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public CreatingItemCategory getCategory() {
        return category;
    }

    public void setCategory(CreatingItemCategory category) {
        this.category = category;
    }

    @Override
    public CreatingItemDisplayGroup getGroup() {
        return group;
    }

    public void setGroup(CreatingItemDisplayGroup group) {
        this.group = group;
    }

    @Override
    public CreatingItemDisplayBean getDisplayBean() {
        return displayBean;
    }

    public void setDisplayBean(CreatingItemDisplayBean displayBean) {
        this.displayBean = displayBean;
    }

    @Override
    public Collection<String> getRequiredFeatures() {
        // Returns the stored collection itself, so a caller that modifies it also changes this
        // item, and so does the code that supplied it.
        return requiredFeatures;
    }

    @Override
    public String getActionHandlerId() {
        return actionHandlerId;
    }

    public void setActionHandlerId(String actionHandlerId) {
        this.actionHandlerId = actionHandlerId;
    }

    @Override
    public double getRecommendationScore() {
        return recommendationScore;
    }

    public void setRecommendationScore(double recommendationScore) {
        this.recommendationScore = recommendationScore;
    }

}
