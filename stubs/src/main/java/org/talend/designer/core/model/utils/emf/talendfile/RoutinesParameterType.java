// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface RoutinesParameterType extends EObject {

    String getId();

    void setId(String value);

    String getName();

    void setName(String value);

    String getType();

    void setType(String value);
}
