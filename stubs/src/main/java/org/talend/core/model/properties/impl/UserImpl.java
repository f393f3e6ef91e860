// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import java.util.Date;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.UserProjectAuthorization;
import org.eclipse.emf.common.util.EList;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;

public class UserImpl extends HostEObjectImpl implements User {

    protected UserImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.USER;
    }

    @Override
    public String getLogin() {
        return (String) eGet(PropertiesPackage.USER__LOGIN, true, true);
    }

    @Override
    public void setLogin(String value) {
        eSet(PropertiesPackage.USER__LOGIN, value);
    }

    @Override
    public byte[] getPassword() {
        return (byte[]) eGet(PropertiesPackage.USER__PASSWORD, true, true);
    }

    @Override
    public void setPassword(byte[] value) {
        eSet(PropertiesPackage.USER__PASSWORD, value);
    }

    @Override
    public String getFirstName() {
        return (String) eGet(PropertiesPackage.USER__FIRST_NAME, true, true);
    }

    @Override
    public void setFirstName(String value) {
        eSet(PropertiesPackage.USER__FIRST_NAME, value);
    }

    @Override
    public String getLastName() {
        return (String) eGet(PropertiesPackage.USER__LAST_NAME, true, true);
    }

    @Override
    public void setLastName(String value) {
        eSet(PropertiesPackage.USER__LAST_NAME, value);
    }

    @Override
    public Date getCreationDate() {
        return (Date) eGet(PropertiesPackage.USER__CREATION_DATE, true, true);
    }

    @Override
    public void setCreationDate(Date value) {
        eSet(PropertiesPackage.USER__CREATION_DATE, value);
    }

    @Override
    public Date getDeleteDate() {
        return (Date) eGet(PropertiesPackage.USER__DELETE_DATE, true, true);
    }

    @Override
    public void setDeleteDate(Date value) {
        eSet(PropertiesPackage.USER__DELETE_DATE, value);
    }

    @Override
    public boolean isDeleted() {
        Object value = eGet(PropertiesPackage.USER__DELETED, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setDeleted(boolean value) {
        eSet(PropertiesPackage.USER__DELETED, value);
    }

    @Override
    public boolean isTechnical() {
        Object value = eGet(PropertiesPackage.USER__TECHNICAL, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setTechnical(boolean value) {
        eSet(PropertiesPackage.USER__TECHNICAL, value);
    }

    @Override
    public String getType() {
        return (String) eGet(PropertiesPackage.USER__TYPE, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(PropertiesPackage.USER__TYPE, value);
    }

    @Override
    public String getAdditionnalData() {
        return (String) eGet(PropertiesPackage.USER__ADDITIONNAL_DATA, true, true);
    }

    @Override
    public void setAdditionnalData(String value) {
        eSet(PropertiesPackage.USER__ADDITIONNAL_DATA, value);
    }

    @Override
    public String getAuthenticationInfo() {
        return (String) eGet(PropertiesPackage.USER__AUTHENTICATION_INFO, true, true);
    }

    @Override
    public void setAuthenticationInfo(String value) {
        eSet(PropertiesPackage.USER__AUTHENTICATION_INFO, value);
    }

    @Override
    public String getGitAuthenticationInfo() {
        return (String) eGet(PropertiesPackage.USER__GIT_AUTHENTICATION_INFO, true, true);
    }

    @Override
    public void setGitAuthenticationInfo(String value) {
        eSet(PropertiesPackage.USER__GIT_AUTHENTICATION_INFO, value);
    }

    @Override
    public String getLdapId() {
        return (String) eGet(PropertiesPackage.USER__LDAP_ID, true, true);
    }

    @Override
    public void setLdapId(String value) {
        eSet(PropertiesPackage.USER__LDAP_ID, value);
    }

    @Override
    public String getLdapLogin() {
        return (String) eGet(PropertiesPackage.USER__LDAP_LOGIN, true, true);
    }

    @Override
    public void setLdapLogin(String value) {
        eSet(PropertiesPackage.USER__LDAP_LOGIN, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<UserProjectAuthorization> getProjectAuthorization() {
        return (EList<UserProjectAuthorization>) eGet(PropertiesPackage.USER__PROJECT_AUTHORIZATION, true, true);
    }
}
