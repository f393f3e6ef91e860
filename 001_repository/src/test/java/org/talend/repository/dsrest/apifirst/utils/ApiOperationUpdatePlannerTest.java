/*
 * Checks how ApiOperationUpdatePlanner.buildUpdatePlan compares the operation bindings before and
 * after a contract update. It sorts them into components to drop, operations that need a new
 * component, and bindings that carry over. Each test builds both lists with the bind helper and
 * asserts on the returned plan.
 */
package org.talend.repository.dsrest.apifirst.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.repository.dsrest.apifirst.model.ApiOperationUpdatePlan;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;

class ApiOperationUpdatePlannerTest {

    /**
     * The second argument is method followed by path, so GET and /pets give GET/pets. Bindings are
     * compared with equals, which relies on both sides building this value the same way.
     */
    private static OperationToComponentBind bind(String path, String method, String component) {
        return new OperationToComponentBind(new OperationKey(path, method), method + path, component);
    }

    @Test
    void planKeepsRemovesAndCreatesComponents() {
        // The /pets/{id} binding carries the marker <NEW> instead of a component name and is
        // absent from the updated list. The expected plan lists it neither as a removed component
        // nor as a new operation.
        List<OperationToComponentBind> current = List.of(bind("/pets", "GET", "tAPIOperation_1"),
                bind("/pets", "POST", "tAPIOperation_2"), bind("/pets/{id}", "GET", "<NEW>"));
        // POST /pets now maps to <NONE>, so its former component tAPIOperation_2 is the only
        // expected removal. GET /owners maps to <NEW> and is the only expected new operation. Only
        // the unchanged GET /pets binding stays.
        List<OperationToComponentBind> updated = List.of(bind("/pets", "GET", "tAPIOperation_1"),
                bind("/owners", "GET", "<NEW>"), bind("/pets", "POST", "<NONE>"));

        ApiOperationUpdatePlan plan = ApiOperationUpdatePlanner.buildUpdatePlan(current, updated);

        assertEquals(List.of("tAPIOperation_2"), plan.getRemovedComponents());
        assertEquals(List.of(new OperationKey("/owners", "GET")), plan.getNewOperations());
        assertEquals(List.of(bind("/pets", "GET", "tAPIOperation_1")), plan.getUpdatedBindings());
    }

    @Test
    void componentBoundToAnotherOperationIsKept() {
        // A component that moves to a different operation key is not removed: tAPIOperation_1
        // leaves /a but reappears under /b, and the plan keeps one binding.
        ApiOperationUpdatePlan plan = ApiOperationUpdatePlanner.buildUpdatePlan(
                List.of(bind("/a", "GET", "tAPIOperation_1")), List.of(bind("/b", "GET", "tAPIOperation_1")));

        assertTrue(plan.getRemovedComponents().isEmpty());
        assertEquals(1, plan.getUpdatedBindings().size());
    }
}
