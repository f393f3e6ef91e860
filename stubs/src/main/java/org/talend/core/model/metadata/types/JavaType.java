// Stand-in for the host's Talend types of columns and context variables.
package org.talend.core.model.metadata.types;

public class JavaType {

    private final String id;

    private final String label;

    public JavaType(String id, String label) {
        this(id, label, null);
    }

    private Class<?> nullableClass;

    public JavaType(String id, String label, Class<?> nullableClass) {
        this.id = id;
        this.label = label;
        this.nullableClass = nullableClass;
    }

    /** The class that holds a value of the type, null included (e.g. Integer for int). */
    public Class<?> getNullableClass() {
        return nullableClass;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
