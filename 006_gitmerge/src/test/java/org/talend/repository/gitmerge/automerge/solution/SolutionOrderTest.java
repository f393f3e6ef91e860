/*
 * Checks the two solution comparators on Mockito mocks of solutions. Each mock reports an item
 * type through its conflict info, an absolute order, a fixed relative order of 10000 and an
 * analyser id. The standard ordering is expected to put project settings first, then Talend items,
 * then technical files, with a much larger absolute order sending a solution last. The advanced
 * ordering is expected to honour shouldExecuteAfterAnalyser.
 */
package org.talend.repository.gitmerge.automerge.solution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EItemType;

class SolutionOrderTest {

    @Test
    void standardOrderPutsSettingsThenItemsAndDummiesLast() {
        // Absolute order 1E08 against 10000 for the rest sends this solution last, even though it
        // is a project settings solution.
        IConflictResolveSolution dummy = solution(EItemType.PROJECT_SETTINGS_FILE, 1E08, "a");
        IConflictResolveSolution file = solution(EItemType.TECHNICAL_FILE, 10000, "a");
        IConflictResolveSolution item = solution(EItemType.TALEND_ITEM, 10000, "a");
        IConflictResolveSolution settings = solution(EItemType.PROJECT_SETTINGS_FILE, 10000, "b");
        List<IConflictResolveSolution> solutions = new ArrayList<>(List.of(dummy, file, item, settings));
        solutions.sort(new StandardConflictReolveSolutionComparator());
        // The expected order is settings, item, technical file, then the large-order solution.
        assertEquals(List.of(settings, item, file, dummy), solutions);
    }

    @Test
    void advancedOrderFollowsTheAnalyserHints() {
        IConflictResolveSolution first = solution(EItemType.TALEND_ITEM, 10000, "first");
        IConflictResolveSolution second = solution(EItemType.TALEND_ITEM, 10000, "second");
        // second reports that it must run after analyser "first"; for every other id the mock
        // answers false.
        when(second.shouldExecuteAfterAnalyser("first")).thenReturn(true);
        List<IConflictResolveSolution> solutions = new ArrayList<>(List.of(second, first));
        solutions.sort(new AdvancedConflictResolveSolutionComparator());
        // The input order is reversed, so only the hint can put first ahead.
        assertEquals(List.of(first, second), solutions);
    }

    /**
     * Mock solution plus mock info; getItemType is stubbed on the info, which is how the
     * comparator sees the type.
     */
    private static IConflictResolveSolution solution(EItemType type, double absoluteOrder, String analyserId) {
        IConflictInfo info = mock(IConflictInfo.class);
        when(info.getItemType()).thenReturn(type);
        IConflictResolveSolution solution = mock(IConflictResolveSolution.class);
        when(solution.getConflictInfo()).thenReturn(info);
        when(solution.getAbsoluteOrder()).thenReturn(absoluteOrder);
        // All solutions share the same relative order, so it cannot separate them.
        when(solution.getRelativeOrder()).thenReturn(10000.0);
        when(solution.getAnalyserId()).thenReturn(analyserId);
        return solution;
    }
}
