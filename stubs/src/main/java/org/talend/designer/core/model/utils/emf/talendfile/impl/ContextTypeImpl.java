// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Goes through eGet and eSet by CONTEXT_TYPE__ feature number, where the generated EMF class keeps
 * a field per attribute.
 */
public class ContextTypeImpl extends HostEObjectImpl implements ContextType {

    protected ContextTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.CONTEXT_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ContextParameterType> getContextParameter() {
        return (EList<ContextParameterType>) eGet(0, true, true);
    }

    @Override
    public boolean isConfirmationNeeded() {
        Object value = eGet(1, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setConfirmationNeeded(boolean value) {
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
}
