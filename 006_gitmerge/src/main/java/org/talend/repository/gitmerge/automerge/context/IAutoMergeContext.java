/*
 * Gives auto-merge code access to the shared model factory and merge info; clear forwards to the
 * factory and does nothing when no factory is set.
 */
package org.talend.repository.gitmerge.automerge.context;

import java.util.Optional;

import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.automerge.model.IModelFactory;

public interface IAutoMergeContext {

    /**
     * 
     * @return the model factory.
     */
    public IModelFactory getModelFactory();

    public MergeInfo getMergeInfo();

    public default void clear() {
        Optional.ofNullable(getModelFactory()).ifPresent((f) -> f.clear());
    }

}
