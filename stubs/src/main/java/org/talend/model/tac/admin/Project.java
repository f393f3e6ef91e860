// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin;

import java.util.Date;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Project extends EObject {

    int getId();

    void setId(int value);

    String getLabel();

    void setLabel(String value);

    String getDescription();

    void setDescription(String value);

    String getLanguage();

    void setLanguage(String value);

    String getTechnicalLabel();

    void setTechnicalLabel(String value);

    Date getCreationDate();

    void setCreationDate(Date value);

    User getAuthor();

    void setAuthor(User value);

    String getUrl();

    void setUrl(String value);

    String getType();

    void setType(String value);

    boolean isReference();

    void setReference(boolean value);

    boolean isLocal();

    void setLocal(boolean value);

    boolean isBigData();

    void setBigData(boolean value);

    EList<ProjectReference> getReferencedProjects();
}
