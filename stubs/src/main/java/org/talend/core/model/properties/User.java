// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;

import java.util.Date;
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

    Date getCreationDate();

    void setCreationDate(Date value);

    Date getDeleteDate();

    void setDeleteDate(Date value);

    boolean isDeleted();

    void setDeleted(boolean value);

    boolean isTechnical();

    void setTechnical(boolean value);

    String getType();

    void setType(String value);

    String getAdditionnalData();

    void setAdditionnalData(String value);

    String getAuthenticationInfo();

    void setAuthenticationInfo(String value);

    String getGitAuthenticationInfo();

    void setGitAuthenticationInfo(String value);

    String getLdapId();

    void setLdapId(String value);

    String getLdapLogin();

    void setLdapLogin(String value);

    EList<UserProjectAuthorization> getProjectAuthorization();
}
