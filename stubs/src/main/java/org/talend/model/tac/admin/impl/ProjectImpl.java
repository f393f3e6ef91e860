// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import host.model.HostEObjectImpl;
import java.util.Date;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.admin.Project;
import org.talend.model.tac.admin.ProjectReference;
import org.talend.model.tac.admin.User;

public class ProjectImpl extends HostEObjectImpl implements Project {

    protected ProjectImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return AdminPackage.eINSTANCE.getProject();
    }

    @Override
    public int getId() {
        Object value = eGet(AdminPackage.PROJECT__ID, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setId(int value) {
        eSet(AdminPackage.PROJECT__ID, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(AdminPackage.PROJECT__LABEL, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(AdminPackage.PROJECT__LABEL, value);
    }

    @Override
    public String getDescription() {
        return (String) eGet(AdminPackage.PROJECT__DESCRIPTION, true, true);
    }

    @Override
    public void setDescription(String value) {
        eSet(AdminPackage.PROJECT__DESCRIPTION, value);
    }

    @Override
    public String getLanguage() {
        return (String) eGet(AdminPackage.PROJECT__LANGUAGE, true, true);
    }

    @Override
    public void setLanguage(String value) {
        eSet(AdminPackage.PROJECT__LANGUAGE, value);
    }

    @Override
    public String getTechnicalLabel() {
        return (String) eGet(AdminPackage.PROJECT__TECHNICAL_LABEL, true, true);
    }

    @Override
    public void setTechnicalLabel(String value) {
        eSet(AdminPackage.PROJECT__TECHNICAL_LABEL, value);
    }

    @Override
    public Date getCreationDate() {
        return (Date) eGet(AdminPackage.PROJECT__CREATION_DATE, true, true);
    }

    @Override
    public void setCreationDate(Date value) {
        eSet(AdminPackage.PROJECT__CREATION_DATE, value);
    }

    @Override
    public User getAuthor() {
        return (User) eGet(AdminPackage.PROJECT__AUTHOR, true, true);
    }

    @Override
    public void setAuthor(User value) {
        eSet(AdminPackage.PROJECT__AUTHOR, value);
    }

    @Override
    public String getUrl() {
        return (String) eGet(AdminPackage.PROJECT__URL, true, true);
    }

    @Override
    public void setUrl(String value) {
        eSet(AdminPackage.PROJECT__URL, value);
    }

    @Override
    public String getType() {
        return (String) eGet(AdminPackage.PROJECT__TYPE, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(AdminPackage.PROJECT__TYPE, value);
    }

    @Override
    public boolean isReference() {
        Object value = eGet(AdminPackage.PROJECT__REFERENCE, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setReference(boolean value) {
        eSet(AdminPackage.PROJECT__REFERENCE, value);
    }

    @Override
    public boolean isLocal() {
        Object value = eGet(AdminPackage.PROJECT__LOCAL, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setLocal(boolean value) {
        eSet(AdminPackage.PROJECT__LOCAL, value);
    }

    @Override
    public boolean isBigData() {
        Object value = eGet(AdminPackage.PROJECT__BIG_DATA, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setBigData(boolean value) {
        eSet(AdminPackage.PROJECT__BIG_DATA, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ProjectReference> getReferencedProjects() {
        return (EList<ProjectReference>) eGet(AdminPackage.PROJECT__REFERENCED_PROJECTS, true, true);
    }
}
