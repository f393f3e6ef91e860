// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.admin.Project;
import org.talend.model.tac.admin.ProjectReference;

public class ProjectReferenceImpl extends HostEObjectImpl implements ProjectReference {

    protected ProjectReferenceImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return AdminPackage.eINSTANCE.getProjectReference();
    }

    @Override
    public Project getReferencedProject() {
        return (Project) eGet(AdminPackage.PROJECT_REFERENCE__REFERENCED_PROJECT, true, true);
    }

    @Override
    public void setReferencedProject(Project value) {
        eSet(AdminPackage.PROJECT_REFERENCE__REFERENCED_PROJECT, value);
    }

    @Override
    public String getReferencedBranch() {
        return (String) eGet(AdminPackage.PROJECT_REFERENCE__REFERENCED_BRANCH, true, true);
    }

    @Override
    public void setReferencedBranch(String value) {
        eSet(AdminPackage.PROJECT_REFERENCE__REFERENCED_BRANCH, value);
    }

    @Override
    public String getBranch() {
        return (String) eGet(AdminPackage.PROJECT_REFERENCE__BRANCH, true, true);
    }

    @Override
    public void setBranch(String value) {
        eSet(AdminPackage.PROJECT_REFERENCE__BRANCH, value);
    }
}
