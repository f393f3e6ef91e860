// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface ReferenceFileItem extends EObject {

    String getExtension();

    void setExtension(String value);

    String getName();

    void setName(String value);

    byte[] getContent();

    void setContent(byte[] value);
}
