// Stand-in for the administration server's EMF model (package "conductor"): execution servers; nothing here creates them.
package org.talend.model.tac.conductor;

import org.eclipse.emf.ecore.EObject;

public interface ExecutionServer extends EObject {

    int getId();

    String getLabel();

    String getDescription();

    String getHost();

    int getPort();

    int getFileTransfertPort();

    boolean isActive();

    int getMonitoringPort();

    int getTimeoutUnknownState();

    String getUsername();

    String getPassword();

    String getJmxUrl();

    String getWebConsoleUrl();

    boolean isTalendRuntime();

    int getMgmtServerPort();

    int getMgmtRegPort();

    int getAdminConsolePort();

    boolean isUseSSL();

    String getInstance();
}
