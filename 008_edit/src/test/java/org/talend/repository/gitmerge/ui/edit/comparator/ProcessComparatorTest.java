/*
 * Tests the tree that a full compare builds for the prepared local and remote jobs. It checks that
 * a component only the remote job has is listed, that a changed component parameter and a changed
 * context value are listed with both sides, and that accepting the parameter node writes the
 * remote value into the local job. Logon runs once for the class; the test then loads both inputs
 * itself.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.compare.structuremergeviewer.Differencer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.edit.JobVersions;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptElementParamsCommand;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ContextGroupDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ParameterDiffElement;

class ProcessComparatorTest {

    @BeforeAll
    static void logon() throws Exception {
        JobVersions.logon();
    }

    /**
     * Nodes are reached by a path of compare types from the root; the component path goes through
     * the design step and the parameter path through the parameters step.
     */
    @Test
    void treeHoldsTheChangedParameterTheAddedComponentAndTheChangedContextValue() throws Exception {
        ProcessEditorInput local = JobVersions.input(JobVersions.local());
        ProcessEditorInput remote = JobVersions.input(JobVersions.remote());
        JobDiff root = JobVersions.compare(local, remote);

        JobDiff added = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.DESIGN_STEP, CompareType.COMPONENTS,
                CompareType.NODE);
        assertEquals("tFilterRow_1", added.getName());
        assertEquals(Differencer.DELETION, added.getKind()); // only the remote job has it
        // The left side has no element because the local job lacks the component.
        assertNull(added.getLeft().getElement());

        JobDiff params = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.COMPONENTS,
                CompareType.NODE, CompareType.PARAMETERS);
        // The local NB_ROWS is 10 and the remote is 20; each side's first child is named "name:
        // value".
        ParameterDiffElement rows = (ParameterDiffElement) params.getLeft().getChildren()[0];
        assertEquals("NB_ROWS: 10", rows.getName());
        assertEquals("NB_ROWS: 20", params.getRight().getChildren()[0].getName());

        JobDiff contexts = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.CONTEXTS);
        LinkedDiffElement dir = contexts.getLeft().getChildren()[0];
        // Under the context parameter dir, the first child is its Default group, which pairs the
        // local value /data with the remote value /remote. It is unresolved until something is
        // accepted.
        ContextGroupDiffElement group = (ContextGroupDiffElement) dir.getChildren()[0];
        assertEquals("Default: /data", group.getName());
        assertEquals("Default: /remote", group.getLinkedElement().getName());
        assertFalse(group.isConflictResolved());

        // accepting the remote parameter writes it into the local job
        new AcceptElementParamsCommand(params).execute();
        IProcess2 localJob = local.getLoadedProcess();
        // The parameter is read on the local job's first graphical node, whose value is now the
        // remote "20".
        assertEquals("20", localJob.getGraphicalNodes().get(0).getElementParameter("NB_ROWS").getValue());
        assertTrue(params.isConflictResolved());
    }
}
