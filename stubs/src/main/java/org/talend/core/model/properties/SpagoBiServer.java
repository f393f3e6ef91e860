// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface SpagoBiServer extends EObject {

    String getEngineName();

    void setEngineName(String value);

    String getShortDescription();

    void setShortDescription(String value);

    String getHost();

    void setHost(String value);

    String getPort();

    void setPort(String value);

    String getLogin();

    void setLogin(String value);

    String getPassword();

    void setPassword(String value);

    String getApplicationContext();

    void setApplicationContext(String value);
}
