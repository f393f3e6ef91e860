// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Accessors here go through eGet and eSet by feature number, kept equal to the CONNECTION_TYPE__
 * constants, where the generated EMF class keeps a field per attribute and builds its lists in the
 * getter.
 */
public class ConnectionTypeImpl extends HostEObjectImpl implements ConnectionType {

    protected ConnectionTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.CONNECTION_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ElementParameterType> getElementParameter() {
        return (EList<ElementParameterType>) eGet(0, true, true);
    }

    @Override
    public String getConnectorName() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setConnectorName(String value) {
        eSet(1, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(2, value);
    }

    @Override
    public int getLineStyle() {
        Object value = eGet(3, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setLineStyle(int value) {
        eSet(3, value);
    }

    @Override
    public String getMetaname() {
        return (String) eGet(4, true, true);
    }

    @Override
    public void setMetaname(String value) {
        eSet(4, value);
    }

    @Override
    public String getSource() {
        return (String) eGet(5, true, true);
    }

    @Override
    public void setSource(String value) {
        eSet(5, value);
    }

    @Override
    public String getTarget() {
        return (String) eGet(6, true, true);
    }

    @Override
    public void setTarget(String value) {
        eSet(6, value);
    }
}
