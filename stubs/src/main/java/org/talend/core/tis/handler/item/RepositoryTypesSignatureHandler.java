// Stand-in for the host's item signature handler (signatures the host puts on the items it exports, checked on
// import): tells which items are of the handler's types. Signing itself belongs to the host's licensed
// edition and is not part of this stand-in.
package org.talend.core.tis.handler.item;

import java.util.Arrays;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public abstract class RepositoryTypesSignatureHandler {

    protected abstract ERepositoryObjectType[] getRepositoryTypes();

    public boolean isHandled(Item item) {
        return item != null && Arrays.asList(getRepositoryTypes()).contains(ERepositoryObjectType.getItemType(item));
    }
}
