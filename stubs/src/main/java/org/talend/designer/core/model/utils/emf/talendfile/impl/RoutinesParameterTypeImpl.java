// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Every feature is read and written through eGet and eSet by feature index, where the generated
 * EMF class keeps each feature in its own field.
 */
public class RoutinesParameterTypeImpl extends HostEObjectImpl implements RoutinesParameterType {

    protected RoutinesParameterTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.ROUTINES_PARAMETER_TYPE;
    }

    @Override
    public String getId() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setId(String value) {
        eSet(0, value);
    }

    @Override
    public String getName() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setName(String value) {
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
