// Stand-in for the host's text describing one security scheme: definition, runtime state, profile and usage.
package org.talend.designer.core.apifirst.security;

import org.talend.apifirst.core.security.OpenApiSecurityAnalyzer;
import org.talend.apifirst.core.security.OpenApiSecuritySchemeTypeLabelProvider;

import io.swagger.v3.oas.models.security.SecurityScheme;

public final class SecuritySchemeDetailsPresentation {

    private SecuritySchemeDetailsPresentation() {
    }

    public static String render(OpenApiSecurityAnalyzer.SchemeSummary scheme,
            ApiSecurityRuntimeReadinessAnalyzer.SchemeRuntimeReadiness readiness, boolean update, String profileBinding) {
        StringBuilder text = new StringBuilder();
        SecurityScheme definition = scheme.getDefinition();
        text.append("Scheme: ").append(scheme.getName()).append('\n'); //$NON-NLS-1$
        text.append("Type: ").append(OpenApiSecuritySchemeTypeLabelProvider.getLabel(definition)).append('\n'); //$NON-NLS-1$
        if (definition != null && definition.getName() != null) {
            text.append("Parameter: ").append(definition.getName()).append('\n'); //$NON-NLS-1$
        }
        if (definition != null && definition.getDescription() != null) {
            text.append("Description: ").append(definition.getDescription()).append('\n'); //$NON-NLS-1$
        }
        text.append("Runtime: ").append(readiness == null ? "—" : readiness.getLabel()).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("Profile: ").append(profileBinding == null ? "—" : profileBinding).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("Operations: ").append(scheme.getUsages().size()); //$NON-NLS-1$
        if (update) {
            text.append('\n').append("Change: ").append(scheme.isRemoved() ? "Removed" : scheme.isAdded() ? "Added" : "No change"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return text.toString();
    }
}
