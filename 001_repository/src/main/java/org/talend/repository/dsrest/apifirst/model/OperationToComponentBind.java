/*
 * Value object linking one API operation, by key and operation id, to a component name. The
 * planner compares lists of these from current and new metadata, where the component may be a real
 * name or a placeholder.
 */
package org.talend.repository.dsrest.apifirst.model;

import java.util.Objects;

import org.talend.apifirst.core.model.OperationKey;

public class OperationToComponentBind {

    private OperationKey operationKey;

    private String operationId;

    private String component;

    public OperationToComponentBind(OperationKey operationKey, String operationId, String component) {
        this.operationKey = operationKey;
        this.operationId = operationId;
        this.component = component;
    }

    public OperationKey getOperationKey() {
        return operationKey;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getComponent() {
        return component;
    }

    /**
     * Equal only when all three fields match through Objects.equals, so a null field matches only
     * null; the exact-class check makes subclass instances unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OperationToComponentBind that = (OperationToComponentBind) o;
        if (!Objects.equals(operationKey, that.operationKey)) {
            return false;
        }
        if (!Objects.equals(operationId, that.operationId)) {
            return false;
        }
        if (!Objects.equals(component, that.component)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same three fields that equals compares, so equal binds land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(operationKey, operationId, component);
    }
}
