// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * Record of a server that runs jobs: host, ports, login, URLs and flags, each an EMF attribute
 * read and set in pairs.
 */
public interface ExecutionServer extends EObject {

    int getId();

    void setId(int value);

    String getLabel();

    void setLabel(String value);

    String getDescription();

    void setDescription(String value);

    String getHost();

    void setHost(String value);

    int getPort();

    void setPort(int value);

    int getFileTransfertPort();

    void setFileTransfertPort(int value);

    boolean isActive();

    void setActive(boolean value);

    int getMonitoringPort();

    void setMonitoringPort(int value);

    int getTimeoutUnknownState();

    void setTimeoutUnknownState(int value);

    String getUsername();

    void setUsername(String value);

    String getPassword();

    void setPassword(String value);

    String getJmxUrl();

    void setJmxUrl(String value);

    String getWebConsoleUrl();

    void setWebConsoleUrl(String value);

    boolean isTalendRuntime();

    void setTalendRuntime(boolean value);

    int getMgmtServerPort();

    void setMgmtServerPort(int value);

    int getMgmtRegPort();

    void setMgmtRegPort(int value);

    int getAdminConsolePort();

    void setAdminConsolePort(int value);

    boolean isUseSSL();

    void setUseSSL(boolean value);

    String getInstance();

    void setInstance(String value);
}
