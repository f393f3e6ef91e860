/*
 * Handles a selection that tests a connection; the event data carries a ConnectionBean whose "url"
 * dynamic field is the admin URL. It first places the user in the repository context and validates
 * the PAT, stopping with an error dialog if validation fails or throws. It then gets a client for
 * the URL, checks the version and lists projects with the bean's credentials. When at least one
 * project is returned, it confirms that the context user appears among that project's users. Any
 * failure in this second stage shows an error dialog; otherwise a Success dialog opens.
 */
package org.talend.repository.remoteprovider;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.ui.login.LoginHelper;

/**
* Shows if administrator url is valid and login(password) exists
* 
*/
public class CheckListener implements SelectionListener {

    /**
     * Used as both the title and the text of the dialog shown when every check passes.
     */
    private static final String SUCCESS = "Success";

    private static final String FAILURE = "Failure";

    /**
     * Default selection (such as Enter) is ignored.
     */
    public void widgetDefaultSelected(SelectionEvent selectionEvent) {
    }

    public void widgetSelected(SelectionEvent selectionEvent) {
        // The cast requires the widget to have put a ConnectionBean into the event data.
        ConnectionBean connectionBean = (ConnectionBean) selectionEvent.data;
        String adminUrl = (String) connectionBean.getDynamicFields().get("url");

        User user = LoginHelper.getUser(connectionBean);
        // Must run before the checks, because checkRepositoryContextUser reads the user back from
        // this context.
        LoginHelper.setRepositoryContextInContext(connectionBean, user, null, null);
        try {
            if (!LoginHelper.validatePAT(connectionBean)) {
                MessageDialog.openError(selectionEvent.display.getActiveShell(), FAILURE,
                        Messages.getString("CheckListener.invalidPAT.message", 60));
                return;
            }
        } catch (Exception exception) {
            // A thrown validation error is logged and reported as a network problem, unlike a
            // plain false result, which shows the invalid-PAT message.
            ExceptionHandler.process(exception);
            MessageDialog.openError(selectionEvent.display.getActiveShell(), FAILURE,
                    Messages.getString("CheckListener.invalidPAT.network.error"));
            return;
        }

        try {
            IClient adminClient = ClientFactory.getInstance().getClient(adminUrl);
            adminClient.checkVersion();
            // Only the first project is used for the user check; an empty array skips that check
            // and still ends in the Success dialog.
            Project projects[] = adminClient.listProjects(connectionBean.getUser(), connectionBean.getPassword());
            if (projects.length > 0) {
                checkRepositoryContextUser(projects[0]);
            }
            MessageDialog.openInformation(selectionEvent.display.getActiveShell(), SUCCESS, SUCCESS);
        } catch (Exception exception) {
            ExceptionHandler.process(exception);
            String title = exception.getMessage();
            // An exception without a message falls back to a generic localized title.
            if (StringUtils.isEmpty(title)) {
                title = Messages.getString("CheckListener.exception.message");
            }
            ExceptionMessageDialog.openError(selectionEvent.display.getActiveShell(), FAILURE, title, exception);
        }
    }

    /**
     * Collects every User object in the project's EMF resource and returns as soon as one has a
     * login or LDAP login equal to the context user's login. The comparison is case-sensitive. A
     * missing context or no match throws IllegalStateException, which widgetSelected reports as a
     * failure.
     */
    private void checkRepositoryContextUser(Project project) {
        Resource resource = project.getEmfProject().eResource();
        Collection<User> remoteUsers = EcoreUtil.getObjectsByType(resource.getContents(), PropertiesPackage.eINSTANCE.getUser());
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext repositoryContext = (RepositoryContext) ctx.getProperty("repositoryContext");
        if (repositoryContext != null) {
            String userLogin = repositoryContext.getUser().getLogin();
            for (User remoteUser : remoteUsers) {
                if (remoteUser.getLogin().equals(userLogin)) {
                    return;
                } else if (remoteUser.getLdapLogin() != null && remoteUser.getLdapLogin().equals(userLogin)) {
                    return;
                }
            }
        }
        // No user found
        throw new IllegalStateException(Messages.getString("CheckListener.notFoundRepositoryContextUser.message"));
    }

}
