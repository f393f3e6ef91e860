// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ContextType extends EObject {

    EList<ContextParameterType> getContextParameter();

    boolean isConfirmationNeeded();

    void setConfirmationNeeded(boolean value);

    String getName();

    void setName(String value);
}
