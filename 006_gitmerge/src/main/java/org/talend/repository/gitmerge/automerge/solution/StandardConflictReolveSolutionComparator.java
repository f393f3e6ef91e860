/*
 * Orders solutions deterministically for sorting. Nulls come first, then ascending absolute order,
 * then the conflict info and its item type: project settings files before Talend items before
 * other types, with relative order inside one type. Ties are broken by analyser id, extractor id
 * and the info's text. Unlike the advanced comparator, it ignores the before and after analyser
 * hooks.
 */
package org.talend.repository.gitmerge.automerge.solution;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EItemType;

public class StandardConflictReolveSolutionComparator implements Comparator<IConflictResolveSolution> {

    @Override
    public int compare(IConflictResolveSolution o1, IConflictResolveSolution o2) {
        // Null solutions sort before non-null ones.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        // absolute order
        double absoluteResult = o1.getAbsoluteOrder() - o2.getAbsoluteOrder();
        if (absoluteResult < 0) {
            return -1;
        } else if (0 < absoluteResult) {
            return 1;
        }
        // EItemType order
        IConflictInfo conflictInfo1 = o1.getConflictInfo();
        IConflictInfo conflictInfo2 = o2.getConflictInfo();
        // Null conflict infos sort first. Two null infos return 0 at once, so analyser ids are
        // never compared for them.
        if (conflictInfo1 == null && conflictInfo2 == null) {
            return 0;
        } else if (conflictInfo1 == null) {
            return -1;
        } else if (conflictInfo2 == null) {
            return 1;
        }
        EItemType itemType1 = conflictInfo1.getItemType();
        EItemType itemType2 = conflictInfo2.getItemType();
        // Null item types also sort first. Two nulls return 0 before the id tie-breaks are
        // reached.
        if (itemType1 == null && itemType2 == null) {
            return 0;
        } else if (itemType1 == null) {
            return -1;
        } else if (itemType2 == null) {
            return 1;
        }
        // Within one item type, the smaller relative order runs first; equal relative orders fall
        // through to the id tie-breaks.
        if (itemType1.equals(itemType2)) {
            // relative order only while same EItemType
            double result = o1.getRelativeOrder() - o2.getRelativeOrder();
            if (0 < result) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
        } else {
            // project settings first
            if (EItemType.PROJECT_SETTINGS_FILE.equals(itemType1)) {
                // Across types, PROJECT_SETTINGS_FILE ranks before TALEND_ITEM, which ranks before
                // every other type. Two different types that are neither of these fall through, so
                // they are ordered by analyser id.
                return -1;
            }
            if (EItemType.PROJECT_SETTINGS_FILE.equals(itemType2)) {
                return 1;
            }
            // then Talend items
            if (EItemType.TALEND_ITEM.equals(itemType1)) {
                return -1;
            }
            if (EItemType.TALEND_ITEM.equals(itemType2)) {
                return 1;
            }
        }
        // analyser id
        int compareResult = StringUtils.compare(o1.getAnalyserId(), o2.getAnalyserId());
        // StringUtils.compare treats null as less than any string, so a solution without an
        // analyser id sorts ahead.
        if (compareResult != 0) {
            return compareResult;
        }
        // extractor id, then conflict info
        try {
            // Extractor id and then the info's toString text are the final tie-breaks, so two
            // solutions compare equal only when these strings also match.
            compareResult = StringUtils.compare(conflictInfo1.getExtractorId(), conflictInfo2.getExtractorId());
            if (compareResult != 0) {
                return compareResult;
            }
            return StringUtils.compare(conflictInfo1.toString(), conflictInfo2.toString());
        } catch (Exception e) {
            // An exception from the info's getters or toString is logged, and the pair is treated
            // as equal so the sort does not fail.
            ExceptionHandler.process(e);
        }
        return 0;
    }

}
