// Stand-in for the host's context helper of metadata connections: the context group a context-mode connection takes
// its values from.
package org.talend.metadata.managment.ui.utils;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.properties.ContextItem;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public final class ConnectionContextHelper {

    private ConnectionContextHelper() {
    }

    /**
     * The group of the connection's context item that the connection names (the item's default group when it names
     * none); null when the connection is not in context mode or its context item is not found.
     */
    public static ContextType getContextTypeForContextMode(Connection connection) {
        if (connection == null || !connection.isContextMode()) {
            return null;
        }
        try {
            ContextItem item = ContextUtils.getRepositoryContextItemById(connection.getContextId());
            if (item == null) {
                return null;
            }
            String name = connection.getContextName() != null ? connection.getContextName() : item.getDefaultContext();
            return ContextUtils.getContextTypeByName(item.getContext(), name);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return null;
        }
    }
}
