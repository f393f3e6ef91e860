// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import org.eclipse.emf.ecore.EObject;

public interface ProjectReference extends EObject {

    Project getReferencedProject();

    void setReferencedProject(Project value);

    String getReferencedBranch();

    void setReferencedBranch(String value);

    String getBranch();

    void setBranch(String value);
}
