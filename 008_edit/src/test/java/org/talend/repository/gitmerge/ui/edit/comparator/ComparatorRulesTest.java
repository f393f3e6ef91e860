/*
 * Tests for the rules that build the local-versus-remote comparison tree of a job. Each test
 * changes a local job, a remote job or both, compares them with JobVersions, then walks the
 * JobDiff tree by a path of compare types down to one node and checks its kind, names and sides.
 * Several tests then run an accept command on that node and check that the remote value now sits
 * in the local job and that the node counts as resolved. The @BeforeAll logon runs once before any
 * input is loaded, and the @BeforeEach method assigns both inputs again before every test.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.context.JobContext;
import org.talend.core.model.context.JobContextParameter;
import org.talend.core.model.context.link.ItemContextLink;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.NoteType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.mapper.external.data.ExternalMapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperFactory;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;
import org.talend.repository.gitmerge.ui.edit.JobVersions;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptRoutineDependenciesCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptExternalDataCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptSelectedParamCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ContextUtils;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;

class ComparatorRulesTest {

    /**
     * Left side of every comparison; the accept commands write into this job, so assertions after
     * an accept read from it.
     */
    private ProcessEditorInput local;

    private ProcessEditorInput remote;

    @BeforeAll
    static void logon() throws Exception {
        JobVersions.logon();
    }

    @BeforeEach
    void load() throws Exception {
        local = JobVersions.input(JobVersions.local());
        remote = JobVersions.input(JobVersions.remote());
    }

    /**
     * The deployment key GROUP_ID must show up as its own group under the job settings, and
     * accepting its row must copy the remote value into the local additional properties.
     */
    @Test
    void deploymentSettingsCompareAsParametersThatWriteTheJobProperties() {
        // The two sides get different values for the same key so that the comparison has a
        // settings difference to list.
        local.getLoadedProcess().getAdditionalProperties().put("GROUP_ID", "org.local"); //$NON-NLS-1$ //$NON-NLS-2$
        remote.getLoadedProcess().getAdditionalProperties().put("GROUP_ID", "org.remote"); //$NON-NLS-1$ //$NON-NLS-2$
        // The path is design unit, then parameters step, then job settings.
        JobDiff settings = JobVersions.find(JobVersions.compare(local, remote), CompareType.JOB_DESIGN_UNIT,
                CompareType.PARAMS_STEP, CompareType.JOB_SETTINGS);
        // A new JobDiff over the same left and right elements is given its content by
        // generateContentDifference, and the test reads the deployment group as its first child.
        JobDiff content = new JobDiff(settings.getLeft(), settings.getRight());
        new ProcessComparator().generateContentDifference(content);
        JobDiff deployment = (JobDiff) content.getChildren()[0];
        assertEquals(CompareType.JOB_SETTINGS_DEPLOYMENT, deployment.getCompareType());
        JobDiff groupId = (JobDiff) deployment.getChildren()[0];
        // A parameter row is named "key: value", taken from the local side.
        assertEquals("GROUP_ID: org.local", groupId.getLeft().getName());

        // The command gets the settings node and the chosen row; afterwards the local value is the
        // remote "org.remote".
        new AcceptSelectedParamCommand(settings, groupId).execute();
        assertEquals("org.remote", local.getLoadedProcess().getAdditionalProperties().get("GROUP_ID")); //$NON-NLS-1$
    }

    /**
     * Comparing the same two inputs twice must not add a second deployment group to the left
     * settings element.
     */
    @Test
    void comparingAgainListsAChangedDeploymentSettingOnlyOnce() {
        local.getLoadedProcess().getAdditionalProperties().put("GROUP_ID", "org.local"); //$NON-NLS-1$ //$NON-NLS-2$
        remote.getLoadedProcess().getAdditionalProperties().put("GROUP_ID", "org.remote"); //$NON-NLS-1$ //$NON-NLS-2$
        // This first result is discarded; only the tree from the second compare is checked, and it
        // must still have exactly one child.
        JobVersions.compare(local, remote);
        JobDiff settings = JobVersions.find(JobVersions.compare(local, remote), CompareType.JOB_DESIGN_UNIT,
                CompareType.PARAMS_STEP, CompareType.JOB_SETTINGS);
        assertEquals(1, settings.getLeft().getChildren().length);
        assertEquals(CompareType.JOB_SETTINGS_DEPLOYMENT, settings.getLeft().getChildren()[0].getCompareType());
    }

    /**
     * The notes have the same text but different x positions (10 local, 40 remote). Because notes
     * pair by location, no pair is found and the tree lists two children: the local note as an
     * ADDITION and the remote note as a DELETION.
     */
    @Test
    void notesStoredInTheJobsPairByLocationSoAMovedNoteIsAnAdditionAndADeletion() throws Exception {
        ProcessItem localItem = JobVersions.local();
        localItem.getProcess().getNote().add(note(10, "todo")); //$NON-NLS-1$
        ProcessItem remoteItem = JobVersions.remote();
        remoteItem.getProcess().getNote().add(note(40, "todo")); //$NON-NLS-1$
        JobDiff notes = JobVersions.find(JobVersions.compare(JobVersions.input(localItem), JobVersions.input(remoteItem)),
                CompareType.JOB_DESIGN_UNIT, CompareType.DESIGN_STEP, CompareType.NOTES);
        IDiffElement[] moved = notes.getChildren();
        assertEquals(2, moved.length);
        assertEquals(Differencer.ADDITION, moved[0].getKind());
        assertEquals("todo", ((JobDiff) moved[0]).getLeft().getName()); //$NON-NLS-1$
        assertEquals(Differencer.DELETION, moved[1].getKind());
        // On the DELETION row only the remote side holds a note, so the left element is null.
        assertNull(((JobDiff) moved[1]).getLeft().getElement());
    }

    /**
     * Only posX varies between calls; y, width and height are fixed, so two notes differ in
     * location only when their x differs.
     */
    private static NoteType note(int x, String text) {
        NoteType note = TalendFileFactory.eINSTANCE.createNoteType();
        note.setPosX(x);
        note.setPosY(10);
        note.setSizeWidth(100);
        note.setSizeHeight(40);
        note.setText(text);
        return note;
    }

    /**
     * Generating the structure again on a root that already has its tree must leave one child
     * under the root and equal child counts on both sides.
     */
    @Test
    void comparingAgainReplacesTheTreeInsteadOfAddingToIt() {
        JobDiff root = JobVersions.compare(local, remote);
        new ProcessComparator().generateStructureDifference(root);
        assertEquals(1, root.getChildren().length);
        assertEquals(1, root.getLeft().getChildren().length);
        assertEquals(root.getLeft().getChildren().length, root.getRight().getChildren().length);
    }

    /**
     * Both links give the parameter id "p1". The local link names it "dir" and the remote link
     * names it "folder", so the lookup for the local "dir" finds the remote "folder" through that
     * id. With the remote link naming it "other", the group holds no such parameter and the result
     * is null.
     */
    @Test
    void aRenamedContextParameterIsFoundByItsIdInTheContextLinks() {
        // A remote "Default" group that holds one parameter, named "folder".
        JobContext remoteGroup = new JobContext("Default"); //$NON-NLS-1$
        JobContextParameter folder = new JobContextParameter();
        folder.setName("folder"); //$NON-NLS-1$
        remoteGroup.getContextParameterList().add(folder);
        IContextParameter dir = local.getLoadedProcess().getContextManager().getDefaultContext().getContextParameter("dir"); //$NON-NLS-1$
        assertEquals(folder, ContextUtils.findContextParameterById(remoteGroup, link("folder"), dir, link("dir"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(ContextUtils.findContextParameterById(remoteGroup, link("other"), dir, link("dir"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The links of an item whose repository context parameter "p1" has that name in the item. */
    private static ItemContextLink link(String name) {
        // The links form "links" → contexts with "contextId" and "parameterList" → entries of
        // "name" and "id". Only the name changes between calls; the id stays "p1".
        JSONObject param = new JSONObject().put("name", name).put("id", "p1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject context = new JSONObject().put("contextId", "ctx").put("parameterList", new JSONArray().put(param)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return new ItemContextLink(new JSONObject().put("links", new JSONArray().put(context))); //$NON-NLS-1$
    }

    /**
     * Only the expression of output column NAME differs between the two tMap nodes. The difference
     * must be listed under the node's external data, in the out1 output table, and accepting the
     * external data must copy the remote expression into the local mapper.
     */
    @Test
    void aChangedExpressionOfAMapOutputIsListedUnderTheMapDataAndAcceptingItTakesTheRemoteMap() throws Exception {
        ProcessItem localItem = JobVersions.local();
        map(localItem, "row1.name"); //$NON-NLS-1$
        ProcessItem remoteItem = JobVersions.remote();
        map(remoteItem, "row1.name.toUpperCase()"); //$NON-NLS-1$
        ProcessEditorInput localInput = JobVersions.input(localItem);
        JobDiff components = JobVersions.find(JobVersions.compare(localInput, JobVersions.input(remoteItem)),
                CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.COMPONENTS);
        // Selects the component child whose name is "tMap_1"; map stays null if none matches.
        JobDiff map = null;
        for (IDiffElement child : components.getChildren()) {
            if ("tMap_1".equals(((JobDiff) child).getName())) { //$NON-NLS-1$
                map = (JobDiff) child;
            }
        }
        JobDiff data = JobVersions.find(map, CompareType.EXTERNAL_DATA);
        // Both sides have the same input table row1, so no input-tables group is created.
        assertNull(JobVersions.find(data, CompareType.EXTERNAL_MAP_INPUT_TABLES));
        JobDiff outputs = JobVersions.find(data, CompareType.EXTERNAL_MAP_OUTPUT_TABLES);
        assertEquals(1, outputs.getChildren().length);
        JobDiff out1 = (JobDiff) outputs.getChildren()[0];
        assertEquals("out1", out1.getName()); //$NON-NLS-1$
        // The columns group is read as the third child from the end of out1's left side.
        LinkedDiffElement columns = out1.getLeft().getChildren()[out1.getLeft().getChildren().length - 3];
        assertEquals(CompareType.EXTERNAL_MAP_TABLE_COLUMNS, columns.getCompareType());
        LinkedDiffElement name = columns.getChildren()[0];
        assertEquals("NAME", name.getName()); //$NON-NLS-1$
        // Before anything is accepted, the NAME row is not resolved.
        assertEquals(false, name.isConflictResolved());
        // The second child of the row's remote (linked) element carries the expression as
        // "Expression: value".
        assertEquals("Expression: row1.name.toUpperCase()", name.getChildren()[1].getLinkedElement().getName()); //$NON-NLS-1$

        // The command takes the whole external-data node and does not work column by column.
        new AcceptExternalDataCommand(data).execute();
        // The tMap is read as the third graphical node (index 2) of the local job.
        ExternalMapperData accepted = (ExternalMapperData) localInput.getLoadedProcess().getGraphicalNodes().get(2)
                .getExternalData();
        assertEquals("row1.name.toUpperCase()", accepted.getOutputTables().get(0).getMetadataTableEntries().get(0) //$NON-NLS-1$
                .getExpression());
        // Once accepted, the external-data node counts as resolved.
        assertEquals(true, data.isConflictResolved());
    }

    /**
     * A routine dependency that only the remote job lists must appear under the routine
     * dependencies, and accepting it must add it to the local job.
     */
    @Test
    void aRoutineOnlyTheRemoteJobUsesIsListedAndAcceptingItAddsItToTheLocalJob() throws Exception {
        ProcessItem remoteItem = JobVersions.remote();
        // The routine, with id "r1" and name "strings", is added only to the remote process
        // parameters.
        RoutinesParameterType routine = TalendFileFactory.eINSTANCE.createRoutinesParameterType();
        routine.setId("r1"); //$NON-NLS-1$
        routine.setName("strings"); //$NON-NLS-1$
        remoteItem.getProcess().getParameters().getRoutinesParameter().add(routine);
        JobDiff routines = JobVersions.find(JobVersions.compare(local, JobVersions.input(remoteItem)),
                CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.ROUTINE_DEPENDENCIES);
        JobDiff strings = (JobDiff) routines.getChildren()[0];
        // Only the remote side has it, so the row is a DELETION and its left element is null.
        assertEquals(Differencer.DELETION, strings.getKind());
        assertEquals("strings", strings.getName()); //$NON-NLS-1$
        assertNull(strings.getLeft().getElement());

        // After the accept, the local process's first routine dependency has id "r1", and the left
        // side of the row now carries the name.
        new AcceptRoutineDependenciesCommand(strings).execute();
        assertEquals("r1", ((org.talend.designer.core.ui.editor.process.Process) local.getLoadedProcess()) //$NON-NLS-1$
                .getRoutineDependencies().get(0).getId());
        assertEquals("strings", strings.getLeft().getName()); //$NON-NLS-1$
    }

    /** A tMap_1 reading row1 (id, name) into out1 (NAME = the expression). */
    private static void map(ProcessItem item, String expression) {
        NodeType map = JobVersions.node(item.getProcess(), "tMap", "tMap_1", 700, "NAME"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        MapperData data = MapperFactory.eINSTANCE.createMapperData();
        org.talend.designer.mapper.model.emf.mapper.InputTable in = MapperFactory.eINSTANCE.createInputTable();
        in.setName("row1"); //$NON-NLS-1$
        in.getMapperTableEntries().add(entry("id", null)); //$NON-NLS-1$
        in.getMapperTableEntries().add(entry("name", null)); //$NON-NLS-1$
        data.getInputTables().add(in);
        OutputTable out = MapperFactory.eINSTANCE.createOutputTable();
        out.setName("out1"); //$NON-NLS-1$
        out.getMapperTableEntries().add(entry("NAME", expression)); //$NON-NLS-1$
        data.getOutputTables().add(out);
        map.setNodeData(data);
    }

    /**
     * Every entry is given the type "id_String"; a null expression is set as it is.
     */
    private static MapperTableEntry entry(String name, String expression) {
        MapperTableEntry entry = MapperFactory.eINSTANCE.createMapperTableEntry();
        entry.setName(name);
        entry.setExpression(expression);
        entry.setType("id_String"); //$NON-NLS-1$
        return entry;
    }
}
