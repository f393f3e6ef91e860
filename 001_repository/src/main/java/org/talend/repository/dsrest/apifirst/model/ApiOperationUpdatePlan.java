/*
 * Carries the outcome of ApiOperationUpdatePlanner.buildUpdatePlan: component names no longer
 * bound, operation keys that need a new component, and bindings kept against real components.
 */
package org.talend.repository.dsrest.apifirst.model;

import java.util.List;

import org.talend.apifirst.core.model.OperationKey;

public class ApiOperationUpdatePlan {

    private List<String> removedComponents;
    
    private List<OperationKey> newOperations;

    public List<OperationToComponentBind> updatedBindings;

    /**
     * The lists are kept as passed, so later changes by the caller show through the getters.
     */
    public ApiOperationUpdatePlan(List<String> removedComponents, List<OperationKey> newOperations, List<OperationToComponentBind> updatedBindings) {
        this.removedComponents = removedComponents;
        this.newOperations = newOperations;
        this.updatedBindings = updatedBindings;
    }

    public List<String> getRemovedComponents() {
        return removedComponents;
    }

    public List<OperationKey> getNewOperations() {
        return newOperations;
    }

    public List<OperationToComponentBind> getUpdatedBindings() {
        return updatedBindings;
    }
}
