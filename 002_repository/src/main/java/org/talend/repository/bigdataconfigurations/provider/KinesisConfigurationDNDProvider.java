/*
 * Moves four Kinesis settings between a component's parameters and the attribute map of a big data
 * configurations connection. getRepositoryValue reads an attribute for a component parameter, and
 * setRepositoryValue writes a component parameter back under the key the parameter names. The
 * secret passes through the connection's getValue on both paths, with true when storing and false
 * when reading. Any other key gives null on read and is ignored on write.
 */
package org.talend.repository.bigdataconfigurations.provider;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.designerproperties.ComponentToRepositoryProperty;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.repository.bigdataconfigurations.ui.dnd.AbstractDNDProvider;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

/**
 * Maps the parameters of a Kinesis configuration component to the attributes of a Kinesis connection, under the same
 * names. The secret is kept encrypted in the connection and given to the component as it was typed.
 */
public class KinesisConfigurationDNDProvider extends AbstractDNDProvider {

    /**
     * Each name serves both as the component's parameter name and as the key in the connection's
     * attribute map.
     */
    private static final String ACCESS_KEY_ID = "ACCESS_KEY_ID"; //$NON-NLS-1$

    private static final String SECRET_ACCESS_KEY = "SECRET_ACCESS_KEY"; //$NON-NLS-1$

    private static final String INHERIT_CREDENTIALS = "INHERIT_CREDENTIALS"; //$NON-NLS-1$

    private static final String ENDPOINT_URL = "ENDPOINT_URL"; //$NON-NLS-1$

    @Override
    public Object getRepositoryValue(BigdataConfigurationsConnection conn, String parameter, IMetadataTable metadataTable,
            String targetComponent) {
        if (ACCESS_KEY_ID.equals(parameter) || ENDPOINT_URL.equals(parameter)) {
            return getCanonicalRepositoryValue(conn, conn.getAttributes().get(parameter));
        } else if (SECRET_ACCESS_KEY.equals(parameter)) {
            // The stored attribute goes through getValue with false, the reverse of the write
            // below, before being made canonical.
            return getCanonicalRepositoryValue(conn, conn.getValue(conn.getAttributes().get(SECRET_ACCESS_KEY), false));
        } else if (INHERIT_CREDENTIALS.equals(parameter)) {
            // This uses the overload of getCanonicalRepositoryValue that takes an extra false
            // flag. The flag is stored as a string, like the other attributes.
            return getCanonicalRepositoryValue(conn, conn.getAttributes().get(INHERIT_CREDENTIALS), false);
        }
        // A parameter this provider does not map gets no repository value.
        return null;
    }

    @Override
    public void setRepositoryValue(BigdataConfigurationsConnection conn, INode node, IElementParameter param) {
        // The key is the parameter's repository value name, not the parameter's own name.
        String key = param.calcRepositoryValue();
        if (ACCESS_KEY_ID.equals(key) || ENDPOINT_URL.equals(key) || INHERIT_CREDENTIALS.equals(key)) {
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            // A null value leaves any existing attribute in place rather than removing it.
            if (value != null) {
                conn.getAttributes().put(key, value);
            }
        } else if (SECRET_ACCESS_KEY.equals(key)) {
            String value = ComponentToRepositoryProperty.getParameterValue(conn, node, param);
            if (value != null) {
                // The secret is stored through getValue with true, which the read path above
                // reverses with false.
                conn.getAttributes().put(SECRET_ACCESS_KEY, conn.getValue(value, true));
            }
        }
    }
}
