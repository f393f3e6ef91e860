// Stand-in for the host's Talend types of columns and context variables.
package org.talend.core.model.metadata.types;

public final class JavaTypesManager {

    public static final JavaType STRING = new JavaType("id_String", "String", String.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType INTEGER = new JavaType("id_Integer", "int | Integer", Integer.class); //$NON-NLS-1$ //$NON-NLS-2$

    /** A context variable that names a resource item, as "id|version". */
    public static final JavaType RESOURCE = new JavaType("id_Resource", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$

    private JavaTypesManager() {
    }

    public static final JavaType BOOLEAN = new JavaType("id_Boolean", "boolean | Boolean", Boolean.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType LONG = new JavaType("id_Long", "long | Long", Long.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType DOUBLE = new JavaType("id_Double", "double | Double", Double.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType FLOAT = new JavaType("id_Float", "float | Float", Float.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType BIGDECIMAL = new JavaType("id_BigDecimal", "BigDecimal", java.math.BigDecimal.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType DATE = new JavaType("id_Date", "Date", java.util.Date.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType OBJECT = new JavaType("id_Object", "Object", Object.class); //$NON-NLS-1$ //$NON-NLS-2$

    private static final JavaType[] TYPES = { STRING, INTEGER, BOOLEAN, LONG, DOUBLE, FLOAT, BIGDECIMAL, DATE, OBJECT, RESOURCE };

    /** The type of that id (e.g. id_String); Object for an unknown id. */
    public static JavaType getJavaTypeFromId(String id) {
        for (JavaType type : TYPES) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return OBJECT;
    }

    /** The type whose nullable class has that simple name (e.g. Integer), or null. */
    public static JavaType getJavaTypeFromName(String name) {
        for (JavaType type : TYPES) {
            if (type.getNullableClass() != null && type.getNullableClass().getSimpleName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
