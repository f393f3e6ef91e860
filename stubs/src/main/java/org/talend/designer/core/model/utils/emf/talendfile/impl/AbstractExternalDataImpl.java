// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

public abstract class AbstractExternalDataImpl extends HostEObjectImpl implements AbstractExternalData {

    protected AbstractExternalDataImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.ABSTRACT_EXTERNAL_DATA;
    }
}
