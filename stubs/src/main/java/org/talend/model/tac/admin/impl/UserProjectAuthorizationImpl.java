// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.admin.Project;
import org.talend.model.tac.admin.User;
import org.talend.model.tac.admin.UserProjectAuthorization;
import org.talend.model.tac.admin.UserProjectAuthorizationType;

public class UserProjectAuthorizationImpl extends HostEObjectImpl implements UserProjectAuthorization {

    protected UserProjectAuthorizationImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return AdminPackage.eINSTANCE.getUserProjectAuthorization();
    }

    @Override
    public User getUser() {
        return (User) eGet(AdminPackage.USER_PROJECT_AUTHORIZATION__USER, true, true);
    }

    @Override
    public void setUser(User value) {
        eSet(AdminPackage.USER_PROJECT_AUTHORIZATION__USER, value);
    }

    @Override
    public Project getProject() {
        return (Project) eGet(AdminPackage.USER_PROJECT_AUTHORIZATION__PROJECT, true, true);
    }

    @Override
    public void setProject(Project value) {
        eSet(AdminPackage.USER_PROJECT_AUTHORIZATION__PROJECT, value);
    }

    @Override
    public UserProjectAuthorizationType getType() {
        return (UserProjectAuthorizationType) eGet(AdminPackage.USER_PROJECT_AUTHORIZATION__TYPE, true, true);
    }

    @Override
    public void setType(UserProjectAuthorizationType value) {
        eSet(AdminPackage.USER_PROJECT_AUTHORIZATION__TYPE, value);
    }
}
