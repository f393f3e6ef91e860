// Stand-in for the host's access to the contract of an API-first node: its string parameters, the repository item
// it is bound to, and the parsed contract of its definition file, kept until the node's contract changes.
package org.talend.designer.core.apifirst;

import java.util.Map;
import java.util.WeakHashMap;

import org.talend.apifirst.core.contract.ApiContractLoader;
import org.talend.apifirst.core.contract.ContractSnapshot;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.utils.JobUtil;

import io.swagger.v3.oas.models.OpenAPI;

public final class ApiContractNodeResolver {

    /** The parameter holding the id of the repository item the node is bound to. */
    public static final String REPOSITORY_ID_PARAMETER = "REPOSITORY_PROPERTY_TYPE"; //$NON-NLS-1$

    private static final String CATALOG_METADATA_SUFFIX = ".catalog.metadata.json"; //$NON-NLS-1$

    private static final Map<INode, ContractSnapshot> SNAPSHOTS = new WeakHashMap<>();

    private ApiContractNodeResolver() {
    }

    /** The trimmed value of a string parameter, or null when missing or blank. */
    public static String getStringParameter(INode node, String name) {
        IElementParameter parameter = node == null ? null : node.getElementParameter(name);
        Object value = parameter == null ? null : parameter.getValue();
        if (!(value instanceof String) || ((String) value).isBlank()) {
            return null;
        }
        return ((String) value).trim();
    }

    public static String getRepositoryId(INode node) {
        return getStringParameter(node, REPOSITORY_ID_PARAMETER);
    }

    /** "x/api.yaml" gives "x/api.catalog.metadata.json". */
    public static String buildCatalogMetadataPath(String definitionPath) {
        int slash = definitionPath.lastIndexOf('/');
        int dot = definitionPath.lastIndexOf('.');
        String base = dot > slash + 1 ? definitionPath.substring(0, dot) : definitionPath;
        return base + CATALOG_METADATA_SUFFIX;
    }

    public static synchronized void invalidate(INode node) {
        SNAPSHOTS.remove(node);
    }

    public static synchronized void putSnapshot(INode node, ContractSnapshot snapshot) {
        SNAPSHOTS.put(node, snapshot);
    }

    /** The node's contract, parsed from API_DEFINITION_FILE on first use; null when it has none. */
    public static synchronized OpenAPI loadOpenApi(INode node) {
        ContractSnapshot snapshot = SNAPSHOTS.get(node);
        if (snapshot == null) {
            String file = getStringParameter(node, "API_DEFINITION_FILE"); //$NON-NLS-1$
            if (file == null) {
                return null;
            }
            String location = node.getProcess() == null ? file : JobUtil.getJobRootBased(node.getProcess(), file);
            snapshot = new ApiContractLoader().loadFromLocation(location, null);
            SNAPSHOTS.put(node, snapshot);
        }
        return snapshot.getOpenApi();
    }
}
