/*
 * Copies the job-level settings listed for the left side of the diff from a source process onto
 * the local process. The values it replaces are kept by name in originalValues. undo passes that
 * map to ParamsUndo and marks the diff unresolved again. Unlike the element command, both
 * processes are expected to be present.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ParameterUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Gives the local job the job settings found different (stats and logs, extra, deployment, others): from the remote
 * job, or with the second constructor from another job (the original one).
 */
public class AcceptJobSettingCommand extends AcceptCommand {

    private final IProcess2 localProcess;

    private final IProcess2 sourceProcess;

    private Map<String, Object> originalValues;

    public AcceptJobSettingCommand(JobDiff jobDiff) {
        this(jobDiff, jobDiff.getLeft().getProcess(), jobDiff.getRight().getProcess());
    }

    public AcceptJobSettingCommand(JobDiff jobDiff, IProcess2 localProcess, IProcess2 originalProcess) {
        this.jobDiff = jobDiff;
        this.localProcess = localProcess;
        this.sourceProcess = originalProcess;
    }

    @Override
    public void execute() {
        // The map is reset per execute, so undo restores only the values replaced by the latest
        // run.
        originalValues = new HashMap<String, Object>();
        List<IElementParameter> from = new ArrayList<IElementParameter>();
        for (String name : getParameterNames(jobDiff.getLeft())) {
            // Settings the source process lacks are skipped rather than copied as empty.
            IElementParameter param = sourceProcess.getElementParameter(name);
            if (param != null) {
                from.add(param);
            }
        }
        ParameterUtils.copyParameters(from, localProcess.getElementParameters(), localProcess, originalValues);
        resolved(jobDiff);
    }

    @Override
    public void undo() {
        // Only the values replaced by the copy go back; parameters that copyParameters created on
        // the local process stay.
        ParamsUndo.restore(localProcess, originalValues);
        jobDiff.setConflictResolved(false);
        jobDiff.getRootDiff().fireChange();
    }
}
