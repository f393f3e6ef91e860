// Stand-in for the host's context link service: which items keep links to repository contexts, and the name of the
// link file of an item in the project's .settings/links folder.
package org.talend.core.model.context.link;

import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;

public class ContextLinkService {

    private static final ContextLinkService INSTANCE = new ContextLinkService();

    public static ContextLinkService getInstance() {
        return INSTANCE;
    }

    /** Jobs and connections may use repository contexts, so they keep context links. */
    public boolean isSupportContextLink(Item item) {
        return item instanceof ProcessItem || item instanceof ConnectionItem;
    }

    public static String getLinkFileName(String itemId) {
        return itemId + ".link"; //$NON-NLS-1$
    }
}
