// Stand-in for the host's drop of repository metadata on a job: the handlers on the point
// org.talend.core.drag_and_drop_handler (element handler, attribute class) and the filters on
// org.talend.core.repository.component_dnd_filter (element filter, attribute class). The components offered for a
// dropped item are those its handlers need plus those a filter adds, less those a filter takes away; the dropped
// connection then gives the created node its parameter values through the handler that can handle it.
package org.talend.core.model.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsService;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.DefaultRepositoryComponentDndFilter;
import org.talend.repository.model.RepositoryNode;

public final class DragAndDropHandlers {

    public static final String HANDLER_POINT = "org.talend.core.drag_and_drop_handler"; //$NON-NLS-1$

    public static final String FILTER_POINT = "org.talend.core.repository.component_dnd_filter"; //$NON-NLS-1$

    private DragAndDropHandlers() {
    }

    public static List<AbstractDragAndDropServiceHandler> getHandlers() {
        return create(HANDLER_POINT, AbstractDragAndDropServiceHandler.class);
    }

    public static List<DefaultRepositoryComponentDndFilter> getFilters() {
        return create(FILTER_POINT, DefaultRepositoryComponentDndFilter.class);
    }

    /** The components offered when the item is dropped on a job. */
    public static List<IComponent> getComponents(Item item, RepositoryNode node, ERepositoryObjectType type) {
        Set<IComponent> components = new LinkedHashSet<>();
        for (AbstractDragAndDropServiceHandler handler : getHandlers()) {
            components.addAll(handler.filterNeededComponents(item, node, type));
        }
        List<DefaultRepositoryComponentDndFilter> filters = getFilters();
        IComponentsService service = GlobalServiceRegister.getDefault().getService(IComponentsService.class);
        for (DefaultRepositoryComponentDndFilter filter : filters) {
            String repositoryType = filter.getRepositoryType(item, type);
            for (IComponent component : service.getComponentsFactory().readComponents()) {
                if (filter.valid(item, type, node, component, repositoryType)) {
                    components.add(component);
                }
            }
        }
        List<IComponent> offered = new ArrayList<>();
        for (IComponent component : components) {
            boolean excepted = false;
            for (DefaultRepositoryComponentDndFilter filter : filters) {
                excepted |= filter.except(item, type, node, component, filter.getRepositoryType(item, type));
            }
            if (!excepted) {
                offered.add(component);
            }
        }
        return offered;
    }

    /** The value the dropped connection gives the parameter of the node, or null when no handler gives one. */
    public static Object getComponentValue(Connection connection, String value, IMetadataTable table, INode node) {
        for (AbstractDragAndDropServiceHandler handler : getHandlers()) {
            if (handler.canHandle(connection)) {
                Map<Object, Object> context = new HashMap<>();
                context.put("NODE", node); //$NON-NLS-1$
                return handler.getComponentValue(connection, value, table,
                        node == null ? null : node.getComponent().getName(), context);
            }
        }
        return null;
    }

    private static <T> List<T> create(String point, Class<T> type) {
        List<T> made = new ArrayList<>();
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(point)) {
            try {
                made.add(type.cast(element.createExecutableExtension("class"))); //$NON-NLS-1$
            } catch (CoreException | ClassCastException e) {
                ExceptionHandler.process(e);
            }
        }
        return made;
    }
}
