package org.talend.repository.ui.creating;

/**
 * Handlers are registered by getId; among duplicates, only the first is kept.
 */
public interface ICreatingItemActionHandler {

    /**
     * Don't overrides.
     * 
     * @return {@code this.getClass().getName()}
     */
    default String getId() {
        return this.getClass().getName();
    }

    /**
     * Handle the action.
     */
    void handleAction();

}
