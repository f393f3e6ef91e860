// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Every feature is read and written through eGet and eSet by feature index, where the generated
 * EMF class keeps each feature in its own field.
 */
public class NodeTypeImpl extends HostEObjectImpl implements NodeType {

    protected NodeTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.NODE_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ElementParameterType> getElementParameter() {
        return (EList<ElementParameterType>) eGet(0, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MetadataType> getMetadata() {
        return (EList<MetadataType>) eGet(1, true, true);
    }

    @Override
    public AbstractExternalData getNodeData() {
        return (AbstractExternalData) eGet(2, true, true);
    }

    @Override
    public void setNodeData(AbstractExternalData value) {
        eSet(2, value);
    }

    @Override
    public byte[] getBinaryData() {
        return (byte[]) eGet(3, true, true);
    }

    @Override
    public void setBinaryData(byte[] value) {
        eSet(3, value);
    }

    @Override
    public String getComponentName() {
        return (String) eGet(4, true, true);
    }

    @Override
    public void setComponentName(String value) {
        eSet(4, value);
    }

    @Override
    public String getComponentVersion() {
        return (String) eGet(5, true, true);
    }

    @Override
    public void setComponentVersion(String value) {
        eSet(5, value);
    }

    @Override
    public int getPosX() {
        Object value = eGet(6, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setPosX(int value) {
        eSet(6, value);
    }

    @Override
    public int getPosY() {
        Object value = eGet(7, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setPosY(int value) {
        eSet(7, value);
    }
}
