// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Goes through eGet and eSet by ELEMENT_PARAMETER_TYPE__ feature number, where the generated EMF
 * class keeps a field per attribute and builds the value list in its getter.
 */
public class ElementParameterTypeImpl extends HostEObjectImpl implements ElementParameterType {

    protected ElementParameterTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.ELEMENT_PARAMETER_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ElementValueType> getElementValue() {
        return (EList<ElementValueType>) eGet(0, true, true);
    }

    @Override
    public String getField() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setField(String value) {
        eSet(1, value);
    }

    @Override
    public String getName() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(2, value);
    }

    @Override
    public String getValue() {
        return (String) eGet(3, true, true);
    }

    @Override
    public void setValue(String value) {
        eSet(3, value);
    }

    @Override
    public boolean isShow() {
        Object value = eGet(4, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setShow(boolean value) {
        eSet(4, value);
    }
}
