// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.common.util.Enumerator;

public enum UserProjectAuthorizationType implements Enumerator {
    READ_WRITE(0, "ReadWrite"), //$NON-NLS-1$
    READ_ONLY(1, "ReadOnly"); //$NON-NLS-1$

    private final int value;

    private final String name;

    UserProjectAuthorizationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLiteral() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
