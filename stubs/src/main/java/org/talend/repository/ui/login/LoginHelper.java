// Stand-in for the host's logon helper: the connection chosen at logon.
package org.talend.repository.ui.login;

import org.talend.core.model.general.ConnectionBean;

public class LoginHelper {

    public static final String REMOTE_REPOSITORY_ID = "remote"; //$NON-NLS-1$

    private static final LoginHelper INSTANCE = new LoginHelper();

    private ConnectionBean currentSelectedConnBean;

    public static LoginHelper getInstance() {
        return INSTANCE;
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
}
