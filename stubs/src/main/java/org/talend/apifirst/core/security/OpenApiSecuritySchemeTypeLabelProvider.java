// Stand-in for the host's display label of an OpenAPI security scheme type.
package org.talend.apifirst.core.security;

import io.swagger.v3.oas.models.security.SecurityScheme;

public final class OpenApiSecuritySchemeTypeLabelProvider {

    private OpenApiSecuritySchemeTypeLabelProvider() {
    }

    public static String getLabel(SecurityScheme scheme) {
        if (scheme == null || scheme.getType() == null) {
            return "Unresolved"; //$NON-NLS-1$
        }
        switch (scheme.getType()) {
        case HTTP:
            if ("basic".equalsIgnoreCase(scheme.getScheme())) { //$NON-NLS-1$
                return "HTTP Basic"; //$NON-NLS-1$
            }
            return "bearer".equalsIgnoreCase(scheme.getScheme()) ? "HTTP Bearer (JWT)" : "HTTP " + scheme.getScheme(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        case APIKEY:
            return "API Key (" + scheme.getIn() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        case OAUTH2:
            return "OAuth 2"; //$NON-NLS-1$
        case OPENIDCONNECT:
            return "OpenID Connect"; //$NON-NLS-1$
        default:
            return scheme.getType().toString();
        }
    }
}
