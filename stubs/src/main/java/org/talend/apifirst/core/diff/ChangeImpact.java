// Stand-in for the host's impact of an API operation change on its existing clients.
package org.talend.apifirst.core.diff;

public enum ChangeImpact {
    BREAKING,
    NON_BREAKING,
    DOC_ONLY,
    NONE,
    UNKNOWN
}
