/*
 * Registers creating-item providers as OSGi services and checks what the manager singleton gathers
 * from them. The first call, made before any provider is registered, finds no items, yet a later
 * call sees the providers registered after it, so an empty scan is not kept. One provider returns
 * nulls, one throws, one works and one returns no items but another handler of the same class.
 * Only the working provider's item is listed, and a lookup by the handler's id returns the first
 * handler registered.
 */
package org.talend.repository.ui.creating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import host.Launcher;

/** The manager's scan of the registered providers: retried until it finds items; bad providers and duplicates. */
class CreatingItemProviderManagerTest {

    /**
     * The lookup by Handler.class.getName() returning the first instance shows that every Handler
     * reports its class name as its id, so both instances share one id.
     */
    static class Handler implements ICreatingItemActionHandler {

        @Override
        public void handleAction() {
        }
    }

    /**
     * The provider returns the given collections as they are, null included.
     */
    static ICreatingItemProvider provider(Collection<ICreatingItem> items, Collection<ICreatingItemActionHandler> handlers) {
        return new AbsCreatingItemProvider() {

            @Override
            public Collection<ICreatingItem> getCreatingItems() {
                return items;
            }

            @Override
            public Collection<ICreatingItemActionHandler> getActionHandlers() {
                return handlers;
            }
        };
    }

    @Test
    void scanIsRetriedUntilItemsAreFoundAndKeepsTheFirstHandlerOfAnId() {
        Launcher.start();
        CreatingItemProviderManager manager = CreatingItemProviderManager.getInstance();
        assertTrue(manager.getCreationItems().isEmpty());

        BundleContext context = FrameworkUtil.getBundle(CreatingItemProviderManager.class).getBundleContext();
        Handler first = new Handler();
        CreatingItem job = new CreatingItem(CreatingItemCategory.DATA_INTEGRATION, CreatingItemDisplayGroup.Job,
                new CreatingItemDisplayBean("Job", "", null), null, first.getId());
        // Order of registration: a provider returning nulls, the one holding the job and the first
        // handler, one whose item call throws, and one with no items and a second handler of the
        // same id.
        context.registerService(ICreatingItemProvider.class, provider(null, null), null);
        context.registerService(ICreatingItemProvider.class, provider(List.of(job), List.of(first)), null);
        context.registerService(ICreatingItemProvider.class, new AbsCreatingItemProvider() {

            @Override
            public Collection<ICreatingItem> getCreatingItems() {
                throw new IllegalStateException("broken provider");
            }

            @Override
            public Collection<ICreatingItemActionHandler> getActionHandlers() {
                return null;
            }
        }, null);
        context.registerService(ICreatingItemProvider.class, provider(List.of(), List.of(new Handler())), null);

        // Neither the null collections nor the thrown exception keeps the job from being listed.
        assertEquals(List.of(job), List.copyOf(manager.getCreationItems()));
        assertSame(first, manager.getActionHandlerById(Handler.class.getName()));
    }
}
