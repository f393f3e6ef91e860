// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;

/**
 * Accessors here go through eGet and eSet by feature number, kept equal to the
 * CONTEXT_PARAMETER_TYPE__ constants, where the generated EMF class keeps a field per attribute.
 */
public class ContextParameterTypeImpl extends HostEObjectImpl implements ContextParameterType {

    protected ContextParameterTypeImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TalendFilePackage.Literals.CONTEXT_PARAMETER_TYPE;
    }

    @Override
    public String getComment() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setComment(String value) {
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
    public String getPrompt() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setPrompt(String value) {
        eSet(2, value);
    }

    @Override
    public boolean isPromptNeeded() {
        Object value = eGet(3, true, true);
        // Unset, it reads false here, not the declared default.
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setPromptNeeded(boolean value) {
        eSet(3, value);
    }

    @Override
    public String getType() {
        return (String) eGet(4, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(4, value);
    }

    @Override
    public String getValue() {
        return (String) eGet(5, true, true);
    }

    @Override
    public void setValue(String value) {
        eSet(5, value);
    }

    @Override
    public String getRepositoryContextId() {
        return (String) eGet(6, true, true);
    }

    @Override
    public void setRepositoryContextId(String value) {
        eSet(6, value);
    }

    @Override
    public String getInternalId() {
        return (String) eGet(7, true, true);
    }

    @Override
    public void setInternalId(String value) {
        eSet(7, value);
    }
}
