/*
 * Builds SvnEclipseHandler objects around an SVN client whose login and password come from several
 * sources. The online path takes the user's SVN login, which project credentials can replace. In a
 * UI session, missing credentials or a pending reset lead to a secure-store lookup and then a
 * prompt. The static user and password kept from a prompt are reused by later calls until
 * resetPassword zeroes the password. The OTP and offline modes skip all this and let
 * SvnHandlerFactory build the handler. A separate global handler is kept, and an SvnEventNotifier
 * is attached to its client.
 */
package org.talend.repository.svnprovider;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.User;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.UserAuthenticationInfo;
import org.talend.repository.remoteprovider.UserAuthenticationInfoHelper;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.svnprovider.ui.dialog.SvnCredentialDialog;
import org.talend.repository.svnprovider.utils.SvnSecureStoreUtils;
import org.tigris.subversion.javahl.SVNClientInterface;

public class SvnEclipseHandlerFactory {

    /**
     * Login of the last user whose SVN info was read; when a different login arrives, any pending
     * reset is dropped.
     */
    public static String userLogin;

    /**
     * Held as a char array so resetPassword can zero it in place; isNewSvnPasswordSet treats an
     * all-zero or null array as no password.
     */
    private static char[] newSvnPassword;

    /**
     * User name from the last secure-store lookup or accepted prompt; it fills the prompt's user
     * field on later prompts.
     */
    private static String newSvnUser;

    /**
     * When true, the secure store or prompt is consulted even if credentials are already present;
     * it is cleared after a prompt or when the login changes.
     */
    private static boolean resetPassword = false;

    /**
     * Shared handler set through setGlobalHandler; it is null until then.
     */
    private static SvnEclipseHandler globalSvnHandler;

    static {
        // init SvnHandler
        SvnHandler.setAllowConcurrentOperations(false);
    }

    /**
     * Delegates with NORMAL_MODE and without forcing decorated commit messages.
     */
    public static SvnEclipseHandler getSvnEclipseHandler(Project project) throws PersistenceException {
        return getSvnEclipseHandler(project, SvnHandler.NORMAL_MODE, false);
    }

    public static SvnEclipseHandler getSvnEclipseHandler(Project project, int mode) throws PersistenceException {
        return getSvnEclipseHandler(project, mode, false);
    }

    /**
     * Online, non-OTP modes configure a new client here; OTP and offline modes are handed to
     * SvnHandlerFactory.getSvnHandler.
     */
    public static SvnEclipseHandler getSvnEclipseHandler(Project project, int mode, boolean decoratedEvenIfCustomLog)
            throws PersistenceException {
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);

        SvnHandler svnHandler = null;
        // for otp, need to use local provider without generating svn projects
        if (!getRepositoryContext().isOtp() && mode != SvnHandler.OFFLINE_MODE) {
            String svnUser = null;
            String svnPass = null;

            User user = getRepositoryContext().getUser();
            // When the studio stores credentials, the user's SVN info is ignored, and the dialog
            // below may offer to save what is typed.
            boolean takeCredentialInStudio = ClientFactory.getInstance().storeCredentialInStudio();

            UserAuthenticationInfo authenticationInfo = null;
            if (takeCredentialInStudio) {
                // Both values are null, so the login check below leaves svnUser and svnPass null
                // unless project credentials fill them.
                authenticationInfo = new UserAuthenticationInfo(null, null);
            } else {
                authenticationInfo = UserAuthenticationInfoHelper.fromUserSvnInfo(user);

                // if not login in same time on the same studio for different user on different project,
                // we can't resetPassword
                if (!StringUtils.equals(userLogin, user.getLogin())) {
                    // A reset requested while another login was active does not carry over to this
                    // user.
                    resetPassword = false;
                }
                userLogin = user.getLogin();
            }

            String authLogin = authenticationInfo.getLogin();
            String authPasswd = authenticationInfo.getPasswd();
            // The user's credentials count only with a non-empty login, and the password may still
            // be null, which later triggers the lookup.
            if (!takeCredentialInStudio && authLogin != null && authLogin.length() > 0) {
                svnUser = authLogin;
                svnPass = authPasswd;
            }
            // if apis needs usre name password from project, set the project ones.
            // Otherwise, use the user's
            if (UserAuthenticationInfoHelper.takeSVNProjectCredentials()) {
                // Project credentials replace the user's whenever the helper requires them; a null
                // result keeps the earlier values.
                UserAuthenticationInfo userAuthenticationInfo = UserAuthenticationInfoHelper.getProjectUserAuth(project);
                if (userAuthenticationInfo != null) {
                    svnUser = userAuthenticationInfo.getLogin();
                    svnPass = userAuthenticationInfo.getPasswd();
                }
            }

            IPath svnStateLocation = SvnActivator.getDefault().getStateLocation();
            SVNClientInterface svnClient = SvnHandlerFactory.createSvnClient(svnStateLocation.toPortableString());
            // Either value may be null here; in a UI session it may be replaced below.
            svnClient.username(svnUser);
            svnClient.password(svnPass);
            boolean useDecoratedMsg = true;
            // In headless mode nothing is prompted, the message stays decorated and the client
            // keeps the credentials set above.
            if (!CommonsPlugin.isHeadless()) {
                if (!decoratedEvenIfCustomLog) {
                    // Decoration is turned off only for projects with a custom log, unless the
                    // caller forced it.
                    useDecoratedMsg = !projectUrl.getSettings().isCustomLog();
                }

                boolean emptyUser = svnUser == null || svnUser.length() == 0;
                // Only a null password counts as missing, while the user also counts as missing
                // when empty.
                boolean emptySvnPass = svnPass == null;
                if (emptySvnPass || emptyUser || resetPassword) {
                    // A password from an earlier prompt or lookup in this session is reused
                    // without asking again.
                    boolean hasSetSvnPass = isNewSvnPasswordSet();
                    if (!hasSetSvnPass) {
                        // getting credentials from secure store
                        String[] credentials = SvnSecureStoreUtils.getCredentials(projectUrl.getLocation());
                        if (credentials != null) {
                            // Index 0 is read as the user and index 1 as the password.
                            newSvnUser = credentials[0];
                            newSvnPassword = credentials[1].toCharArray();
                            hasSetSvnPass = isNewSvnPasswordSet();
                        }
                    }

                    if (!hasSetSvnPass) {
                        // prompt for credentials
                        final String svnUserName = newSvnUser == null ? svnUser : newSvnUser;
                        // syncExec runs the dialog on the UI thread and blocks until it closes, so
                        // the static fields are set before they are read below.
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                SvnCredentialDialog dialog = new SvnCredentialDialog(Display.getDefault().getActiveShell(),
                                        projectUrl.getLocation(), svnUserName);
                                // Storing in the secure store is offered only when the studio
                                // keeps credentials.
                                dialog.setCanStoreCredentials(takeCredentialInStudio);
                                if (dialog.open() == SvnCredentialDialog.OK) {

                                    newSvnUser = dialog.getUser();
                                    newSvnPassword = dialog.getPassword().toCharArray();

                                    // store credentials in secure store
                                    if (dialog.getStoreInSecureStore() && newSvnUser != null && isNewSvnPasswordSet()) {
                                        SvnSecureStoreUtils.storeCredentials(newSvnUser, new String(newSvnPassword),
                                                projectUrl.getLocation());
                                    }
                                }
                            }

                        });
                        // The reset is cleared whether the dialog was confirmed or cancelled, so
                        // one reset prompts once.
                        resetPassword = false;
                    }

