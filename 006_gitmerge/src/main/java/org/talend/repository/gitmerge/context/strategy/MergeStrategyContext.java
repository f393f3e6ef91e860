/*
 * Strategy context that carries one MergeInfo in a settable field, which stays null until
 * setMergeInfo is called.
 */
package org.talend.repository.gitmerge.context.strategy;

import org.talend.repository.gitmerge.MergeInfo;

public class MergeStrategyContext extends AbsStrategyContext {

    private MergeInfo mergeInfo;

    public MergeInfo getMergeInfo() {
        return mergeInfo;
    }

    public void setMergeInfo(MergeInfo mergeInfo) {
        this.mergeInfo = mergeInfo;
    }
}
