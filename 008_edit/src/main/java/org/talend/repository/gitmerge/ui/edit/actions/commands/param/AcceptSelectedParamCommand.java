/*
 * Owners come from the job diff's left and right sides, while the two parameters come from the sub
 * diff; a local owner that is not an IElement skips all copying and only marks the sub diff
 * resolved. orignalValueMap is rebuilt on every execute, and the radio updates use putIfAbsent, so
 * an entry already recorded for a name keeps its earlier value. Change events fire in execute only
 * when fireChange is set, but undo fires them always.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.param;

import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ParameterUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ParameterDiffElement;

/**
 * Copies the remote value of one parameter onto the local element, then keeps the radio group of
 * that parameter consistent; undo puts the replaced local values back.
 */
public class AcceptSelectedParamCommand extends AcceptCommand {

    private JobDiff subDiff;

    /**
     * Both owners are cast to IElement in execute; the remote one only when the radio branch reads
     * remote parameters.
     */
    private Object localDataOwner = null;

    private Object remoteDataOwner = null;

    // the local values the copy and the radio updates replaced, put back by undo
    private Map<String, Object> orignalValueMap;

    public AcceptSelectedParamCommand(JobDiff jobDiff, JobDiff subDiff) {
        super();
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;

        this.localDataOwner = jobDiff.getLeft().getElementOwner();
        this.remoteDataOwner = jobDiff.getRight().getElementOwner();
    }

    @Override
    public void execute() {
        orignalValueMap = new HashMap<String, Object>();
        if (localDataOwner instanceof IElement) {
            List<IElementParameter> lParams = new ArrayList<IElementParameter>();
            List<IElementParameter> rParams = new ArrayList<IElementParameter>();
            // One-element lists let the list-based copyParameters handle a single parameter pair.
            IElementParameter localParam = ((ParameterDiffElement) this.subDiff.getLeft()).getElement();
            lParams.add(localParam);
            IElementParameter remoteParam = ((ParameterDiffElement) this.subDiff.getRight()).getElement();
            rParams.add(remoteParam);

            // copy the param
            ParameterUtils.copyParameters(rParams, lParams, (IElement) localDataOwner, this.orignalValueMap);

            // for update the radio parameter value
            if (localParam.getFieldType() == EParameterFieldType.RADIO) {
                // Values are read as text, so Boolean true or the string "true" in any case counts
                // as true, and null or any other text counts as false.
                Boolean newValue = Boolean.valueOf(String.valueOf(localParam.getValue()));
                if (newValue) {
                    // check the parameter value is same as left and set other radio parameter's value as false
                    List<? extends IElementParameter> elementParameters = ((IElement) this.localDataOwner)
                            .getElementParameters();
                    for (IElementParameter param : elementParameters) {
                        if (param != localParam && param.getFieldType() == EParameterFieldType.RADIO) {
                            // A radio with no group matches no other radio, so accepting it
                            // changes only itself.
                            if (localParam.getGroup() != null && localParam.getGroup().equals(param.getGroup())) {
                                // putIfAbsent keeps any value already in the map for this name, so
                                // a later overwrite cannot replace the earlier recorded one.
                                orignalValueMap.putIfAbsent(param.getName(), param.getValue());
                                param.setValue(false);
                            }
                        }
                    }
                } else {
                    // check the parameter value is same as left if there is no true radio parameter, need set the local
                    // radio parameter value is same as remote
                    boolean hasTrueValue = false;
                    // Worked case: group with A, B and C, B selected remotely, and A accepted as
                    // false. If local B and C are both false, this loop finds no true radio, so
                    // the remote loop finds B true and sets local B to true.
                    List<? extends IElementParameter> elementParameters = ((IElement) this.localDataOwner)
                            .getElementParameters();
                    for (IElementParameter param : elementParameters) {
                        if (param != localParam && param.getFieldType() == EParameterFieldType.RADIO) {
                            if (localParam.getGroup() != null && localParam.getGroup().equals(param.getGroup())
                                    && Boolean.valueOf(String.valueOf(param.getValue()))) {
                                hasTrueValue = true;
                                break;
                            }
                        }
                    }
                    if (!hasTrueValue) {
                        List<? extends IElementParameter> remoteParams = ((IElement) this.remoteDataOwner)
                                .getElementParameters();
                        for (IElementParameter rparam : remoteParams) {
                            if (rparam.getFieldType() == EParameterFieldType.RADIO) {
                                if (localParam.getGroup() != null && localParam.getGroup().equals(rparam.getGroup())
                                        && Boolean.valueOf(String.valueOf(rparam.getValue()))) {
                                    // Assumes the local element has a parameter with the remote
                                    // radio's name; otherwise lParam is null and the next line
                                    // throws.
                                    IElementParameter lParam = ((IElement) localDataOwner).getElementParameter(rparam
                                            .getName());
                                    orignalValueMap.putIfAbsent(lParam.getName(), lParam.getValue());
                                    lParam.setValue(true);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs even when the owner is not an IElement and nothing was copied.
        subDiff.setConflictResolved(true);

        if (fireChange) {
            jobDiff.getRootDiff().fireChange();
            subDiff.getRootDiff().fireChange();
        }
    }

    @Override
    public void undo() {
        // Nothing is restored when the owner is not an IElement, as execute copied nothing then.
        if (localDataOwner instanceof IElement) {
            ParamsUndo.restore((IElement) localDataOwner, orignalValueMap);
        }
        subDiff.setConflictResolved(false);
        // Unlike execute, undo fires both changes without checking fireChange.
        jobDiff.getRootDiff().fireChange();
        subDiff.getRootDiff().fireChange();
    }
}
