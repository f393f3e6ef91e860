// Stand-in for the host's Talend types of columns and context variables.
package org.talend.core.model.metadata.types;

public final class JavaTypesManager {

    public static final JavaType STRING = new JavaType("id_String", "String"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JavaType INTEGER = new JavaType("id_Integer", "int | Integer"); //$NON-NLS-1$ //$NON-NLS-2$

    /** A context variable that names a resource item, as "id|version". */
    public static final JavaType RESOURCE = new JavaType("id_Resource", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$

    private JavaTypesManager() {
    }
}
