package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.remoteprovider.actions.RemoteLockAction;
import org.talend.repository.remoteprovider.actions.RemoteUnLockAction;

import host.HostWindow;
import host.Launcher;

/**
 * The Lock and Unlock actions of the repository tree, run on a node as the host's menu runs them.
 */
public class RemoteActionsTest {

    @BeforeAll
    static void logon() throws Exception {
        RemoteServerFixture.logon();
        // the git storage answers that the project is in git, in the normal (remote) mode
        GlobalServiceRegister.getDefault().registerService(IGITProviderService.class,
                Proxy.newProxyInstance(RemoteActionsTest.class.getClassLoader(), new Class<?>[] { IGITProviderService.class },
                        (proxy, method, args) -> {
                            switch (method.getName()) {
                            case "isProjectInGitMode": //$NON-NLS-1$
                            case "isGITProject": //$NON-NLS-1$
                                return true;
                            case "getMode": //$NON-NLS-1$
                                return RemoteHandler.NORMAL_MODE;
                            default:
                                return method.getReturnType() == boolean.class ? false : null;
                            }
                        }));
    }

    /**
     * The display the menu ran on goes with the test: a display left on this thread would be waited on (and never
     * woken) by the lock updates of the next tests.
     */
    @AfterAll
    static void disposeDisplay() {
        Display.getDefault().dispose();
    }

    @Test
    void lockAndUnlockActionsOfTheTree() throws Exception {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel("action_job"); //$NON-NLS-1$
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        ProxyRepositoryFactory.getInstance().create(item, Path.EMPTY);
        ProjectRepositoryNode.getInstance().cleanup();
        String node = Launcher.listTree().stream().filter(p -> p.endsWith("/action_job")).findFirst().get(); //$NON-NLS-1$

        // unlocking needs a lock of the user
        assertFalse(HostWindow.runAction(RemoteUnLockAction.ID, node));
        assertTrue(HostWindow.runAction(RemoteLockAction.ID, node));
        assertEquals("action_job", RemoteServerFixture.state().getJSONArray("locks").getJSONObject(0).getString("itemLabel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(HostWindow.runAction(RemoteUnLockAction.ID, node));
        assertEquals(0, RemoteServerFixture.state().getJSONArray("locks").length()); //$NON-NLS-1$
    }
}
