// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;
import org.talend.core.model.properties.UserProjectAuthorization;
import org.talend.core.model.properties.UserProjectAuthorizationType;

/**
 * Stores a user's authorization on a project. It keeps no fields of its own: each getter and
 * setter passes its PropertiesPackage feature ID to the inherited eGet or eSet.
 */
public class UserProjectAuthorizationImpl extends HostEObjectImpl implements UserProjectAuthorization {

    protected UserProjectAuthorizationImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.USER_PROJECT_AUTHORIZATION;
    }

    @Override
    public User getUser() {
        return (User) eGet(PropertiesPackage.USER_PROJECT_AUTHORIZATION__USER, true, true);
    }

    @Override
    public void setUser(User value) {
        eSet(PropertiesPackage.USER_PROJECT_AUTHORIZATION__USER, value);
    }

    @Override
    public Project getProject() {
        return (Project) eGet(PropertiesPackage.USER_PROJECT_AUTHORIZATION__PROJECT, true, true);
    }

    @Override
    public void setProject(Project value) {
        eSet(PropertiesPackage.USER_PROJECT_AUTHORIZATION__PROJECT, value);
    }

    @Override
    public UserProjectAuthorizationType getType() {
        return (UserProjectAuthorizationType) eGet(PropertiesPackage.USER_PROJECT_AUTHORIZATION__TYPE, true, true);
    }

    @Override
    public void setType(UserProjectAuthorizationType value) {
        eSet(PropertiesPackage.USER_PROJECT_AUTHORIZATION__TYPE, value);
    }
}
