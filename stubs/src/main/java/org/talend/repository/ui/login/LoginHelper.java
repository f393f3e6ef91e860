// Stand-in for the host's logon helper: the connection chosen at logon.
package org.talend.repository.ui.login;

import org.talend.core.model.general.ConnectionBean;

public class LoginHelper {

    public static final String REMOTE_REPOSITORY_ID = "remote"; //$NON-NLS-1$

    private static final LoginHelper INSTANCE = new LoginHelper();

    private ConnectionBean currentSelectedConnBean;

    private final org.talend.core.prefs.PreferenceManipulator prefManipulator = new org.talend.core.prefs.PreferenceManipulator();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /** The logon preferences. */
    public org.talend.core.prefs.PreferenceManipulator getPrefManipulator() {
        return prefManipulator;
    }

    public ConnectionBean getCurrentSelectedConnBean() {
        return currentSelectedConnBean;
    }

    /** Set by the logon with the connection the user chose. */
    public void setCurrentSelectedConnBean(ConnectionBean connBean) {
        this.currentSelectedConnBean = connBean;
    }

    /** Whether the connection chosen at logon is one to the administration server. */
    public static boolean isRemotesConnection() {
        ConnectionBean conn = INSTANCE.getCurrentSelectedConnBean();
        return conn != null && REMOTE_REPOSITORY_ID.equals(conn.getRepositoryId());
    }

    /** Whether the connection is one of the cloud repository providers (ids "cloud_us", "cloud_eu", ...). */
    public static boolean isCloudConnection(ConnectionBean conn) {
        return conn != null && conn.getRepositoryId() != null && conn.getRepositoryId().startsWith("cloud"); //$NON-NLS-1$
    }

    // ---------------------------------------------------------------- remote connections

    /** The user of the connection: his login. */
    public static org.talend.core.model.properties.User getUser(ConnectionBean connection) {
        org.talend.core.model.properties.User user = org.talend.core.model.properties.PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(connection.getUser());
        return user;
    }

    /** Puts in the context a repository context of the connection: the user, his password and the connection fields. */
    public static void setRepositoryContextInContext(ConnectionBean connection, org.talend.core.model.properties.User user,
            org.talend.core.model.general.Project project, String branch) {
        org.talend.core.context.RepositoryContext repositoryContext = new org.talend.core.context.RepositoryContext();
        repositoryContext.setUser(user);
        repositoryContext.setClearPassword(connection.getPassword());
        repositoryContext.setFields(connection.getDynamicFields());
        repositoryContext.setProject(project);
        org.talend.core.CorePlugin.getContext().putProperty(org.talend.core.context.Context.REPOSITORY_CONTEXT_KEY,
                repositoryContext);
    }

    /** No token service is reached by the stand-in: a personal access token is valid when it is not blank. */
    public static boolean validatePAT(ConnectionBean connection) {
        return connection.getPassword() != null && !connection.getPassword().trim().isEmpty();
    }

    /** Whether the error, or one of its causes, is a refused authentication (HTTP 401). */
    public static boolean isAuthorizationException(Exception exception) {
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if (cause instanceof org.talend.commons.exception.ClientException
                    && ((org.talend.commons.exception.ClientException) cause).getHttpCode() == 401) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in keeps no update status of the projects: there is nothing to save. */
    public void saveUpdateStatus(org.talend.core.model.general.Project project) {
    }
}
