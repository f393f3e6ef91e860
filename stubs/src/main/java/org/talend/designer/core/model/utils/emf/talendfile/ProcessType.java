// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface ProcessType extends EObject {

    EList<NodeType> getNode();

    EList<ConnectionType> getConnection();

    EList<ContextType> getContext();

    ParametersType getParameters();

    void setParameters(ParametersType value);

    String getDefaultContext();

    void setDefaultContext(String value);

    String getJobType();

    void setJobType(String value);

    byte[] getScreenshot();

    void setScreenshot(byte[] value);

    /** The screenshots of the job, by name (the designer's and its subjobs'). */
    @SuppressWarnings("rawtypes")
    EMap getScreenshots();

    /** The name of the job the process is of. */
    String getName();

    void setName(String value);

    /** The notes of the job. */
    EList<NoteType> getNote();
}
