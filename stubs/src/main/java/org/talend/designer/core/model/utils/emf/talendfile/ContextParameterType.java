// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface ContextParameterType extends EObject {

    String getComment();

    void setComment(String value);

    String getName();

    void setName(String value);

    String getPrompt();

    void setPrompt(String value);

    boolean isPromptNeeded();

    void setPromptNeeded(boolean value);

    String getType();

    void setType(String value);

    String getValue();

    void setValue(String value);

    String getRepositoryContextId();

    void setRepositoryContextId(String value);

    String getInternalId();

    void setInternalId(String value);
}
