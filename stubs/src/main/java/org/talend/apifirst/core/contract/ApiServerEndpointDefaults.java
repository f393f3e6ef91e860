// Stand-in for the host's endpoint defaults read from a contract's first server URL: the port, the servlet context path
// (its first path segment) and the API base path (the rest).
package org.talend.apifirst.core.contract;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.servers.Server;

public final class ApiServerEndpointDefaults {

    private String serverPort;

    private String servletContextPath;

    private String apiBasePath;

    private final List<String> warnings = new ArrayList<>();

    private ApiServerEndpointDefaults() {
    }

    public static ApiServerEndpointDefaults fromOpenApi(OpenAPI openApi) {
        ApiServerEndpointDefaults defaults = new ApiServerEndpointDefaults();
        if (openApi == null || openApi.getServers() == null || openApi.getServers().isEmpty()) {
            return defaults;
        }
        if (openApi.getServers().size() > 1) {
            defaults.warnings.add("Several servers are declared: the endpoint defaults come from the first one"); //$NON-NLS-1$
        }
        Server server = openApi.getServers().get(0);
        String url = server.getUrl();
        if (url == null || url.contains("{")) { //$NON-NLS-1$
            defaults.warnings.add("The server URL " + url + " has variables: no endpoint default is taken from it"); //$NON-NLS-1$ //$NON-NLS-2$
            return defaults;
        }
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            defaults.warnings.add("The server URL " + url + " is not valid"); //$NON-NLS-1$ //$NON-NLS-2$
            return defaults;
        }
        if (uri.getPort() > 0) {
            defaults.serverPort = String.valueOf(uri.getPort());
        }
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String[] segments = path.replaceFirst("^/+", "").split("/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (path.isEmpty()) {
            return defaults;
        }
        if (segments.length == 1) {
            defaults.apiBasePath = "/" + segments[0]; //$NON-NLS-1$
        } else {
            defaults.servletContextPath = "/" + segments[0]; //$NON-NLS-1$
            defaults.apiBasePath = path.substring(path.indexOf('/', 1));
        }
        return defaults;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getServletContextPath() {
        return servletContextPath;
    }

    public String getApiBasePath() {
        return apiBasePath;
    }

    public List<String> getWarnings() {
        return warnings;
    }
}
