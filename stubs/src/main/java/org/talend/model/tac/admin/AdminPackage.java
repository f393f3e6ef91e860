// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.talend.model.tac.admin.impl.AdminPackageImpl;

/**
 * Unlike a generated EMF package interface, this stub declares no feature-count constants (such as
 * USER_FEATURE_COUNT); it has only the classifier ids and the feature ids listed here.
 */
public interface AdminPackage extends EPackage {

    String eNAME = "admin"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/tac/admin"; //$NON-NLS-1$

    String eNS_PREFIX = "admin"; //$NON-NLS-1$

    AdminPackage eINSTANCE = AdminPackageImpl.init();

    int USER = 0;
    int USER__LOGIN = 0;
    int USER__PASSWORD = 1;
    int USER__FIRST_NAME = 2;
    int USER__LAST_NAME = 3;
    int USER__AUTHENTICATION_INFO = 4;
    int USER__GIT_AUTHENTICATION_INFO = 5;
    int USER__TYPE = 6;
    int USER__ADDITIONNAL_DATA = 7;
    int USER__TECHNICAL = 8;
    int USER__LDAP_ID = 9;
    int USER__LDAP_LOGIN = 10;

    int PROJECT = 1;
    int PROJECT__ID = 0;
    int PROJECT__LABEL = 1;
    int PROJECT__DESCRIPTION = 2;
    int PROJECT__LANGUAGE = 3;
    int PROJECT__TECHNICAL_LABEL = 4;
    int PROJECT__CREATION_DATE = 5;
    int PROJECT__AUTHOR = 6;
    int PROJECT__URL = 7;
    int PROJECT__TYPE = 8;
    int PROJECT__REFERENCE = 9;
    int PROJECT__LOCAL = 10;
    int PROJECT__BIG_DATA = 11;
    int PROJECT__REFERENCED_PROJECTS = 12;

    int USER_PROJECT_AUTHORIZATION = 2;
    int USER_PROJECT_AUTHORIZATION__USER = 0;
    int USER_PROJECT_AUTHORIZATION__PROJECT = 1;
    int USER_PROJECT_AUTHORIZATION__TYPE = 2;

    int PROJECT_REFERENCE = 3;
    int PROJECT_REFERENCE__REFERENCED_PROJECT = 0;
    int PROJECT_REFERENCE__REFERENCED_BRANCH = 1;
    int PROJECT_REFERENCE__BRANCH = 2;

    int CONFIGURATION = 4;
    int CONFIGURATION__KEY = 0;
    int CONFIGURATION__VALUE = 1;

    int USER_PROJECT_AUTHORIZATION_TYPE = 5;

    EClass getUser();

    EClass getProject();

    EClass getUserProjectAuthorization();

    EClass getProjectReference();

    EClass getConfiguration();

    EEnum getUserProjectAuthorizationType();
}
