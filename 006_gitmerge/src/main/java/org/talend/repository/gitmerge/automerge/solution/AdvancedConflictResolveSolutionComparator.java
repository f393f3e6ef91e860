/*
 * Orders solutions for execution. Nulls come first, then ascending absolute order, then ascending
 * relative order when both conflict infos share an item type. Last, each solution's before and
 * after hooks are checked against the other solution's analyser id.
 */
package org.talend.repository.gitmerge.automerge.solution;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EItemType;

public class AdvancedConflictResolveSolutionComparator implements Comparator<IConflictResolveSolution> {

    @Override
    public int compare(IConflictResolveSolution o1, IConflictResolveSolution o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        // absolute order
        double absoluteResult = o1.getAbsoluteOrder() - o2.getAbsoluteOrder();
        // Only the sign of the difference is used. For example, 5.0 against the default 10000.0
        // gives -9995.0, which returns -1.
        if (absoluteResult < 0) {
            return -1;
        } else if (0 < absoluteResult) {
            return 1;
        }
        {
            IConflictInfo conflictInfo1 = o1.getConflictInfo();
            IConflictInfo conflictInfo2 = o2.getConflictInfo();
            // If either info is null, or the item types differ, relative order is ignored and the
            // analyser hooks decide.
            if (conflictInfo1 != null && conflictInfo2 != null) {
                EItemType itemType1 = conflictInfo1.getItemType();
                EItemType itemType2 = conflictInfo2.getItemType();
                if (itemType1 == itemType2) {
                    // relative order only while same EItemType
                    double result = o1.getRelativeOrder() - o2.getRelativeOrder();
                    if (0 < result) {
                        return 1;
                    } else if (result < 0) {
                        return -1;
                    }
                }
            }
        }
        // before/after analyser
        String analyserId1 = o1.getAnalyserId();
        // Null analyser ids become empty strings, so the hooks never receive null.
        if (analyserId1 == null) {
            analyserId1 = StringUtils.EMPTY;
        }
        String analyserId2 = o2.getAnalyserId();
        if (analyserId2 == null) {
            analyserId2 = StringUtils.EMPTY;
        }
        // After-requests are checked before before-requests, and o1's request before o2's. If
        // o1.shouldExecuteAfterAnalyser(o2's id) is true, the result is 1 whatever o2 answers.
        if (o1.shouldExecuteAfterAnalyser(analyserId2)) {
            return 1;
        }
        if (o2.shouldExecuteAfterAnalyser(analyserId1)) {
            return -1;
        }
        if (o1.shouldExecuteBeforeAnalyser(analyserId2)) {
            return -1;
        }
        if (o2.shouldExecuteBeforeAnalyser(analyserId1)) {
            return 1;
        }
        // No rule applies, so the pair compares equal and a stable sort keeps their input order.
        return 0;
    }

}
