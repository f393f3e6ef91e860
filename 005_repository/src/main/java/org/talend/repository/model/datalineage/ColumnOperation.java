/*
 * Enumerates the three ways a component can use a column. Each constant carries an integer value,
 * a constant name and a display literal. A constant can be looked up by literal, by name or by
 * value through linear scans of VALUES, and toString gives the literal.
 */
package org.talend.repository.model.datalineage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * What a component does with a column.
 * 
 * @model
 */
public enum ColumnOperation implements Enumerator {

    READ(0, "READ", "Read"), //$NON-NLS-1$ //$NON-NLS-2$
    WRITE(1, "WRITE", "Write"), //$NON-NLS-1$ //$NON-NLS-2$
    SET(2, "SET", "Set"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Holds the constants in declaration order and cannot be modified; both get methods scan it.
     */
    public static final List<ColumnOperation> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final int value;

    private final String name;

    private final String literal;

    private ColumnOperation(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Returns the operation with the given literal or name, or null.
     */
    public static ColumnOperation get(String literal) {
        for (ColumnOperation result : VALUES) {
            // Matches either form, so get("Read") and get("READ") both return READ; a null or
            // unknown string matches nothing and yields null.
            if (result.toString().equals(literal) || result.getName().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static ColumnOperation get(int value) {
        for (ColumnOperation result : VALUES) {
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
