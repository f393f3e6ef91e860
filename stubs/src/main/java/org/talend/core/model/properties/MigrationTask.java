// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface MigrationTask extends EObject {

    String getId();

    void setId(String value);

    String getBreaks();

    void setBreaks(String value);

    String getVersion();

    void setVersion(String value);

    String getStatus();

    void setStatus(String value);
}
