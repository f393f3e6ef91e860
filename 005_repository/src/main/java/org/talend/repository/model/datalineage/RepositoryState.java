/*
 * Enumerates whether a setting is built into the job or taken from the repository. Each constant
 * carries an integer value, a constant name and a display literal. A constant can be looked up by
 * literal, by name or by value through linear scans of VALUES, and toString gives the literal.
 */
package org.talend.repository.model.datalineage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether a setting is built in the job or comes from the repository.
 * 
 * @model
 */
public enum RepositoryState implements Enumerator {

    BUILT_IN(0, "BUILT_IN", "Built-In"), //$NON-NLS-1$ //$NON-NLS-2$
    REPOSITORY(1, "REPOSITORY", "Repository"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Holds both constants in declaration order and cannot be modified; both get methods scan it.
     */
    public static final List<RepositoryState> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final int value;

    private final String name;

    private final String literal;

    private RepositoryState(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Returns the state with the given literal or name, or null.
     */
    public static RepositoryState get(String literal) {
        for (RepositoryState result : VALUES) {
            // Matches either form, so get("Built-In") and get("BUILT_IN") both return BUILT_IN;
            // null or any other string yields null.
            if (result.toString().equals(literal) || result.getName().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static RepositoryState get(int value) {
        for (RepositoryState result : VALUES) {
            if (result.getValue() == value) {
                return result;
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
