/*
 * Collects creation items and action handlers from every ICreatingItemProvider registered as an
 * OSGi service and serves them through one shared instance. Both getters first call
 * ensureInitialized, which rebuilds the collections under the instance lock. It marks the manager
 * initialized only once at least one item was found, so an empty result is retried on the next
 * call. Provider objects are cached per ServiceReference, so repeated scans reuse them. Errors
 * from a provider or from the service registry are passed to ExceptionHandler and skipped rather
 * than thrown.
 */
package org.talend.repository.ui.creating;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.talend.commons.exception.ExceptionHandler;

/**
 *
 * For runtime bundles, the OSGI service may be not available, we need to handle and ignore it.
 *
 */
public class CreatingItemProviderManager {

    /**
     * Replaced as a whole by initialize, never modified in place; getCreationItems hands out this
     * very collection.
     */
    private volatile Collection<ICreatingItem> creationItems;

    private volatile Map<String, ICreatingItemActionHandler> actionHandlers;

    /**
     * Touched only inside the lock on ICreatingItemProvider.class. Entries are never removed, so a
     * service object obtained once is reused for the manager's lifetime.
     */
    private final Map<ServiceReference<ICreatingItemProvider>, ICreatingItemProvider> acquiredProviders = new HashMap<>();

    private volatile boolean initialized = false;

    private static final CreatingItemProviderManager instance = new CreatingItemProviderManager();

    public static CreatingItemProviderManager getInstance() {
        return instance;
    }

    private CreatingItemProviderManager() {

    }

    /**
     * Never returns null, but the result is empty while no provider supplies items, and each such
     * call rescans the registry.
     */
    public Collection<ICreatingItem> getCreationItems() {
        ensureInitialized();
        return creationItems;
    }

    /**
     * Returns null for an id that no handler registered.
     */
    public ICreatingItemActionHandler getActionHandlerById(String id) {
        ensureInitialized();

        return actionHandlers.get(id);
    }

    /**
     * Example: a first call with no providers yields an empty list and leaves initialized false,
     * so the next call scans again. Once items appear, later calls return the cached collections.
     * Handlers alone do not count.
     */
    private synchronized void ensureInitialized() {
        if (!initialized) {
            initialize();
            if (creationItems != null && !creationItems.isEmpty()) {
                initialized = true;
            }
        }
    }

    /**
     * Rebuilds the item and action handler collections from the registered providers.
     */
    private void initialize() {
        // Fresh collections are filled and then replace the old ones, so a retry does not duplicate
        // earlier items or handlers.
        Collection<ICreatingItem> creationItems = new LinkedList<>();
        Map<String, ICreatingItemActionHandler> actionHandlers = new HashMap<>();

        // Any scan failure surfaces here only as a shorter or empty provider list.
        Collection<ICreatingItemProvider> itemProviders = scanRegisteredCreationItemProviders();

        for (ICreatingItemProvider provider : itemProviders) {
            // Isolates providers from each other. If getCreatingItems succeeds but
            // getActionHandlers throws, that provider's items stay in the result while its
            // handlers are dropped.
            try {
                Collection<ICreatingItem> items = provider.getCreatingItems();
                if (items != null) {
                    creationItems.addAll(items);
                }

                Collection<ICreatingItemActionHandler> handlers = provider.getActionHandlers();
                if (handlers != null) {
                    for (ICreatingItemActionHandler handler : handlers) {
                        // The first handler in scan order wins. Since the default getId is the
                        // class name, two instances of the same handler class collide here.
                        if (actionHandlers.containsKey(handler.getId())) {
                            ExceptionHandler.process(new Exception("Duplicate action handler id found: " //$NON-NLS-1$
                                    + handler.getId() + ", ignore the later one.")); //$NON-NLS-1$
                        } else {
                            actionHandlers.put(handler.getId(), handler);
                        }
                    }
                }

            } catch (Throwable e) {
                ExceptionHandler.process(e);
            }
        }
        // Assigned only after the loop, so a reader never sees a half-built collection.
        this.actionHandlers = actionHandlers;
        this.creationItems = creationItems;
    }

    private Collection<ICreatingItemProvider> scanRegisteredCreationItemProviders() {
        Collection<ICreatingItemProvider> itemProviders = new LinkedList<>();

        try {
            // Serializes scans and guards acquiredProviders.
            synchronized (ICreatingItemProvider.class) {
                // look up the registered providers through the context of this class's bundle
                BundleContext bc = FrameworkUtil.getBundle(CreatingItemProviderManager.class).getBundleContext();

                Collection<ServiceReference<ICreatingItemProvider>> serviceReferences = bc
                        .getServiceReferences(ICreatingItemProvider.class, null);

                // A null reference collection produces an empty provider list.
                if (serviceReferences == null) {
                    return itemProviders;
                }

                for (ServiceReference<ICreatingItemProvider> sr : serviceReferences) {
                    try {
                        ICreatingItemProvider impl = acquiredProviders.get(sr);
                        if (impl == null) {
                            // Asks the framework only on a cache miss; a null service is not
                            // cached, so it is retried on the next scan.
                            impl = bc.getService(sr);
                            if (impl != null) {
                                acquiredProviders.put(sr, impl);
                            }
                        }
                        // OSGi returns a null bundle for an unregistered service, so a cached
                        // provider whose service went away is skipped, though it stays in the
                        // cache.
                        if (impl != null && sr.getBundle() != null) {
                            itemProviders.add(impl);
                        }
                    } catch (Throwable e) {
                        // One failing reference does not stop the remaining providers from being
                        // collected.
                        ExceptionHandler.process(e);
                    }
                }
            }

        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }

        return itemProviders;
    }

}
