// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.ecore.EObject;

public interface UserProjectAuthorization extends EObject {

    User getUser();

    void setUser(User value);

    Project getProject();

    void setProject(Project value);

    UserProjectAuthorizationType getType();

    void setType(UserProjectAuthorizationType value);
}
