// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface Status extends EObject {

    String getCode();

    void setCode(String value);

    String getLabel();

    void setLabel(String value);
}
