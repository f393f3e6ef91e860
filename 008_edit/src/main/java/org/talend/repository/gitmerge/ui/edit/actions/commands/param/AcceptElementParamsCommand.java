/*
 * Copies parameter values from a source element onto a local one, limited to the names that
 * getParameterNames yields for the left side of the diff. Each value replaced is recorded by name
 * in originalValues during the copy. undo hands that map to ParamsUndo, which writes the values
 * back, and then marks the diff unresolved. If either element is null, execute copies nothing but
 * still resolves the diff.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ParameterUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Gives the local element (a component, connection, note or the job) the values of the parameters found different
 * under the node: from the remote element, or with the second constructor from another element (the original one).
 */
public class AcceptElementParamsCommand extends AcceptCommand {

    private final IElement localElement;

    private final IElement sourceElement;

    /**
     * Keys are the parameter name, or "PARENT:CHILD" for a child parameter; values are what the
     * local element held before the copy.
     */
    private Map<String, Object> originalValues;

    public AcceptElementParamsCommand(JobDiff jobDiff) {
        // element() turns a missing side, or a side whose element is not an IElement, into null,
        // which makes execute copy nothing.
        this(jobDiff, element(jobDiff.getLeft() == null ? null : jobDiff.getLeft().getElement()),
                element(jobDiff.getRight() == null ? null : jobDiff.getRight().getElement()));
    }

    public AcceptElementParamsCommand(JobDiff jobDiff, IElement localElement, IElement originalElement) {
        this.jobDiff = jobDiff;
        this.localElement = localElement;
        this.sourceElement = originalElement;
    }

    private static IElement element(Object element) {
        return element instanceof IElement ? (IElement) element : null;
    }

    @Override
    public void execute() {
        // The map is reset on each execute, so undo restores only the latest run; it stays empty
        // when an element is null, and undo then changes nothing.
        originalValues = new HashMap<String, Object>();
        if (localElement != null && sourceElement != null) {
            List<IElementParameter> from = new ArrayList<IElementParameter>();
            for (String name : getParameterNames(jobDiff.getLeft())) {
                // A name the source element lacks is skipped instead of failing the copy.
                IElementParameter param = sourceElement.getElementParameter(name);
                if (param != null) {
                    from.add(param);
                }
            }
            ParameterUtils.copyParameters(from, localElement.getElementParameters(), localElement, originalValues);
        }
        resolved(jobDiff);
    }

    @Override
    public void undo() {
        ParamsUndo.restore(localElement, originalValues);
        jobDiff.setConflictResolved(false);
        jobDiff.getRootDiff().fireChange();
    }
}
