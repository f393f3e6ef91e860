// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.ecore.EFactory;
import org.talend.model.tac.admin.impl.AdminFactoryImpl;

public interface AdminFactory extends EFactory {

    AdminFactory eINSTANCE = new AdminFactoryImpl();

    User createUser();

    Project createProject();

    UserProjectAuthorization createUserProjectAuthorization();

    ProjectReference createProjectReference();

    Configuration createConfiguration();
}
