// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface ProjectReference extends EObject {

    Project getProject();

    void setProject(Project value);

    Project getReferencedProject();

    void setReferencedProject(Project value);

    String getBranch();

    void setBranch(String value);

    String getReferencedBranch();

    void setReferencedBranch(String value);
}
