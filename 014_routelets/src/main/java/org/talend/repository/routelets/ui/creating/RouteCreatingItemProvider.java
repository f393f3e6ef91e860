/*
 * Supplies the creating view with two DATA_INTEGRATION entries in the Route display group, one for
 * routes and one for routelets. Each entry links to its action handler by the handler's id, and
 * the provider also exposes both handlers. Both collections are filled once, in the constructor.
 */
package org.talend.repository.routelets.ui.creating;

import java.util.ArrayList;
import java.util.Collection;

import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.repository.routelets.i18n.Messages;
import org.talend.repository.ui.creating.AbsCreatingItemProvider;
import org.talend.repository.ui.creating.CreatingItem;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.creating.CreatingItemDisplayBean;
import org.talend.repository.ui.creating.CreatingItemDisplayGroup;
import org.talend.repository.ui.creating.CreatingItemUtil;
import org.talend.repository.ui.creating.ICreatingItem;
import org.talend.repository.ui.creating.ICreatingItemActionHandler;

/**
 * <code>RouteCreatingItemProvider</code> is responsible to create the route part and the routeletsPart in the creating
 * view.
 */
public class RouteCreatingItemProvider extends AbsCreatingItemProvider {

    /**
     * This collection is filled only by initCreatingItems and holds exactly two items, route
     * first.
     */
    private Collection<ICreatingItem> creatingItems = new ArrayList<>();

    /**
     * Each creating item below refers to a handler in this list by getId(), so the handler and its
     * item must be added together.
     */
    private Collection<ICreatingItemActionHandler> actionHandlers = new ArrayList<>();

    public RouteCreatingItemProvider() {
        // init creating items, and the action handler
        initCreatingItems();
    }

    private void initCreatingItems() {
        // Each handler is kept in a local so the same instance both gets registered and supplies
        // the id that its item uses.
        ICreatingItemActionHandler routeActionHandler = new RouteActionHandler();
        ICreatingItemActionHandler routeletsActionHandler = new RouteletsActionHandler();

        actionHandlers.add(routeActionHandler);
        actionHandlers.add(routeletsActionHandler);

        // Route part
        ICreatingItem route = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION, CreatingItemDisplayGroup.Route,
                new CreatingItemDisplayBean(Messages.RouteCreatingItemProvider_labelRoute,
                        Messages.RouteCreatingItemProvider_txtRoute,
                        CreatingItemUtil.generatePlatformUrl(ECoreImage.ROUTES_ICON)), null,
                routeActionHandler.getId(), 1000);
        // The route entry uses the route icon, the route texts and a final argument of 1000, while
        // the routelet entry uses 0.
        creatingItems.add(route);

        // routelets part
        ICreatingItem routelets = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION, CreatingItemDisplayGroup.Route,
                new CreatingItemDisplayBean(Messages.RouteCreatingItemProvider_labelRoutelet,
                        Messages.RouteCreatingItemProvider_txtRoutelet,
                        CreatingItemUtil.generatePlatformUrl(ECoreImage.ROUTELET_ICON)), null,
                routeletsActionHandler.getId(), 0);
        creatingItems.add(routelets);
    }

    @Override
    public Collection<ICreatingItem> getCreatingItems() {
        // The collection is returned itself, not a copy, so a caller that changes it changes what
        // this provider reports.
        return this.creatingItems;
    }

    @Override
    public Collection<ICreatingItemActionHandler> getActionHandlers() {
        return this.actionHandlers;
    }

}
