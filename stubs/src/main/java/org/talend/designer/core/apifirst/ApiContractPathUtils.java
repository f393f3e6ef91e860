// Stand-in for the host's paths of API contract files inside a job folder.
package org.talend.designer.core.apifirst;

public final class ApiContractPathUtils {

    public static final String OPENAPI_FOLDER = ".openapi"; //$NON-NLS-1$

    private ApiContractPathUtils() {
    }

    /** ".openapi/<name><extension>", relative to the job root. */
    public static String buildDefinitionPath(String name, String extension) {
        return OPENAPI_FOLDER + "/" + name + extension; //$NON-NLS-1$
    }
}
