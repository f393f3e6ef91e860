// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface ItemRelation extends EObject {

    String getId();

    void setId(String value);

    String getType();

    void setType(String value);

    String getVersion();

    void setVersion(String value);
}
