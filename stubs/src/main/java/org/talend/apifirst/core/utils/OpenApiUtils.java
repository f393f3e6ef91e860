// Stand-in for the host's OpenAPI helpers: find an operation, cut a one-operation contract, write YAML.
package org.talend.apifirst.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.apifirst.core.model.OperationKey;

import io.swagger.v3.core.util.Yaml;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;

public final class OpenApiUtils {

    private OpenApiUtils() {
    }

    /** All operations of the contract by key, in the contract's order; empty for null. */
    public static Map<OperationKey, Operation> getApiOperations(OpenAPI api) {
        Map<OperationKey, Operation> operations = new LinkedHashMap<>();
        if (api != null && api.getPaths() != null) {
            for (Map.Entry<String, PathItem> path : api.getPaths().entrySet()) {
                for (Map.Entry<PathItem.HttpMethod, Operation> op : path.getValue().readOperationsMap().entrySet()) {
                    operations.put(new OperationKey(path.getKey(), op.getKey().name()), op.getValue());
                }
            }
        }
        return operations;
    }

    /** The operation of that key, or null. */
    public static Operation getApiOperation(OpenAPI api, OperationKey key) {
        return key == null ? null : getApiOperations(api).get(key);
    }

    /** A contract holding the info, servers and components of the api and only the keyed operation, or null. */
    public static OpenAPI buildOperationSnapshot(OpenAPI api, OperationKey key) {
        Operation operation = getApiOperation(api, key);
        if (operation == null) {
            return null;
        }
        PathItem item = new PathItem();
        item.operation(PathItem.HttpMethod.valueOf(key.getMethod()), operation);
        item.setParameters(api.getPaths().get(key.getPath()).getParameters());
        Paths paths = new Paths();
        paths.addPathItem(key.getPath(), item);
        return new OpenAPI().openapi(api.getOpenapi()).info(api.getInfo()).servers(api.getServers()).paths(paths)
                .components(api.getComponents()).security(api.getSecurity());
    }

    public static String toYaml(OpenAPI api) {
        return Yaml.pretty(api);
    }
}
