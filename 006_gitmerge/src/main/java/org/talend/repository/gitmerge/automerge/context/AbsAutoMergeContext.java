/*
 * Holds the two pieces of state an auto-merge run shares, the model factory and the merge info,
 * behind plain setters; both start null, so the setters must be called before anything relies on
 * the getters.
 */
package org.talend.repository.gitmerge.automerge.context;

import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.automerge.model.IModelFactory;

public abstract class AbsAutoMergeContext implements IAutoMergeContext {

    private IModelFactory modelFactory;

    private MergeInfo mergeInfo;

    @Override
    public IModelFactory getModelFactory() {
        return modelFactory;
    }

    /**
     * @param modelFactory the modelFactory to set
     */
    public void setModelFactory(IModelFactory modelFactory) {
        this.modelFactory = modelFactory;
    }

    @Override
    public MergeInfo getMergeInfo() {
        return mergeInfo;
    }

    public void setMergeInfo(MergeInfo mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

}
