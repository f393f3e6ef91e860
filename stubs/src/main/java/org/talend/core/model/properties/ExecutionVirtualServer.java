// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ExecutionVirtualServer extends EObject {

    int getId();

    void setId(int value);

    String getLabel();

    void setLabel(String value);

    String getDescription();

    void setDescription(String value);

    boolean isActive();

    void setActive(boolean value);

    EList<ExecutionServer> getExecutionServers();
}
