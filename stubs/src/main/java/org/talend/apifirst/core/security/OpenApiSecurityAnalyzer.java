// Stand-in for the host's OpenAPI security analysis: the effective security of each operation (its own or the
// global requirements), the schemes and where they are used, the counts by kind and, when a contract replaces
// another, what changed.
package org.talend.apifirst.core.security;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.utils.OpenApiUtils;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

public class OpenApiSecurityAnalyzer {

    public enum SecurityCategory {
        NONE("No security"), //$NON-NLS-1$
        PUBLIC("Public"), //$NON-NLS-1$
        BASIC_AUTH("Basic Auth"), //$NON-NLS-1$
        JWT_OIDC("JWT/OIDC"), //$NON-NLS-1$
        API_KEY("API Key"), //$NON-NLS-1$
        OAUTH2("OAuth 2"), //$NON-NLS-1$
        OTHER("Other"), //$NON-NLS-1$
        INVALID("Invalid"); //$NON-NLS-1$

        private final String label;

        SecurityCategory(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum SecuritySource {
        GLOBAL("Global"), //$NON-NLS-1$
        OPERATION("Operation"), //$NON-NLS-1$
        NONE("None"); //$NON-NLS-1$

        private final String label;

        SecuritySource(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum OperationSecurityChange {
        INITIAL,
        NO_CHANGE,
        NEW_OPERATION,
        REMOVED_OPERATION,
        NEWLY_PROTECTED,
        BECAME_PUBLIC,
        SCOPE_CHANGED,
        SCHEME_CHANGED
    }

    /** A scheme named by a requirement, with its definition (null when the contract does not define it). */
    public static final class SchemeReference {

        private final String name;

        private final SecurityScheme definition;

        private final List<String> scopes;

        SchemeReference(String name, SecurityScheme definition, List<String> scopes) {
            this.name = name;
            this.definition = definition;
            this.scopes = scopes == null ? List.of() : List.copyOf(scopes);
        }

        public String getName() {
            return name;
        }

        public SecurityScheme getDefinition() {
            return definition;
        }

        public List<String> getScopes() {
            return scopes;
        }
    }

    /** One security requirement: all its schemes are needed together; none means public. */
    public static final class SecurityAlternative {

        private final List<SchemeReference> schemes;

        SecurityAlternative(List<SchemeReference> schemes) {
            this.schemes = List.copyOf(schemes);
        }

        public List<SchemeReference> getSchemes() {
            return schemes;
        }

        public boolean isPublic() {
            return schemes.isEmpty();
        }
    }

    public static final class EffectiveSecurity {

        private final SecuritySource source;

        private final List<SecurityAlternative> alternatives;

        EffectiveSecurity(SecuritySource source, List<SecurityAlternative> alternatives) {
            this.source = source;
            this.alternatives = List.copyOf(alternatives);
        }

        public SecuritySource getSource() {
            return source;
        }

        public List<SecurityAlternative> getAlternatives() {
            return alternatives;
        }

        public Set<String> getSchemeNames() {
            Set<String> names = new LinkedHashSet<>();
            alternatives.forEach(a -> a.getSchemes().forEach(s -> names.add(s.getName())));
            return names;
        }

        public boolean hasMultipleRequirements() {
            return alternatives.stream().filter(a -> !a.isPublic()).count() > 1;
        }

        boolean isPublicAllowed() {
            return alternatives.stream().anyMatch(SecurityAlternative::isPublic);
        }

        boolean isUnresolved() {
            return alternatives.stream().anyMatch(a -> a.getSchemes().stream().anyMatch(s -> s.getDefinition() == null));
        }

        public SecurityCategory getCategory() {
            if (source == SecuritySource.NONE) {
                return SecurityCategory.NONE;
            }
            if (isUnresolved()) {
                return SecurityCategory.INVALID;
            }
            for (SecurityAlternative alternative : alternatives) {
                for (SchemeReference scheme : alternative.getSchemes()) {
                    return categoryOf(scheme.getDefinition());
                }
            }
            return SecurityCategory.PUBLIC;
        }

        public String getDisplayText() {
            if (source == SecuritySource.NONE) {
                return SecurityCategory.NONE.getLabel();
            }
            List<String> parts = new ArrayList<>();
            for (SecurityAlternative alternative : alternatives) {
                parts.add(alternative.isPublic() ? SecurityCategory.PUBLIC.getLabel()
                        : String.join(" + ", alternative.getSchemes().stream().map(SchemeReference::getName).toList())); //$NON-NLS-1$
            }
            return parts.isEmpty() ? SecurityCategory.PUBLIC.getLabel() : String.join(" or ", parts); //$NON-NLS-1$
        }

        boolean requiresSecurity() {
            return source != SecuritySource.NONE && !isPublicAllowed() && !alternatives.isEmpty() && !isUnresolved();
        }
    }

    public static final class OperationSecurity {

        private final OperationKey key;

        private final EffectiveSecurity effectiveSecurity;

        OperationSecurity(OperationKey key, EffectiveSecurity effectiveSecurity) {
            this.key = key;
            this.effectiveSecurity = effectiveSecurity;
        }

        public OperationKey getKey() {
            return key;
        }

        public EffectiveSecurity getEffectiveSecurity() {
            return effectiveSecurity;
        }
    }

    public static final class SchemeUsage {

        private final OperationKey key;

        private final SecuritySource source;

        private final List<String> scopes;

        private final OperationSecurityChange change;

        SchemeUsage(OperationKey key, SecuritySource source, List<String> scopes, OperationSecurityChange change) {
            this.key = key;
            this.source = source;
            this.scopes = scopes;
            this.change = change;
        }

        public OperationKey getKey() {
            return key;
        }

        public SecuritySource getSource() {
            return source;
        }

        public List<String> getScopes() {
            return scopes;
        }

        public OperationSecurityChange getChange() {
            return change;
        }
    }

    public static final class SchemeSummary {

        private final String name;

        private final SecurityScheme definition;

        private final boolean removed;

        private final boolean added;

        private final List<SchemeUsage> usages = new ArrayList<>();

        SchemeSummary(String name, SecurityScheme definition, boolean removed, boolean added) {
            this.name = name;
            this.definition = definition;
            this.removed = removed;
            this.added = added;
        }

        public String getName() {
            return name;
        }

        public SecurityScheme getDefinition() {
            return definition;
        }

        public boolean isRemoved() {
            return removed;
        }

        public boolean isAdded() {
            return added;
        }

        public List<SchemeUsage> getUsages() {
            return usages;
        }
    }

    public static final class SecurityAnalysis {

        private final boolean update;

        private final Map<OperationKey, OperationSecurity> current = new LinkedHashMap<>();

        private final Map<OperationKey, OperationSecurity> loaded = new LinkedHashMap<>();

        private final Map<OperationKey, OperationSecurityChange> changes = new LinkedHashMap<>();

        private final List<SchemeSummary> schemes = new ArrayList<>();

        private EffectiveSecurity globalSecurity;

        private boolean globalSecurityChanged;

        SecurityAnalysis(boolean update) {
            this.update = update;
        }

        public boolean isUpdate() {
            return update;
        }

        public List<SchemeSummary> getSchemes() {
            return schemes;
        }

        public OperationSecurity getLoadedOperation(OperationKey key) {
            return loaded.get(key);
        }

        public OperationSecurity getCurrentOperation(OperationKey key) {
            return current.get(key);
        }

        public OperationSecurityChange getOperationChange(OperationKey key) {
            return update ? changes.getOrDefault(key, OperationSecurityChange.NO_CHANGE) : OperationSecurityChange.INITIAL;
        }

        public int getTotalOperations() {
            return loaded.size();
        }

        private int count(java.util.function.Predicate<EffectiveSecurity> predicate) {
            return (int) loaded.values().stream().map(OperationSecurity::getEffectiveSecurity).filter(predicate).count();
        }

        public int getSecurityRequiredOperations() {
            return count(EffectiveSecurity::requiresSecurity);
        }

        public int getExplicitlyPublicOperations() {
            return count(s -> s.getSource() != SecuritySource.NONE && s.getAlternatives().isEmpty());
        }

        public int getOptionalAuthenticationOperations() {
            return count(s -> s.isPublicAllowed() && s.alternatives.stream().anyMatch(a -> !a.isPublic()));
        }

        public int getOperationsWithNoSecurity() {
            return count(s -> s.getSource() == SecuritySource.NONE);
        }

        public int getInvalidOrUnresolvedOperations() {
            return count(EffectiveSecurity::isUnresolved);
        }

        public int getBecameProtected() {
            return (int) changes.values().stream().filter(c -> c == OperationSecurityChange.NEWLY_PROTECTED).count();
        }

        public int getBecamePublic() {
            return (int) changes.values().stream().filter(c -> c == OperationSecurityChange.BECAME_PUBLIC).count();
        }

        public boolean isGlobalSecurityDefined() {
            return globalSecurity != null;
        }

        public EffectiveSecurity getGlobalSecurity() {
            return globalSecurity;
        }

        public boolean isGlobalSecurityChanged() {
            return globalSecurityChanged;
        }
    }

    /**
     * @param currentApi the contract in use, or null on a first load
     * @param loadedApi the contract being loaded, may be null
     */
    public SecurityAnalysis analyze(OpenAPI currentApi, OpenAPI loadedApi) {
        SecurityAnalysis analysis = new SecurityAnalysis(currentApi != null);
        operations(currentApi, analysis.current);
        operations(loadedApi, analysis.loaded);
        if (loadedApi != null && loadedApi.getSecurity() != null && !loadedApi.getSecurity().isEmpty()) {
            analysis.globalSecurity = new EffectiveSecurity(SecuritySource.GLOBAL,
                    alternatives(loadedApi, loadedApi.getSecurity()));
        }
        analysis.globalSecurityChanged = currentApi != null
                && !Objects.equals(currentApi.getSecurity(), loadedApi == null ? null : loadedApi.getSecurity());
        Set<OperationKey> keys = new LinkedHashSet<>(analysis.loaded.keySet());
        keys.addAll(analysis.current.keySet());
        for (OperationKey key : keys) {
            analysis.changes.put(key, change(analysis.current.get(key), analysis.loaded.get(key)));
        }
        Map<String, SecurityScheme> loadedSchemes = schemes(loadedApi);
        Map<String, SecurityScheme> currentSchemes = schemes(currentApi);
        for (Map.Entry<String, SecurityScheme> scheme : loadedSchemes.entrySet()) {
            analysis.schemes.add(summary(analysis, scheme.getKey(), scheme.getValue(), false,
                    currentApi != null && !currentSchemes.containsKey(scheme.getKey()), analysis.loaded));
        }
        for (Map.Entry<String, SecurityScheme> scheme : currentSchemes.entrySet()) {
            if (!loadedSchemes.containsKey(scheme.getKey())) {
                analysis.schemes.add(summary(analysis, scheme.getKey(), scheme.getValue(), true, false, analysis.current));
            }
        }
        return analysis;
    }

    private static SchemeSummary summary(SecurityAnalysis analysis, String name, SecurityScheme definition,
            boolean removed, boolean added, Map<OperationKey, OperationSecurity> operations) {
        SchemeSummary summary = new SchemeSummary(name, definition, removed, added);
        for (OperationSecurity operation : operations.values()) {
            for (SecurityAlternative alternative : operation.getEffectiveSecurity().getAlternatives()) {
                for (SchemeReference scheme : alternative.getSchemes()) {
                    if (scheme.getName().equals(name)) {
                        summary.usages.add(new SchemeUsage(operation.getKey(), operation.getEffectiveSecurity().getSource(),
                                scheme.getScopes(), analysis.getOperationChange(operation.getKey())));
                    }
                }
            }
        }
        return summary;
    }

    private static OperationSecurityChange change(OperationSecurity before, OperationSecurity after) {
        if (before == null) {
            return OperationSecurityChange.NEW_OPERATION;
        }
        if (after == null) {
            return OperationSecurityChange.REMOVED_OPERATION;
        }
        EffectiveSecurity b = before.getEffectiveSecurity();
        EffectiveSecurity a = after.getEffectiveSecurity();
        if (!b.requiresSecurity() && a.requiresSecurity()) {
            return OperationSecurityChange.NEWLY_PROTECTED;
        }
        if (b.requiresSecurity() && !a.requiresSecurity()) {
            return OperationSecurityChange.BECAME_PUBLIC;
        }
        if (!b.getSchemeNames().equals(a.getSchemeNames())) {
            return OperationSecurityChange.SCHEME_CHANGED;
        }
        if (!scopes(b).equals(scopes(a))) {
            return OperationSecurityChange.SCOPE_CHANGED;
        }
        return OperationSecurityChange.NO_CHANGE;
    }

    private static List<List<String>> scopes(EffectiveSecurity security) {
        List<List<String>> scopes = new ArrayList<>();
        security.getAlternatives().forEach(a -> a.getSchemes().forEach(s -> scopes.add(s.getScopes())));
        return scopes;
    }

    private static void operations(OpenAPI api, Map<OperationKey, OperationSecurity> result) {
        for (Map.Entry<OperationKey, Operation> entry : OpenApiUtils.getApiOperations(api).entrySet()) {
            Operation operation = entry.getValue();
            EffectiveSecurity security;
            if (operation.getSecurity() != null) {
                security = new EffectiveSecurity(SecuritySource.OPERATION, alternatives(api, operation.getSecurity()));
            } else if (api.getSecurity() != null && !api.getSecurity().isEmpty()) {
                security = new EffectiveSecurity(SecuritySource.GLOBAL, alternatives(api, api.getSecurity()));
            } else {
                security = new EffectiveSecurity(SecuritySource.NONE, List.of());
            }
            result.put(entry.getKey(), new OperationSecurity(entry.getKey(), security));
        }
    }

    private static List<SecurityAlternative> alternatives(OpenAPI api, List<SecurityRequirement> requirements) {
        Map<String, SecurityScheme> schemes = schemes(api);
        List<SecurityAlternative> alternatives = new ArrayList<>();
        for (SecurityRequirement requirement : requirements) {
            List<SchemeReference> references = new ArrayList<>();
            requirement.forEach((name, scopes) -> references.add(new SchemeReference(name, schemes.get(name), scopes)));
            alternatives.add(new SecurityAlternative(references));
        }
        return alternatives;
    }

    private static Map<String, SecurityScheme> schemes(OpenAPI api) {
        if (api == null || api.getComponents() == null || api.getComponents().getSecuritySchemes() == null) {
            return Map.of();
        }
        return api.getComponents().getSecuritySchemes();
    }

    static SecurityCategory categoryOf(SecurityScheme scheme) {
        if (scheme == null || scheme.getType() == null) {
            return SecurityCategory.INVALID;
        }
        switch (scheme.getType()) {
        case HTTP:
            if ("basic".equalsIgnoreCase(scheme.getScheme())) { //$NON-NLS-1$
                return SecurityCategory.BASIC_AUTH;
            }
            return "bearer".equalsIgnoreCase(scheme.getScheme()) ? SecurityCategory.JWT_OIDC : SecurityCategory.OTHER; //$NON-NLS-1$
        case OPENIDCONNECT:
            return SecurityCategory.JWT_OIDC;
        case APIKEY:
            return SecurityCategory.API_KEY;
        case OAUTH2:
            return SecurityCategory.OAUTH2;
        default:
            return SecurityCategory.OTHER;
        }
    }
}
