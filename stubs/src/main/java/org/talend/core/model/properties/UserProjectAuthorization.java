// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface UserProjectAuthorization extends EObject {

    User getUser();

    void setUser(User value);

    Project getProject();

    void setProject(Project value);

    UserProjectAuthorizationType getType();

    void setType(UserProjectAuthorizationType value);
}
