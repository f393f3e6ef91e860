// Stand-in for the host's description of one choice that a repository provider adds to the logon dialog.
package org.talend.core.repository.model;

public class DynamicChoiceBean {

    private final String id;

    private final String name;

    public DynamicChoiceBean(String id, String name) {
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
