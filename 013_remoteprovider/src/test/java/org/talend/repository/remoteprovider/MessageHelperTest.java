package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;

/**
 * The commit messages name the user logged on, whose email is kept until the next logon.
 */
public class MessageHelperTest {

    @Test
    void theHeadOfTheMessagesNamesTheUserLoggedOn() throws Exception {
        RemoteServerFixture.start();
        RepositoryContext context = org.talend.core.repository.model.ProxyRepositoryFactory.getInstance().getRepositoryContext();
        User loggedOn = context.getUser();
        User other = PropertiesFactory.eINSTANCE.createUser();
        other.setLogin(RemoteServerFixture.OTHER);
        try {
            RemoteHandler.clean();
            context.setUser(other);
            assertTrue(new MessageHelper().getHeadMsg().startsWith("User '" + RemoteServerFixture.OTHER + "' at ")); //$NON-NLS-1$ //$NON-NLS-2$
            // kept until the next logon cleans it
            context.setUser(loggedOn);
            assertTrue(new MessageHelper().getHeadMsg().startsWith("User '" + RemoteServerFixture.OTHER + "' at ")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            context.setUser(loggedOn);
            RemoteHandler.clean();
        }
        assertTrue(new MessageHelper().getHeadMsg().startsWith("User '" + loggedOn.getLogin() + "' at ")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
