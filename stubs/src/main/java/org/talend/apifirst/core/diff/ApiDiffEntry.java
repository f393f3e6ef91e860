// Stand-in for the host's difference of one API operation between two contracts.
package org.talend.apifirst.core.diff;

import java.util.List;

import org.talend.apifirst.core.model.OperationKey;

public class ApiDiffEntry {

    private final OperationKey operationKey;

    private final DiffStatus status;

    private final ChangeImpact impact;

    private final List<String> reasons;

    public ApiDiffEntry(OperationKey operationKey, DiffStatus status, ChangeImpact impact, List<String> reasons) {
        this.operationKey = operationKey;
        this.status = status;
        this.impact = impact;
        this.reasons = reasons == null ? List.of() : List.copyOf(reasons);
    }

    public OperationKey getOperationKey() {
        return operationKey;
    }

    public DiffStatus getStatus() {
        return status;
    }

    public ChangeImpact getImpact() {
        return impact;
    }

    public List<String> getReasons() {
        return reasons;
    }
}
