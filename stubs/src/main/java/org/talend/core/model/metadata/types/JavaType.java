// Stand-in for the host's Talend types of columns and context variables.
package org.talend.core.model.metadata.types;

public class JavaType {

    private final String id;

    private final String label;

    public JavaType(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
