/*
 * Tests the accept actions of the structure tree and the designer against a fresh compare of the
 * two JobVersions. Before each test, the local and remote editor inputs are built, the
 * configuration takes the local loaded job as its original process, and the compare tree is set as
 * its structure root. Each action is built on that configuration, initialised with a diff node and
 * run. The test then reads the local job's nodes, schemas and context, and the node's resolved
 * flag.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.edit.JobVersions;
import org.talend.repository.gitmerge.ui.edit.actions.toolbar.AcceptLocalToolBarAction;
import org.talend.repository.gitmerge.ui.edit.actions.toolbar.AcceptRemoteToolBarAction;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/** The accept buttons of the structure tree and of the designer, on the editor's command stack. */
class AcceptActionsTest {

    private IProcess2 localJob;

    private GitCompareConfiguration configuration;

    private JobDiff root;

    @BeforeAll
    static void logon() throws Exception {
        JobVersions.logon();
    }

    /**
     * Rebuilt before each test because actions change localJob and mark diff nodes as resolved.
     */
    @BeforeEach
    void compare() throws Exception {
        ProcessEditorInput local = JobVersions.input(JobVersions.local());
        ProcessEditorInput remote = JobVersions.input(JobVersions.remote());
        localJob = local.getLoadedProcess();
        configuration = JobVersions.configuration(local, remote);
        root = JobVersions.compare(local, remote);
        configuration.setStructureRoot(root);
    }

    /**
     * Puts JOB_DESIGN_UNIT and PARAMS_STEP in front of the given types; params(CONTEXTS) walks
     * root, JOB_DESIGN_UNIT, PARAMS_STEP, CONTEXTS. Returns null when any step is missing.
     */
    private JobDiff params(CompareType... path) {
        CompareType[] full = new CompareType[path.length + 2];
        full[0] = CompareType.JOB_DESIGN_UNIT;
        full[1] = CompareType.PARAMS_STEP;
        System.arraycopy(path, 0, full, 2, path.length);
        return JobVersions.find(root, full);
    }

    /**
     * Linear search by unique name; it returns null for a node the local job lacks, such as
     * tFilterRow_1 before the remote design is accepted.
     */
    private INode localNode(String uniqueName) {
        for (INode node : localJob.getGraphicalNodes()) {
            if (node.getUniqueName().equals(uniqueName)) {
                return node;
            }
        }
        return null;
    }

    @Test
    void acceptingTheRemoteSideOfAComponentTakesItsParametersAndSchemasUndoably() {
        JobDiff components = params(CompareType.COMPONENTS);
        AcceptRemoteToolBarAction accept = new AcceptRemoteToolBarAction(configuration);
        // The components group covers both shared nodes. Accepting the remote side must bring in
        // NB_ROWS 20 and the three-column tLogRow_1 schema, and must be enabled.
        accept.initAction(components);
        assertTrue(accept.isEnabled());
        accept.run();
        assertEquals("20", localNode("tRowGenerator_1").getElementParameter("NB_ROWS").getValue());
        assertEquals(3, localNode("tLogRow_1").getMetadataList().get(0).getListColumns().size());
        assertTrue(components.isConflictResolved());

        // Undo goes through the editor domain's stack and brings the schema back to two columns,
        // while the stack is still expected to report dirty.
        configuration.getEditorDomain().getCommandStack().undo();
        assertEquals(2, localNode("tLogRow_1").getMetadataList().get(0).getListColumns().size());
        assertTrue(configuration.getEditorDomain().getCommandStack().isDirty());
    }

    @Test
    void acceptingTheRemoteDesignCopiesTheRemoteOnlyComponentAndUnlocksTheParameters() {
        JobDiff design = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.DESIGN_STEP);
        RemotePropertiesAcceptAllAction acceptAll = new RemotePropertiesAcceptAllAction(configuration);
        acceptAll.initAction(params(CompareType.CONTEXTS), null);
        assertFalse(acceptAll.isEnabled()); // the design comes first

        // Taking the remote design must copy tFilterRow_1 into the local job at the remote
        // position x 500 and set the configuration's design-accepted flag.
        RemoteAcceptDesignAction acceptDesign = new RemoteAcceptDesignAction(configuration);
        acceptDesign.initAction(design);
        acceptDesign.run();
        assertNotNull(localNode("tFilterRow_1"));
        assertEquals(500, localNode("tFilterRow_1").getPosX());
        assertTrue(configuration.isJobDesignAccepted());
        assertTrue(design.isConflictResolved());

        // The action is initialised again so that its enablement is worked out after the design
        // was accepted.
        acceptAll.initAction(params(CompareType.CONTEXTS), null);
        assertTrue(acceptAll.isEnabled());
        acceptAll.run();
        assertEquals("/remote", localJob.getContextManager().getDefaultContext().getContextParameter("dir").getValue());
    }

    @Test
    void keepingTheLocalSideOnlyResolves() {
        JobDiff contexts = params(CompareType.CONTEXTS);
        // Keeping local marks the contexts node resolved and leaves dir at "/data".
        AcceptLocalToolBarAction keep = new AcceptLocalToolBarAction(configuration);
        keep.initAction(contexts);
        keep.run();
        assertTrue(contexts.isConflictResolved());
        assertEquals("/data", localJob.getContextManager().getDefaultContext().getContextParameter("dir").getValue());

        LocalAcceptDesignAction keepDesign = new LocalAcceptDesignAction(configuration);
        keepDesign.initAction(JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.DESIGN_STEP));
        keepDesign.run();
        assertTrue(configuration.isJobDesignAccepted() && configuration.isAcceptLocalDesign());
        // The local design was kept, so tFilterRow_1 was not added and the job keeps its two
        // nodes.
        assertEquals(2, localJob.getGraphicalNodes().size());
    }
}
