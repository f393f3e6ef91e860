// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface CustomComponentSetting extends EObject {

    String getName();

    void setName(String value);
}
