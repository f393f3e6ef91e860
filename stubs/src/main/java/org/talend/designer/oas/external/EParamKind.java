// Stand-in for the host's kind of an API operation parameter (where the value comes from in the request).
package org.talend.designer.oas.external;

public enum EParamKind {
    EMPTY(""), //$NON-NLS-1$
    PATH("path"), //$NON-NLS-1$
    QUERY("query"), //$NON-NLS-1$
    HEADER("header"), //$NON-NLS-1$
    COOKIE("cookie"), //$NON-NLS-1$
    FORM("form"); //$NON-NLS-1$

    private final String label;

    EParamKind(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static EParamKind fromIn(String in) {
        for (EParamKind kind : values()) {
            if (kind != EMPTY && kind.label.equalsIgnoreCase(in)) {
                return kind;
            }
        }
        return EMPTY;
    }
}
