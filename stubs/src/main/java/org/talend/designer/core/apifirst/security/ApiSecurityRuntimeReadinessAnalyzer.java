// Stand-in for the host's check of what the job's runtime can enforce: an operation that requires security is ready
// when every scheme of one of its requirements is bound to an existing profile, and unsupported when its schemes are
// of kinds the runtime does not check (OAuth 2, cookie API keys, other HTTP schemes).
package org.talend.designer.core.apifirst.security;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.apifirst.core.security.OpenApiSecurityAnalyzer;

import io.swagger.v3.oas.models.security.SecurityScheme;

public class ApiSecurityRuntimeReadinessAnalyzer {

    public enum OperationRuntimeReadiness {
        READY,
        CONFIGURATION_REQUIRED,
        UNSUPPORTED
    }

    /** The runtime state of one scheme: supported or not, and the profile it is bound to. */
    public static final class SchemeRuntimeReadiness {

        private final boolean supported;

        private final String boundProfile;

        SchemeRuntimeReadiness(boolean supported, String boundProfile) {
            this.supported = supported;
            this.boundProfile = boundProfile;
        }

        public boolean isSupported() {
            return supported;
        }

        public String getBoundProfile() {
            return boundProfile;
        }

        public String getLabel() {
            return !supported ? "Unsupported" : boundProfile == null ? "Configuration required" : "Ready"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    public static final class RuntimeReadinessAnalysis {

        private final Map<OperationRuntimeReadiness, Integer> counts = new EnumMap<>(OperationRuntimeReadiness.class);

        private final Map<String, SchemeRuntimeReadiness> schemes = new LinkedHashMap<>();

        public int getOperationCount(OperationRuntimeReadiness readiness) {
            return counts.getOrDefault(readiness, 0);
        }

        public SchemeRuntimeReadiness getScheme(String name) {
            return schemes.get(name);
        }
    }

    public RuntimeReadinessAnalysis analyze(OpenApiSecurityAnalyzer.SecurityAnalysis analysis,
            List<RuntimeSecurityProfile> profiles, Map<String, String> bindings) {
        RuntimeReadinessAnalysis result = new RuntimeReadinessAnalysis();
        Set<String> profileNames = profiles.stream().map(RuntimeSecurityProfile::getName).collect(Collectors.toSet());
        for (OpenApiSecurityAnalyzer.SchemeSummary scheme : analysis.getSchemes()) {
            String bound = bindings.get(scheme.getName());
            result.schemes.put(scheme.getName(),
                    new SchemeRuntimeReadiness(isSupported(scheme.getDefinition()), profileNames.contains(bound) ? bound : null));
        }
        analysis.getSchemes().stream().flatMap(s -> s.getUsages().stream()).map(OpenApiSecurityAnalyzer.SchemeUsage::getKey)
                .distinct().map(analysis::getLoadedOperation).filter(o -> o != null)
                .map(OpenApiSecurityAnalyzer.OperationSecurity::getEffectiveSecurity)
                .filter(s -> s.getAlternatives().stream().noneMatch(OpenApiSecurityAnalyzer.SecurityAlternative::isPublic))
                .forEach(security -> {
                    OperationRuntimeReadiness readiness;
                    if (isRuntimeUnsupported(security)) {
                        readiness = OperationRuntimeReadiness.UNSUPPORTED;
                    } else if (security.getAlternatives().stream().anyMatch(a -> a.getSchemes().stream()
                            .allMatch(s -> result.getScheme(s.getName()) != null
                                    && result.getScheme(s.getName()).getBoundProfile() != null))) {
                        readiness = OperationRuntimeReadiness.READY;
                    } else {
                        readiness = OperationRuntimeReadiness.CONFIGURATION_REQUIRED;
                    }
                    result.counts.merge(readiness, 1, Integer::sum);
                });
        return result;
    }

    /** True when no requirement of the security can be checked by the runtime. */
    public static boolean isRuntimeUnsupported(OpenApiSecurityAnalyzer.EffectiveSecurity security) {
        if (security == null || security.getAlternatives().isEmpty()) {
            return false;
        }
        return security.getAlternatives().stream().noneMatch(a -> a.isPublic()
                || a.getSchemes().stream().allMatch(s -> isSupported(s.getDefinition())));
    }

    static boolean isSupported(SecurityScheme scheme) {
        if (scheme == null || scheme.getType() == null) {
            return false;
        }
        switch (scheme.getType()) {
        case HTTP:
            return "basic".equalsIgnoreCase(scheme.getScheme()) || "bearer".equalsIgnoreCase(scheme.getScheme()); //$NON-NLS-1$ //$NON-NLS-2$
        case OPENIDCONNECT:
            return true;
        case APIKEY:
            return scheme.getIn() != SecurityScheme.In.COOKIE;
        default:
            return false;
        }
    }
}
