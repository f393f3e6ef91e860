// Stand-in for the host's helpers on the stored contexts of jobs and context items.
package org.talend.core.model.context;

import java.util.ArrayList;
import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public final class ContextUtils {

    private ContextUtils() {
    }

    /** The context group of that name among the contexts, or null. */
    public static ContextType getContextTypeByName(List<?> contexts, String name) {
        if (contexts != null && name != null) {
            for (Object o : contexts) {
                if (o instanceof ContextType && name.equals(((ContextType) o).getName())) {
                    return (ContextType) o;
                }
            }
        }
        return null;
    }

    /**
     * The context group of that name of the context item, or null; with defaultIfNotFound, its default group when it
     * has none of that name.
     */
    public static ContextType getContextTypeByName(ContextItem item, String name, boolean defaultIfNotFound) {
        ContextType context = getContextTypeByName(item.getContext(), name);
        if (context == null && defaultIfNotFound) {
            context = getContextTypeByName(item.getContext(), item.getDefaultContext());
        }
        return context;
    }

    /** The parameter of that name of the context group, or null. */
    public static ContextParameterType getContextParameterTypeByName(ContextType context, String name) {
        if (context != null && name != null) {
            for (ContextParameterType param : context.getContextParameter()) {
                if (name.equals(param.getName())) {
                    return param;
                }
            }
        }
        return null;
    }

    /** The context groups stored in a job or a context item; none for other items. */
    public static List<?> getAllContextType(Item item) {
        if (item instanceof ProcessItem && ((ProcessItem) item).getProcess() != null) {
            return ((ProcessItem) item).getProcess().getContext();
        }
        if (item instanceof ContextItem) {
            return ((ContextItem) item).getContext();
        }
        return new ArrayList<>();
    }

    /** The context item of that id in the current project, or null. */
    public static ContextItem getRepositoryContextItemById(String id) throws PersistenceException {
        IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(id);
        if (object != null && object.getProperty() != null && object.getProperty().getItem() instanceof ContextItem) {
            return (ContextItem) object.getProperty().getItem();
        }
        return null;
    }

    /** Forgets the contexts found missing; the stand-in looks contexts up each time and keeps none. */
    public static void clearMissingContextCache() {
        // nothing kept
    }
}
