/*
 * Maps Google Cloud settings between a stored bigdata configuration connection and component
 * parameters. getRepositoryValue reads the connection's attribute map for a parameter name, and
 * setRepositoryValue writes a component parameter's value back under the matching attribute key.
 * Several parameter names are aliases sharing one attribute, and the P12 flag is derived from the
 * authentication type rather than stored.
 */
package org.talend.repository.bigdataconfigurations.provider;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.designerproperties.ComponentToRepositoryProperty;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.repository.bigdataconfigurations.ui.AuthenticationTypeEnum;
import org.talend.repository.bigdataconfigurations.ui.dnd.AbstractDNDProvider;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class GoogleCloudConfigurationDNDProvider extends AbstractDNDProvider {

    @Override
    public Object getRepositoryValue(BigdataConfigurationsConnection conn, String parameter, IMetadataTable metadataTable,
            String targetComponent) {
        // Any parameter not listed below returns null.
        Object value = null;
        if ("GOOGLE_PROJECT_ID".equals(parameter)) { //$NON-NLS-1$
            value = getCanonicalRepositoryValue(conn,
                    conn.getAttributes().get("GOOGLE_PROJECT_ID")); //$NON-NLS-1$
        } else if ("USE_GCP_AUTHENTICATION".equals(parameter)) { //$NON-NLS-1$
            value = getCanonicalRepositoryValue(conn,
                    conn.getAttributes().get("USE_GCP_AUTHENTICATION"), false); //$NON-NLS-1$
        } else if ("SET_P12_CREDENTIALS_FILE".equals(parameter)) { //$NON-NLS-1$
            String type = conn.getAttributes().get("GCP_AUTHENTICATION_TYPE"); //$NON-NLS-1$
            // Computed, not stored: a GCP_AUTHENTICATION_TYPE attribute equal to
            // SERVICE_ACCOUNT_P12 gives true, while any other value or a missing attribute gives
            // false.
            value = type != null && AuthenticationTypeEnum.SERVICE_ACCOUNT_P12.name().equals(type) ? true : false;
        } else if ("GCP_AUTHENTICATION_TYPE".equals(parameter)) { //$NON-NLS-1$
            value = getCanonicalRepositoryValue(conn,
                    conn.getAttributes().get("GCP_AUTHENTICATION_TYPE"), false); //$NON-NLS-1$
        } else if ("GCP_AUTHENTICATION_PATH".equals(parameter) || "PATH_TO_GOOGLE_CREDENTIALS"//$NON-NLS-1$ //$NON-NLS-2$
                .equals(parameter) || "SERVICE_ACCOUNT_P12_KEYFILE".equals(parameter)) { //$NON-NLS-1$
            // Three parameter names read the same GCP_AUTHENTICATION_PATH attribute, so components
            // using PATH_TO_GOOGLE_CREDENTIALS or SERVICE_ACCOUNT_P12_KEYFILE get the same path.
            value = getCanonicalRepositoryValue(conn, conn.getAttributes().get("GCP_AUTHENTICATION_PATH")); //$NON-NLS-1$
        } else if ("GCP_SERVICE_ACCOUNT_ID".equals(parameter) || "SERVICE_ACCOUNT_ID".equals(parameter)) { //$NON-NLS-1$ //$NON-NLS-2$
            // Both account ID parameter names share the GCP_SERVICE_ACCOUNT_ID attribute.
            value = getCanonicalRepositoryValue(conn, conn.getAttributes().get("GCP_SERVICE_ACCOUNT_ID")); //$NON-NLS-1$
        }
        return value;
    }

    @Override
    public void setRepositoryValue(BigdataConfigurationsConnection conn, INode node, IElementParameter param) {
        // The parameter's repository key, not its own name, selects which attribute is written.
        String nativeRepositoryKey = param.calcRepositoryValue();
        if ("GOOGLE_PROJECT_ID".equals(nativeRepositoryKey)) { //$NON-NLS-1$
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            // A null value leaves the existing attribute unchanged instead of storing null.
            if (value != null) {
                conn.getAttributes().put("GOOGLE_PROJECT_ID", value); //$NON-NLS-1$
            }
        } else if ("USE_GCP_AUTHENTICATION".equals(nativeRepositoryKey)) { //$NON-NLS-1$
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            if (value != null) {
                conn.getAttributes().put("USE_GCP_AUTHENTICATION", value); //$NON-NLS-1$
            }
        } else if ("SET_P12_CREDENTIALS_FILE".equals(nativeRepositoryKey)) { //$NON-NLS-1$
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            // Only a true flag changes anything; a value of false or null leaves the
            // authentication type and the use flag as they were, so a false flag does not clear a
            // type already set.
            if (Boolean.parseBoolean(value)) {
                conn.getAttributes().put("GCP_AUTHENTICATION_TYPE", //$NON-NLS-1$
                        AuthenticationTypeEnum.SERVICE_ACCOUNT_P12.name());
                // Choosing P12 also turns authentication on, keeping both attributes consistent
                // for getRepositoryValue, which derives the P12 flag from the type.
                conn.getAttributes().put("USE_GCP_AUTHENTICATION", Boolean.TRUE.toString()); //$NON-NLS-1$
            }
        } else if ("GCP_AUTHENTICATION_TYPE".equals(nativeRepositoryKey)) { //$NON-NLS-1$
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            if (value != null) {
                conn.getAttributes().put("GCP_AUTHENTICATION_TYPE", value); //$NON-NLS-1$
            }
        } else if ("GCP_AUTHENTICATION_PATH".equals(nativeRepositoryKey) //$NON-NLS-1$
                || "PATH_TO_GOOGLE_CREDENTIALS".equals(nativeRepositoryKey) //$NON-NLS-1$
                || "SERVICE_ACCOUNT_P12_KEYFILE".equals(nativeRepositoryKey)) { //$NON-NLS-1$
            // Writes from any of the three path aliases land in one attribute, mirroring the read
            // mapping.
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            if (value != null) {
                conn.getAttributes().put("GCP_AUTHENTICATION_PATH", value); //$NON-NLS-1$
            }
        } else if ("GCP_SERVICE_ACCOUNT_ID".equals(nativeRepositoryKey) //$NON-NLS-1$
                || "SERVICE_ACCOUNT_ID".equals(nativeRepositoryKey)) { //$NON-NLS-1$
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            if (value != null) {
                conn.getAttributes().put("GCP_SERVICE_ACCOUNT_ID", value); //$NON-NLS-1$
            }
        }
    }
}
