// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.model.tac.admin.*;

import host.model.HostEPackageImpl;

public class AdminPackageImpl extends HostEPackageImpl implements AdminPackage {

    private static boolean isInited;

    private EClass userClass;

    private EClass projectClass;

    private EClass userProjectAuthorizationClass;

    private EClass projectReferenceClass;

    private EClass configurationClass;

    private EEnum userProjectAuthorizationTypeEnum;

    private AdminPackageImpl() {
        super(eNS_URI, AdminFactory.eINSTANCE);
    }

    public static AdminPackage init() {
        if (isInited) {
            return (AdminPackage) EPackage.Registry.INSTANCE.getEPackage(AdminPackage.eNS_URI);
        }
        AdminPackageImpl thePackage = new AdminPackageImpl();
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    private void build() {
        userClass = createClass("User", User.class, false);
        projectClass = createClass("Project", Project.class, false);
        userProjectAuthorizationClass = createClass("UserProjectAuthorization", UserProjectAuthorization.class, false);
        projectReferenceClass = createClass("ProjectReference", ProjectReference.class, false);
        configurationClass = createClass("Configuration", Configuration.class, false);
        userProjectAuthorizationTypeEnum = createEnum("UserProjectAuthorizationType", UserProjectAuthorizationType.class,
                UserProjectAuthorizationType.values());
        addAttribute(userClass, "login", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "password", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        addAttribute(userClass, "firstName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "lastName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "authenticationInfo", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "gitAuthenticationInfo", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "additionnalData", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "technical", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(userClass, "ldapId", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "ldapLogin", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "id", EcorePackage.Literals.EINT, false, null);
        addAttribute(projectClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "language", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "technicalLabel", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "creationDate", EcorePackage.Literals.EDATE, false, null);
        addReference(projectClass, "author", userClass, false, false);
        addAttribute(projectClass, "url", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "reference", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(projectClass, "local", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(projectClass, "bigData", EcorePackage.Literals.EBOOLEAN, false, null);
        addReference(projectClass, "referencedProjects", projectReferenceClass, true, true);
        addReference(userProjectAuthorizationClass, "user", userClass, false, false);
        addReference(userProjectAuthorizationClass, "project", projectClass, false, false);
        addAttribute(userProjectAuthorizationClass, "type", userProjectAuthorizationTypeEnum, false, null);
        addReference(projectReferenceClass, "referencedProject", projectClass, false, false);
        addAttribute(projectReferenceClass, "referencedBranch", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectReferenceClass, "branch", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(configurationClass, "key", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(configurationClass, "value", EcorePackage.Literals.ESTRING, false, null);
    }

    @Override
    public EClass getUser() {
        return userClass;
    }

    @Override
    public EClass getProject() {
        return projectClass;
    }

    @Override
    public EClass getUserProjectAuthorization() {
        return userProjectAuthorizationClass;
    }

    @Override
    public EClass getProjectReference() {
        return projectReferenceClass;
    }

    @Override
    public EClass getConfiguration() {
        return configurationClass;
    }

    @Override
    public EEnum getUserProjectAuthorizationType() {
        return userProjectAuthorizationTypeEnum;
    }
}
