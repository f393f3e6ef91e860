// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.admin.User;

public class UserImpl extends HostEObjectImpl implements User {

    protected UserImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return AdminPackage.eINSTANCE.getUser();
    }

    @Override
    public String getLogin() {
        return (String) eGet(AdminPackage.USER__LOGIN, true, true);
    }

    @Override
    public void setLogin(String value) {
        eSet(AdminPackage.USER__LOGIN, value);
    }

    @Override
    public byte[] getPassword() {
        return (byte[]) eGet(AdminPackage.USER__PASSWORD, true, true);
    }

    @Override
    public void setPassword(byte[] value) {
        eSet(AdminPackage.USER__PASSWORD, value);
    }

    @Override
    public String getFirstName() {
        return (String) eGet(AdminPackage.USER__FIRST_NAME, true, true);
    }

    @Override
    public void setFirstName(String value) {
        eSet(AdminPackage.USER__FIRST_NAME, value);
    }

    @Override
    public String getLastName() {
        return (String) eGet(AdminPackage.USER__LAST_NAME, true, true);
    }

    @Override
    public void setLastName(String value) {
        eSet(AdminPackage.USER__LAST_NAME, value);
    }

    @Override
    public String getAuthenticationInfo() {
        return (String) eGet(AdminPackage.USER__AUTHENTICATION_INFO, true, true);
    }

    @Override
    public void setAuthenticationInfo(String value) {
        eSet(AdminPackage.USER__AUTHENTICATION_INFO, value);
    }

    @Override
    public String getGitAuthenticationInfo() {
        return (String) eGet(AdminPackage.USER__GIT_AUTHENTICATION_INFO, true, true);
    }

    @Override
    public void setGitAuthenticationInfo(String value) {
        eSet(AdminPackage.USER__GIT_AUTHENTICATION_INFO, value);
    }

    @Override
    public String getType() {
        return (String) eGet(AdminPackage.USER__TYPE, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(AdminPackage.USER__TYPE, value);
    }

    @Override
    public String getAdditionnalData() {
        return (String) eGet(AdminPackage.USER__ADDITIONNAL_DATA, true, true);
    }

    @Override
    public void setAdditionnalData(String value) {
        eSet(AdminPackage.USER__ADDITIONNAL_DATA, value);
    }

    @Override
    public boolean isTechnical() {
        Object value = eGet(AdminPackage.USER__TECHNICAL, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setTechnical(boolean value) {
        eSet(AdminPackage.USER__TECHNICAL, value);
    }

    @Override
    public String getLdapId() {
        return (String) eGet(AdminPackage.USER__LDAP_ID, true, true);
    }

    @Override
    public void setLdapId(String value) {
        eSet(AdminPackage.USER__LDAP_ID, value);
    }

    @Override
    public String getLdapLogin() {
        return (String) eGet(AdminPackage.USER__LDAP_LOGIN, true, true);
    }

    @Override
    public void setLdapLogin(String value) {
        eSet(AdminPackage.USER__LDAP_LOGIN, value);
    }
}
