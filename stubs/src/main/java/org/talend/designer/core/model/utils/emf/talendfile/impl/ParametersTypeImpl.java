// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Every feature is read and written through eGet and eSet by feature index, where the generated
 * EMF class keeps each feature in its own field.
 */
public class ParametersTypeImpl extends HostEObjectImpl implements ParametersType {

    protected ParametersTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.PARAMETERS_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ElementParameterType> getElementParameter() {
        return (EList<ElementParameterType>) eGet(0, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<RoutinesParameterType> getRoutinesParameter() {
        return (EList<RoutinesParameterType>) eGet(1, true, true);
    }
}
