// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import java.util.Date;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Project extends EObject {

    String getLabel();

    void setLabel(String value);

    String getTechnicalLabel();

    void setTechnicalLabel(String value);

    String getDescription();

    void setDescription(String value);

    String getLanguage();

    void setLanguage(String value);

    boolean isLocal();

    void setLocal(boolean value);

    boolean isDeleted();

    void setDeleted(boolean value);

    Date getDeleteDate();

    void setDeleteDate(Date value);

    Date getCreationDate();

    void setCreationDate(Date value);

    String getProductVersion();

    void setProductVersion(String value);

    String getType();

    void setType(String value);

    String getUrl();

    void setUrl(String value);

    boolean isBigData();

    void setBigData(boolean value);

    String getMainBranch();

    void setMainBranch(String value);

    User getAuthor();

    void setAuthor(User value);

    EList<FolderItem> getFolders();

    EList<ProjectReference> getReferencedProjects();

    EList<ProjectReference> getAvailableRefProject();

    EList<MigrationTask> getMigrationTask();

    EList<ItemRelations> getItemsRelations();

    EList<Status> getTechnicalStatus();

    EList<Status> getDocumentationStatus();

    EList<SpagoBiServer> getSpagoBiServer();

    EList<UserProjectAuthorization> getUserAuthorization();

    int getId();

    void setId(int value);

    boolean isReference();

    void setReference(boolean value);

    EList<CustomComponentSetting> getCustomComponentSettings();
}
