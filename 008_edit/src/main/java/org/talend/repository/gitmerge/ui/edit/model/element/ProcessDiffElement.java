/*
 * Sits at the top of one side's compare tree and holds the job that side shows. It answers
 * getProcess and getElement straight from that field.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * The root element of one side: the job compared.
 */
public class ProcessDiffElement extends LinkedDiffElement {

    private final IProcess2 process;

    public ProcessDiffElement(IProcess2 process, CompareType compareType) {
        // The root has no parent. Its unique name is the job's name, or null when no job was
        // given.
        super(null, process == null ? null : process.getName(), compareType);
        this.process = process;
    }

    @Override
    public IProcess2 getProcess() {
        return process;
    }

    @Override
    public IProcess2 getElement() {
        return process;
    }
}
