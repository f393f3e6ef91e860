/*
 * Base for per-type drag and drop providers. setRepositoryValue is empty here, so subclasses
 * override only the direction they support. Helper methods normalize a repository value before it
 * is written into a component parameter: context references pass through unchanged, and literals
 * are either quoted or unquoted.
 */
package org.talend.repository.bigdataconfigurations.ui.dnd;

import org.apache.commons.lang3.StringUtils;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public abstract class AbstractDNDProvider implements IDNDProvider{

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.bigdataconfigurations.ui.dnd.IDNDProvider#setRepositoryValue(org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection,
     * org.talend.core.model.process.INode,
     * org.talend.core.model.process.IElementParameter)
     */
    @Override
    public void setRepositoryValue(BigdataConfigurationsConnection connection, INode node, IElementParameter param) {

    }

    /**
     * Both conditions must hold: the connection is in context mode and the value contains a
     * context parameter. A null connection or value gives false.
     */
    protected static boolean isContextMode(Connection connection, String value) {
        if (connection == null || value == null) {
            return false;
        }
        if (connection.isContextMode() && ContextParameterUtils.isContainContextParam(value)) {
            return true;
        }
        return false;
    }

    protected Object getCanonicalRepositoryValue(BigdataConfigurationsConnection connection, String repValue) {
        // The value is trimmed first, so a blank string becomes null, and quotes are added by
        // default.
        return this.getCanonicalRepositoryValue(connection, StringUtils.trimToNull(repValue), true);
    }

    /**
     * Get the repository value on the provided connection.
     */
    protected Object getCanonicalRepositoryValue(BigdataConfigurationsConnection connection, String repValue,
            boolean includeQuotes) {
        // Context references are returned as they are so they are not turned into quoted literals.
        if (isContextMode(connection, repValue)) {
            return repValue;
        }
        // Otherwise TalendQuoteUtils adds quotes when they are missing, or strips them when
        // includeQuotes is false.
        if (includeQuotes) {
            return TalendQuoteUtils.addQuotesIfNotExist(repValue);
        } else {
            return TalendQuoteUtils.removeQuotes(repValue);
        }
    }

}
