// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.Enumerator;

public enum UserProjectAuthorizationType implements Enumerator {
    READ_WRITE(0, "ReadWrite", "ReadWrite"),
    READ_ONLY(1, "ReadOnly", "ReadOnly");

    public static final UserProjectAuthorizationType READ_WRITE_LITERAL = READ_WRITE;

    public static final int READ_WRITE_VALUE = 0;

    public static final UserProjectAuthorizationType READ_ONLY_LITERAL = READ_ONLY;

    public static final int READ_ONLY_VALUE = 1;

    private final int value;

    private final String name;

    private final String literal;

    UserProjectAuthorizationType(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    public static UserProjectAuthorizationType get(String literal) {
        for (UserProjectAuthorizationType e : values()) {
            if (e.literal.equals(literal)) {
                return e;
            }
        }
        return null;
    }

    public static UserProjectAuthorizationType getByName(String name) {
        for (UserProjectAuthorizationType e : values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    public static UserProjectAuthorizationType get(int value) {
        for (UserProjectAuthorizationType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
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
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }
}
