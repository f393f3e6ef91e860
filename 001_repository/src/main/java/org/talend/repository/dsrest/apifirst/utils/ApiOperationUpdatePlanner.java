package org.talend.repository.dsrest.apifirst.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.apifirst.core.model.OperationKey;
import org.talend.repository.dsrest.apifirst.model.ApiOperationUpdatePlan;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;

public final class ApiOperationUpdatePlanner {

    //a virtual component for new API operation
    private static String NEW_COMPONENT = "<NEW>";

    //a virtual component for an API operation bound to no component
    private static String NONE_COMPONENT = "<NONE>";

    private ApiOperationUpdatePlanner() {
    }

    /*
        currentBindings - the current metadata component - operation bindings
        newBindings - a new metadata component - operation bindings
    */
    public static ApiOperationUpdatePlan buildUpdatePlan(List<OperationToComponentBind> currentBindings, List<OperationToComponentBind> newBindings) {

        //Names of the components currently bound to API operations
        List<String> oldComponents = currentBindings.stream().map(b -> b.getComponent()).filter(ApiOperationUpdatePlanner::isReal).collect(Collectors.toList());

        //A list of new API operation keys
        List<OperationKey> newOperations = new ArrayList<>();

        //A set of API operation--component bindings that can be retained
        List<OperationToComponentBind> updatedBindings = new ArrayList<>();

        // Real components that are still bound after the update. Any old component missing from
        // this set is removed.
        Set<String> updateComponentNames = new HashSet<>();

        // A "<NONE>" binding matches neither branch. Its operation gets no component, and its
        // former component is removed unless another binding keeps it.
        for (OperationToComponentBind newBind: newBindings) {
            String componentName = newBind.getComponent();

            if (isReal(componentName)) {
                //this API operation must be binded to component
                updatedBindings.add(newBind);

                //Put the component name to a set
                updateComponentNames.add(newBind.getComponent());
            }
            else if (NEW_COMPONENT.equals(componentName)) {
                //this API operation must be binded to a new, empty component
                newOperations.add(newBind.getOperationKey());
            }
        }

        // Example: current A, B, <NEW> and new A, <NEW>, <NONE> give removed [B]. A component
        // listed twice in current is listed twice here. The list is unmodifiable.
        List<String> removedComponents  = oldComponents.stream().filter(x -> !updateComponentNames.contains(x)).toList();

        return new ApiOperationUpdatePlan(removedComponents, newOperations, updatedBindings);
    }

    /**
     * Anything except the two markers counts as real, including null and the empty string.
     */
    public static boolean isReal(String componentName) {
        if (NEW_COMPONENT.equals(componentName))
            return false;
        if (NONE_COMPONENT.equals(componentName))
            return false;
        return true;
    }
}
