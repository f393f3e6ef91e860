/*
 * Gets a username and password by asking a registered Git UI service to show its
 * change-credentials dialog on the SWT display thread. getCredentials runs this through syncExec
 * and passes the URI, the initial user and whether the remote client factory allows storing
 * credentials. Element 0 of the returned pair becomes the user and element 1 the password. An
 * AtomicReference carries the result out of the runnable and stays null when no service is
 * registered or the dialog returns nothing.
 */
package org.talend.repository.gitprovider.core;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.remoteprovider.client.ClientFactory;

public class CustomEGitCredentialsProvider extends EGitCredentialsProvider {

    public CustomEGitCredentialsProvider(String user, String password) {
        super(user, password);
    }

    @Override
    protected UserPasswordCredentials getCredentials(final URIish uri, final String initUser) {
        final AtomicReference<UserPasswordCredentials> aRef = new AtomicReference<UserPasswordCredentials>(null);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                Shell shell = DisplayUtils.getDefaultShell();
                if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitUIProviderService.class)) {
                    IGitUIProviderService gitUIService = (IGitUIProviderService) GlobalServiceRegister.getDefault()
                            .getService(IGitUIProviderService.class);
                    boolean canStoreCredentials = ClientFactory.getInstance().storeCredentialInStudio();
                    String[] credentials = gitUIService.changeCredentials(shell, uri, initUser, canStoreCredentials);
                    if (credentials != null) {
                        aRef.set(new UserPasswordCredentials(credentials[0], credentials[1]));
                    }
                }
            }
        });
        return aRef.get();
    }
}
