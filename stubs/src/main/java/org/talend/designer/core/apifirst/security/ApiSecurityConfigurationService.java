// Stand-in for the host's security settings of an API-first node: the runtime profiles and the scheme-to-profile
// bindings, kept as JSON in the node parameters SECURITY_PROFILES_JSON and SECURITY_SCHEME_BINDINGS_JSON.
package org.talend.designer.core.apifirst.security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.INode;
import org.talend.designer.core.apifirst.ApiContractNodeResolver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class ApiSecurityConfigurationService {

    public static final String PROFILES_PARAMETER = "SECURITY_PROFILES_JSON"; //$NON-NLS-1$

    public static final String BINDINGS_PARAMETER = "SECURITY_SCHEME_BINDINGS_JSON"; //$NON-NLS-1$

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ApiSecurityConfigurationService() {
    }

    public static List<RuntimeSecurityProfile> loadProfiles(INode node) {
        String json = ApiContractNodeResolver.getStringParameter(node, PROFILES_PARAMETER);
        try {
            return json == null ? new ArrayList<>()
                    : MAPPER.readValue(json, new TypeReference<List<RuntimeSecurityProfile>>() {
                    });
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public static Map<String, String> loadBindings(INode node) {
        String json = ApiContractNodeResolver.getStringParameter(node, BINDINGS_PARAMETER);
        try {
            return json == null ? new LinkedHashMap<>() : MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, String>>() {
            });
        } catch (IOException e) {
            return new LinkedHashMap<>();
        }
    }

    public static String profilesJson(INode node, List<RuntimeSecurityProfile> profiles) {
        return write(profiles);
    }

    public static String bindingsJson(INode node, Map<String, String> bindings) {
        return write(bindings);
    }

    private static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
