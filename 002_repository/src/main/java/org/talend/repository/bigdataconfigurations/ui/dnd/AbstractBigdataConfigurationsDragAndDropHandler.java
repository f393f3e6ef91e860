/*
 * Shared base for big data configuration drag and drop handlers. It maps a repository type string
 * to the connection node type and derives component names from a connection's type. A name is
 * built as "t", then the translator's label for the type, then "Input" or "Output", so a label "X"
 * gives "tXInput". When the connection or its type is missing, the methods return the "UNDEFINE"
 * marker instead of null.
 */
package org.talend.repository.bigdataconfigurations.ui.dnd;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.AbstractDragAndDropServiceHandler;
import org.talend.repository.bigdataconfigurations.factory.BigdataConfigurationsRepositoryTranslator;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public abstract class AbstractBigdataConfigurationsDragAndDropHandler extends AbstractDragAndDropServiceHandler{

    /**
     * Marker returned when no connection or type is available, so callers always receive a
     * non-null string.
     */
    protected static final String UNDEFINE = "UNDEFINE"; //$NON-NLS-1$

    protected static final String COMPONENT_PREFIX = "t"; //$NON-NLS-1$

    protected static final String INPUT = "Input"; //$NON-NLS-1$

    protected static final String OUTPUT = "Output"; //$NON-NLS-1$

    protected static final String MAP = "MAP"; //$NON-NLS-1$

    public ERepositoryObjectType getType(String repositoryType) {
        // Only strings with the "BIGDATACONFIGURATIONS:" prefix resolve to the node type; null or
        // any other string gives null.
        if (repositoryType != null && repositoryType.startsWith("BIGDATACONFIGURATIONS:")) { //$NON-NLS-1$
            return BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS;
        }
        return null;
    }

    /**
     * Returns the raw connection type, not the translated label used for component names.
     */
    protected String getRepType(BigdataConfigurationsConnection connection) {
        if (connection != null && connection.getType() != null) {
            return connection.getType();
        }
        return UNDEFINE;
    }

    protected String getInputComponentName(BigdataConfigurationsConnection connection) {
        return getInputOrOutputComponentName(connection, true);
    }

    protected String getOutputComponentName(BigdataConfigurationsConnection connection) {
        return getInputOrOutputComponentName(connection, false);
    }

    private String getInputOrOutputComponentName(BigdataConfigurationsConnection connection, boolean isInput) {
        if (connection != null && connection.getType() != null) {
            // The label comes from the translator singleton keyed by the connection type; the
            // input and output names differ only in their suffix.
            String typeLabel = BigdataConfigurationsRepositoryTranslator.getInstance().getLabel(connection.getType());
            if (isInput) {
                return COMPONENT_PREFIX.concat(typeLabel).concat(INPUT);
            } else {
                return COMPONENT_PREFIX.concat(typeLabel).concat(OUTPUT);
            }
        }
        return UNDEFINE;
    }
}
