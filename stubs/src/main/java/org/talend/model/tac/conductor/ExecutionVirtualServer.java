// Stand-in for the administration server's EMF model (package "conductor"): execution servers; nothing here creates them.
package org.talend.model.tac.conductor;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ExecutionVirtualServer extends EObject {

    int getId();

    String getLabel();

    String getDescription();

    boolean isActive();

    EList<ExecutionServer> getExecutionServers();
}