                    // After a cancel with nothing cached, the client keeps the credentials it was
                    // given above.
                    if (newSvnUser != null) {
                        svnClient.username(newSvnUser);
                    }
                    if (isNewSvnPasswordSet()) {
                        svnClient.password(new String(newSvnPassword));
                    }
                }
            }
            if (useDecoratedMsg) {
                // Commit messages are decorated using the project's commit log pattern.
                svnHandler = new DecoratedMessageSvnHandler(svnClient, mode, projectUrl.getCommitLogPattern());
            } else {
                svnHandler = new SvnHandler(svnClient, mode);
            }
        } else {
            IPath svnStateLocation = SvnActivator.getDefault().getStateLocation();
            // No credentials are set here; the factory builds the handler from the project and
            // mode.
            svnHandler = SvnHandlerFactory.getSvnHandler(project, mode, svnStateLocation.toPortableString());
        }

        return new SvnEclipseHandler(svnHandler);
    }

    private static RepositoryContext getRepositoryContext() {
        // The context is read from the core plugin's context under the key repositoryContext.
        RepositoryContext repositoryContext = (RepositoryContext) CorePlugin.getContext().getProperty(
                "repositoryContext"); //$NON-NLS-1$
        return repositoryContext;
    }

    /**
     * Passing null clears the global handler; otherwise file notifications from its client are
     * forwarded to the registered listeners.
     */
    public static void setGlobalHandler(SvnEclipseHandler svnHandler) {
        SvnEclipseHandlerFactory.globalSvnHandler = svnHandler;
        if (SvnEclipseHandlerFactory.globalSvnHandler != null) {
            SVNClientInterface svnClient = SvnEclipseHandlerFactory.globalSvnHandler.getSvnClient();
            if (svnClient != null) {
                svnClient.notification2(new SvnEventNotifier());
            }
        }
    }

    public static SvnEclipseHandler getGlobalHandler() {
        return SvnEclipseHandlerFactory.globalSvnHandler;
    }

    /**
     * Zeroing the cached password makes the next call look credentials up again, even with
     * forceReset false, if the user or password is missing; a null URL leaves the secure store
     * untouched.
     */
    public static void resetPassword(String projectUrl, boolean forceReset) {
        resetPassword = forceReset;
        if (newSvnPassword != null) {
            Arrays.fill(newSvnPassword, (char) 0);
        }

        if (projectUrl != null) {
            SvnSecureStoreUtils.clearCredentials(projectUrl);
        }
    }

    /**
     * For example, an array of three zero chars returns false, and the same array with one
     * non-zero char returns true.
     */
    private static boolean isNewSvnPasswordSet() {
        if (newSvnPassword != null) {
            for (char c : newSvnPassword) {
                if (c != 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Input dialog whose text field masks typing, by adding SWT.PASSWORD to the parent's text
     * style.
     */
    static class PasswordDialog extends InputDialog {

        /**
         * Creates an input dialog with OK and Cancel buttons. Note that the dialog will have no visual representation
         * (no widgets) until it is told to open.
         * <p>
         * Note that the <code>open</code> method blocks for input dialogs.
         * </p>
         * 
         * @param parentShell the parent shell, or <code>null</code> to create a top-level shell
         * @param dialogTitle the dialog title, or <code>null</code> if none
         * @param dialogMessage the dialog message, or <code>null</code> if none
         * @param initialValue the initial input value, or <code>null</code> if none (equivalent to the empty string)
         * @param validator an input validator, or <code>null</code> if none
         */
        public PasswordDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
                IInputValidator validator) {
            super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        }

        @Override
        protected int getInputTextStyle() {
            return super.getInputTextStyle() | SWT.PASSWORD;
        }

    }

}
