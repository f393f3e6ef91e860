// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ElementParameterType extends EObject {

    EList<ElementValueType> getElementValue();

    String getField();

    void setField(String value);

    String getName();

    void setName(String value);

    String getValue();

    void setValue(String value);

    boolean isShow();

    void setShow(boolean value);
}
