// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface ElementValueType extends EObject {

    String getElementRef();

    void setElementRef(String value);

    String getValue();

    void setValue(String value);

    String getType();

    void setType(String value);
}
