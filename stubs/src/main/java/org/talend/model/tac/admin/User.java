// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.ecore.EObject;

public interface User extends EObject {

    String getLogin();

    void setLogin(String value);

    byte[] getPassword();

    void setPassword(byte[] value);

    String getFirstName();

    void setFirstName(String value);

    String getLastName();

    void setLastName(String value);

    String getAuthenticationInfo();

    void setAuthenticationInfo(String value);

    String getGitAuthenticationInfo();

    void setGitAuthenticationInfo(String value);

    String getType();

    void setType(String value);

    String getAdditionnalData();

    void setAdditionnalData(String value);

    boolean isTechnical();

    void setTechnical(boolean value);

    String getLdapId();

    void setLdapId(String value);

    String getLdapLogin();

    void setLdapLogin(String value);
}
