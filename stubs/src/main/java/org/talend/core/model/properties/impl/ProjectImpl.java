// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import java.util.Date;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.CustomComponentSetting;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.SpagoBiServer;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;
import org.talend.core.model.properties.UserProjectAuthorization;

public class ProjectImpl extends HostEObjectImpl implements Project {

    protected ProjectImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.PROJECT;
    }

    @Override
    public String getLabel() {
        return (String) eGet(PropertiesPackage.PROJECT__LABEL, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(PropertiesPackage.PROJECT__LABEL, value);
    }

    @Override
    public String getTechnicalLabel() {
        return (String) eGet(PropertiesPackage.PROJECT__TECHNICAL_LABEL, true, true);
    }

    @Override
    public void setTechnicalLabel(String value) {
        eSet(PropertiesPackage.PROJECT__TECHNICAL_LABEL, value);
    }

    @Override
    public String getDescription() {
        return (String) eGet(PropertiesPackage.PROJECT__DESCRIPTION, true, true);
    }

    @Override
    public void setDescription(String value) {
        eSet(PropertiesPackage.PROJECT__DESCRIPTION, value);
    }

    @Override
    public String getLanguage() {
        return (String) eGet(PropertiesPackage.PROJECT__LANGUAGE, true, true);
    }

    @Override
    public void setLanguage(String value) {
        eSet(PropertiesPackage.PROJECT__LANGUAGE, value);
    }

    @Override
    public boolean isLocal() {
        Object value = eGet(PropertiesPackage.PROJECT__LOCAL, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setLocal(boolean value) {
        eSet(PropertiesPackage.PROJECT__LOCAL, value);
    }

    @Override
    public boolean isDeleted() {
        Object value = eGet(PropertiesPackage.PROJECT__DELETED, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setDeleted(boolean value) {
        eSet(PropertiesPackage.PROJECT__DELETED, value);
    }

    @Override
    public Date getDeleteDate() {
        return (Date) eGet(PropertiesPackage.PROJECT__DELETE_DATE, true, true);
    }

    @Override
    public void setDeleteDate(Date value) {
        eSet(PropertiesPackage.PROJECT__DELETE_DATE, value);
    }

    @Override
    public Date getCreationDate() {
        return (Date) eGet(PropertiesPackage.PROJECT__CREATION_DATE, true, true);
    }

    @Override
    public void setCreationDate(Date value) {
        eSet(PropertiesPackage.PROJECT__CREATION_DATE, value);
    }

    @Override
    public String getProductVersion() {
        return (String) eGet(PropertiesPackage.PROJECT__PRODUCT_VERSION, true, true);
    }

    @Override
    public void setProductVersion(String value) {
        eSet(PropertiesPackage.PROJECT__PRODUCT_VERSION, value);
    }

    @Override
    public String getType() {
        return (String) eGet(PropertiesPackage.PROJECT__TYPE, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(PropertiesPackage.PROJECT__TYPE, value);
    }

    @Override
    public String getUrl() {
        return (String) eGet(PropertiesPackage.PROJECT__URL, true, true);
    }

    @Override
    public void setUrl(String value) {
        eSet(PropertiesPackage.PROJECT__URL, value);
    }

    @Override
    public boolean isBigData() {
        Object value = eGet(PropertiesPackage.PROJECT__BIG_DATA, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setBigData(boolean value) {
        eSet(PropertiesPackage.PROJECT__BIG_DATA, value);
    }

    @Override
    public String getMainBranch() {
        return (String) eGet(PropertiesPackage.PROJECT__MAIN_BRANCH, true, true);
    }

    @Override
    public void setMainBranch(String value) {
        eSet(PropertiesPackage.PROJECT__MAIN_BRANCH, value);
    }

    @Override
    public User getAuthor() {
        return (User) eGet(PropertiesPackage.PROJECT__AUTHOR, true, true);
    }

    @Override
    public void setAuthor(User value) {
        eSet(PropertiesPackage.PROJECT__AUTHOR, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<FolderItem> getFolders() {
        return (EList<FolderItem>) eGet(PropertiesPackage.PROJECT__FOLDERS, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ProjectReference> getReferencedProjects() {
        return (EList<ProjectReference>) eGet(PropertiesPackage.PROJECT__REFERENCED_PROJECTS, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ProjectReference> getAvailableRefProject() {
        return (EList<ProjectReference>) eGet(PropertiesPackage.PROJECT__AVAILABLE_REF_PROJECT, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MigrationTask> getMigrationTask() {
        return (EList<MigrationTask>) eGet(PropertiesPackage.PROJECT__MIGRATION_TASK, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ItemRelations> getItemsRelations() {
        return (EList<ItemRelations>) eGet(PropertiesPackage.PROJECT__ITEMS_RELATIONS, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<Status> getTechnicalStatus() {
        return (EList<Status>) eGet(PropertiesPackage.PROJECT__TECHNICAL_STATUS, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<Status> getDocumentationStatus() {
        return (EList<Status>) eGet(PropertiesPackage.PROJECT__DOCUMENTATION_STATUS, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SpagoBiServer> getSpagoBiServer() {
        return (EList<SpagoBiServer>) eGet(PropertiesPackage.PROJECT__SPAGO_BI_SERVER, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<UserProjectAuthorization> getUserAuthorization() {
        return (EList<UserProjectAuthorization>) eGet(PropertiesPackage.PROJECT__USER_AUTHORIZATION, true, true);
    }

    @Override
    public int getId() {
        Object value = eGet(PropertiesPackage.PROJECT__ID, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setId(int value) {
        eSet(PropertiesPackage.PROJECT__ID, value);
    }

    @Override
    public boolean isReference() {
        Object value = eGet(PropertiesPackage.PROJECT__REFERENCE, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setReference(boolean value) {
        eSet(PropertiesPackage.PROJECT__REFERENCE, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<CustomComponentSetting> getCustomComponentSettings() {
        return (EList<CustomComponentSetting>) eGet(PropertiesPackage.PROJECT__CUSTOM_COMPONENT_SETTINGS, true, true);
    }
}
