// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ConnectionType extends EObject {

    EList<ElementParameterType> getElementParameter();

    String getConnectorName();

    void setConnectorName(String value);

    String getLabel();

    void setLabel(String value);

    int getLineStyle();

    void setLineStyle(int value);

    String getMetaname();

    void setMetaname(String value);

    String getSource();

    void setSource(String value);

    String getTarget();

    void setTarget(String value);
}
