// Stand-in for the host's description of one field that a repository provider adds to the logon dialog.
package org.talend.core.repository.model;

public class DynamicFieldBean {

    private final String id;

    private final String name;

    public DynamicFieldBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
