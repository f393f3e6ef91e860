/*
 * Base holder for the outcome of a merge operation: one OperationResult value plus an optional
 * exception, both set through setters.
 */
package org.talend.repository.gitmerge.services;

import org.talend.repository.gitmerge.exceptions.MergeException;

public abstract class AbstractMergeResult {
    
    public enum OperationResult {
        CONFLICT_RESOLVED_AND_COMMITTED,
        CANCELLED_WITH_RESET,
        EXCEPTION_OCCURS,
        /**
         * Do reset after the operation user done for resolving the conflicts.
         */
        USER_RESET,
        OBTAIN_WORKBENCH_WINDOW_FAILED
    }
    
    private Throwable exception;

    private OperationResult operationResult;

    public Throwable getException() {
        return this.exception;
    }

    public void setException(Throwable exception) {
        Throwable ne = exception;
        // Any throwable that is not already a MergeException, null included, is wrapped. As a
        // result, getException returns either null, before any set, or a MergeException.
        if (!(exception instanceof MergeException)) {
            ne = new MergeException(exception);
        }
        this.exception = ne;
    }

    public OperationResult getOperationResult() {
        return this.operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

}
