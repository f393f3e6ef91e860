// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.talend.model.tac.admin.*;

import host.model.HostEFactoryImpl;

/**
 * Unlike a generated EMF factory, this stub declares no static init() or getAdminPackage(). It
 * also has no createFromString or convertToString for the authorization-type enum, so it only
 * builds the five classes.
 */
public class AdminFactoryImpl extends HostEFactoryImpl implements AdminFactory {

    @Override
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
        case AdminPackage.USER:
            return createUser();
        case AdminPackage.PROJECT:
            return createProject();
        case AdminPackage.USER_PROJECT_AUTHORIZATION:
            return createUserProjectAuthorization();
        case AdminPackage.PROJECT_REFERENCE:
            return createProjectReference();
        case AdminPackage.CONFIGURATION:
            return createConfiguration();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public User createUser() {
        return new UserImpl();
    }

    @Override
    public Project createProject() {
        return new ProjectImpl();
    }

    @Override
    public UserProjectAuthorization createUserProjectAuthorization() {
        return new UserProjectAuthorizationImpl();
    }

    @Override
    public ProjectReference createProjectReference() {
        return new ProjectReferenceImpl();
    }

    @Override
    public Configuration createConfiguration() {
        return new ConfigurationImpl();
    }
}
