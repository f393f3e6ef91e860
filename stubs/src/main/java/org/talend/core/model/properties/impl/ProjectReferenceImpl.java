// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesPackage;

public class ProjectReferenceImpl extends HostEObjectImpl implements ProjectReference {

    protected ProjectReferenceImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.PROJECT_REFERENCE;
    }

    @Override
    public Project getProject() {
        return (Project) eGet(PropertiesPackage.PROJECT_REFERENCE__PROJECT, true, true);
    }

    @Override
    public void setProject(Project value) {
        eSet(PropertiesPackage.PROJECT_REFERENCE__PROJECT, value);
    }

    @Override
    public Project getReferencedProject() {
        return (Project) eGet(PropertiesPackage.PROJECT_REFERENCE__REFERENCED_PROJECT, true, true);
    }

    @Override
    public void setReferencedProject(Project value) {
        eSet(PropertiesPackage.PROJECT_REFERENCE__REFERENCED_PROJECT, value);
    }

    @Override
    public String getBranch() {
        return (String) eGet(PropertiesPackage.PROJECT_REFERENCE__BRANCH, true, true);
    }

    @Override
    public void setBranch(String value) {
        eSet(PropertiesPackage.PROJECT_REFERENCE__BRANCH, value);
    }

    @Override
    public String getReferencedBranch() {
        return (String) eGet(PropertiesPackage.PROJECT_REFERENCE__REFERENCED_BRANCH, true, true);
    }

    @Override
    public void setReferencedBranch(String value) {
        eSet(PropertiesPackage.PROJECT_REFERENCE__REFERENCED_BRANCH, value);
    }
}
