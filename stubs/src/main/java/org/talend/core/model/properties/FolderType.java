// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Folder kinds, each holding an int value, a name and a literal; the three static lookups scan all
 * constants by one of these and give null when none matches, e.g. get(2) gives FOLDER.
 */
public enum FolderType implements Enumerator {
    SYSTEM_FOLDER(0, "SystemFolder", "SystemFolder"),
    STABLE_SYSTEM_FOLDER(1, "StableSystemFolder", "StableSystemFolder"),
    FOLDER(2, "Folder", "Folder");

    public static final FolderType SYSTEM_FOLDER_LITERAL = SYSTEM_FOLDER;

    public static final int SYSTEM_FOLDER_VALUE = 0;

    public static final FolderType STABLE_SYSTEM_FOLDER_LITERAL = STABLE_SYSTEM_FOLDER;

    public static final int STABLE_SYSTEM_FOLDER_VALUE = 1;

    public static final FolderType FOLDER_LITERAL = FOLDER;

    public static final int FOLDER_VALUE = 2;

    private final int value;

    private final String name;

    private final String literal;

    FolderType(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    public static FolderType get(String literal) {
        for (FolderType e : values()) {
            if (e.literal.equals(literal)) {
                return e;
            }
        }
        return null;
    }

    public static FolderType getByName(String name) {
        for (FolderType e : values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    public static FolderType get(int value) {
        for (FolderType e : values()) {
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
