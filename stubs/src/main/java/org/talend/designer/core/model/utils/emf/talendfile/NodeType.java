// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface NodeType extends EObject {

    EList<ElementParameterType> getElementParameter();

    EList<MetadataType> getMetadata();

    AbstractExternalData getNodeData();

    void setNodeData(AbstractExternalData value);

    byte[] getBinaryData();

    void setBinaryData(byte[] value);

    String getComponentName();

    void setComponentName(String value);

    String getComponentVersion();

    void setComponentVersion(String value);

    int getPosX();

    void setPosX(int value);

    int getPosY();

    void setPosY(int value);
}
