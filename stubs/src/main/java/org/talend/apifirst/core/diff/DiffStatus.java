// Stand-in for the host's state of an API operation between two contracts.
package org.talend.apifirst.core.diff;

public enum DiffStatus {
    NEW,
    SAME,
    UPDATED,
    REMOVED
}
