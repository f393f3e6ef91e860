// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.NoteType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Every feature is read and written through eGet and eSet by feature index, where the generated
 * EMF class keeps each feature in its own field.
 */
public class ProcessTypeImpl extends HostEObjectImpl implements ProcessType {

    protected ProcessTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.PROCESS_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<NodeType> getNode() {
        return (EList<NodeType>) eGet(0, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ConnectionType> getConnection() {
        return (EList<ConnectionType>) eGet(1, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ContextType> getContext() {
        return (EList<ContextType>) eGet(2, true, true);
    }

    @Override
    public ParametersType getParameters() {
        return (ParametersType) eGet(3, true, true);
    }

    @Override
    public void setParameters(ParametersType value) {
        eSet(3, value);
    }

    @Override
    public String getDefaultContext() {
        return (String) eGet(4, true, true);
    }

    @Override
    public void setDefaultContext(String value) {
        eSet(4, value);
    }

    @Override
    public String getJobType() {
        return (String) eGet(5, true, true);
    }

    @Override
    public void setJobType(String value) {
        eSet(5, value);
    }

    @Override
    public byte[] getScreenshot() {
        return (byte[]) eGet(6, true, true);
    }

    @Override
    public void setScreenshot(byte[] value) {
        eSet(6, value);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public EMap getScreenshots() {
        return (EMap) eGet(7, true, true);
    }

    @Override
    public String getName() {
        return (String) eGet(8, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(8, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<NoteType> getNote() {
        return (EList<NoteType>) eGet(9, true, true);
    }
}
