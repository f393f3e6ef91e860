// Stand-in for the host's copy of component settings into repository connections: the value a parameter of a node
// gives the connection.
package org.talend.core.model.metadata.designerproperties;

import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.core.utils.TalendQuoteUtils;

public final class ComponentToRepositoryProperty {

    private ComponentToRepositoryProperty() {
    }

    /**
     * The parameter's value as the connection keeps it: without the quotes of code, except a context reference
     * given to a connection in context mode, kept as it is; null when the parameter has no value.
     */
    public static String getParameterValue(Connection connection, INode node, IElementParameter param) {
        Object value = param == null ? null : param.getValue();
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        if (connection != null && connection.isContextMode() && ContextParameterUtils.isContainContextParam(text)) {
            return text;
        }
        return TalendQuoteUtils.removeQuotes(text);
    }
}
