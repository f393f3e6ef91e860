/*
 * Limits the inherited signature handler to route and routelet repository items by overriding
 * getRepositoryTypes with a fixed two-entry array.
 */
package org.talend.repository.routelets.handler;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.handler.item.RepositoryTypesSignatureHandler;

public class RoutesSignatureHandler extends RepositoryTypesSignatureHandler {

    private static ERepositoryObjectType[] routesType = new ERepositoryObjectType[] {
            ERepositoryObjectType.PROCESS_ROUTE,
            ERepositoryObjectType.PROCESS_ROUTELET };

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        // Hands back the shared static array itself, so every instance sees the same two types.
        return routesType;
    }
}
