// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Every feature is read and written through eGet and eSet by feature index, where the generated
 * EMF class keeps each feature in its own field.
 */
public class ElementValueTypeImpl extends HostEObjectImpl implements ElementValueType {

    protected ElementValueTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.ELEMENT_VALUE_TYPE;
    }

    @Override
    public String getElementRef() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setElementRef(String value) {
        eSet(0, value);
    }

    @Override
    public String getValue() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setValue(String value) {
        eSet(1, value);
    }

    @Override
    public String getType() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(2, value);
    }
}
