// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import java.util.Date;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface Property extends EObject {

    String getId();

    void setId(String value);

    String getLabel();

    void setLabel(String value);

    String getDisplayName();

    void setDisplayName(String value);

    String getPurpose();

    void setPurpose(String value);

    String getDescription();

    void setDescription(String value);

    Date getCreationDate();

    void setCreationDate(Date value);

    Date getModificationDate();

    void setModificationDate(Date value);

    String getVersion();

    void setVersion(String value);

    String getStatusCode();

    void setStatusCode(String value);

    String getOldStatusCode();

    void setOldStatusCode(String value);

    Item getItem();

    void setItem(Item value);

    User getAuthor();

    void setAuthor(User value);

    EMap<String, String> getAdditionalProperties();

    String getMaxInformationLevel();

    void setMaxInformationLevel(String value);
}
