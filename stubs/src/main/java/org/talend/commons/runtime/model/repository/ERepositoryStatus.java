// Stand-in for the host's status of a repository item: its lock and deletion state.
package org.talend.commons.runtime.model.repository;

public enum ERepositoryStatus {
    DEFAULT,
    LOCK_BY_USER,
    LOCK_BY_OTHER,
    READ_ONLY,
    DELETED,
    NOT_UP_TO_DATE,
    NEW,
    EDITABLE;

    public boolean isPotentiallyEditable() {
        return this == DEFAULT || this == LOCK_BY_USER || this == NEW || this == EDITABLE;
    }

    public boolean isEditable() {
        return this == LOCK_BY_USER || this == NEW || this == EDITABLE;
    }
}
