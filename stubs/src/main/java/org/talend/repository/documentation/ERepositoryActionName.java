// Stand-in for the host's names of repository actions, sent with repository change events.
package org.talend.repository.documentation;

public enum ERepositoryActionName {
    CREATE("create"), //$NON-NLS-1$
    SAVE("save"), //$NON-NLS-1$
    DELETE("delete"), //$NON-NLS-1$
    MOVE("move"), //$NON-NLS-1$
    RENAME("rename"); //$NON-NLS-1$

    private final String name;

    ERepositoryActionName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
