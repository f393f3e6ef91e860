// Stand-in for the host's rows of the security schemes table: name, type, operations, runtime state, profile and,
// on an update, the change.
package org.talend.designer.core.apifirst.security;

import java.util.ArrayList;
import java.util.List;

import org.talend.apifirst.core.security.OpenApiSecurityAnalyzer;
import org.talend.apifirst.core.security.OpenApiSecuritySchemeTypeLabelProvider;

public final class SecuritySchemeTablePresentation {

    private SecuritySchemeTablePresentation() {
    }

    public static List<String> columnTitles(boolean update) {
        List<String> titles = new ArrayList<>(List.of("Scheme", "Type", "Operations", "Runtime", "Profile")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        if (update) {
            titles.add("Change"); //$NON-NLS-1$
        }
        return titles;
    }

    public static Row present(OpenApiSecurityAnalyzer.SchemeSummary scheme,
            ApiSecurityRuntimeReadinessAnalyzer.SchemeRuntimeReadiness readiness, boolean update) {
        String change = scheme.isRemoved() ? "Removed" : scheme.isAdded() ? "Added" : "No change"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return new Row(List.of(scheme.getName(), OpenApiSecuritySchemeTypeLabelProvider.getLabel(scheme.getDefinition()),
                String.valueOf(scheme.getUsages().size()), readiness == null ? "—" : readiness.getLabel(), //$NON-NLS-1$
                readiness == null || readiness.getBoundProfile() == null ? "—" : readiness.getBoundProfile(), change)); //$NON-NLS-1$
    }

    public static final class Row {

        private final List<String> values;

        Row(List<String> values) {
            this.values = values;
        }

        public List<String> values(boolean update) {
            return update ? values : values.subList(0, 5);
        }
    }
}
