/*
 * Service that CreatingItemProviderManager scans for; a null from either method counts as none.
 */
package org.talend.repository.ui.creating;

import java.util.Collection;

public interface ICreatingItemProvider {

    Collection<ICreatingItem> getCreatingItems();

    Collection<ICreatingItemActionHandler> getActionHandlers();

}
