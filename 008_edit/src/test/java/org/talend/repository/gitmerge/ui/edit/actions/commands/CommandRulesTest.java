/*
 * Tests single-row accept commands on compare trees of JobVersions variants that each test edits
 * first. The variants add an extra remote schema, a "Prod" context group on either side with or
 * without dir, and radio parameters on the generator. content reruns the comparator's content pass
 * on a structure node's two sides to get the rows of a properties tree. Each command gets the
 * structure node and one such row, then runs, and the test checks the local loaded job and, for
 * undo, the row's resolved flag.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.edit.JobVersions;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextGroupCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptSelectedColumnCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptSelectedParamCommand;
import org.talend.repository.gitmerge.ui.edit.comparator.ProcessComparator;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/** The row commands of the properties trees on the cases they take apart. */
class CommandRulesTest {

    @BeforeAll
    static void logon() throws Exception {
        JobVersions.logon();
    }

    /**
     * A new JobDiff over the same left and right elements, so the content rows are built apart
     * from the structure node's children; the commands still receive the structure node itself.
     */
    private static JobDiff content(JobDiff structure) {
        JobDiff content = new JobDiff(structure.getLeft(), structure.getRight());
        new ProcessComparator().generateContentDifference(content);
        return content;
    }

    /**
     * Graphical node order follows the order in which JobVersions.job adds nodes: 0 is
     * tRowGenerator_1 and 1 is tLogRow_1.
     */
    private static INode node(IProcess2 job, int index) {
        return job.getGraphicalNodes().get(index);
    }

    @Test
    void columnsOfASchemaTheLocalComponentLacksGoInRemoteOrderWhateverOrderTheyAreAccepted() throws Exception {
        // The remote item's node 1 is tLogRow_1, which gets a second schema "extra" with columns a
        // and b that the local node lacks.
        ProcessItem remoteItem = JobVersions.remote();
        MetadataType extra = TalendFileFactory.eINSTANCE.createMetadataType();
        extra.setName("extra"); //$NON-NLS-1$
        for (String label : new String[] { "a", "b" }) { //$NON-NLS-1$ //$NON-NLS-2$
            ColumnType column = TalendFileFactory.eINSTANCE.createColumnType();
            column.setName(label);
            extra.getColumn().add(column);
        }
        remoteItem.getProcess().getNode().get(1).getMetadata().add(extra);
        ProcessEditorInput local = JobVersions.input(JobVersions.local());
        // The test takes child 1 of COMPONENTS as the tLogRow_1 node.
        JobDiff logRow = (JobDiff) JobVersions.find(JobVersions.compare(local, JobVersions.input(remoteItem)),
                CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.COMPONENTS).getChildren()[1];
        JobDiff schema = null;
        // The loop keeps the last child named "extra". If there is none, schema stays null and
        // content(schema) fails.
        for (IDiffElement child : logRow.getChildren()) {
            if ("extra".equals(((JobDiff) child).getName())) { //$NON-NLS-1$
                schema = (JobDiff) child;
            }
        }
        JobDiff columns = content(schema);
        // Row 1 (b) is accepted before row 0 (a), yet the local table must list a then b, in the
        // remote order.
        new AcceptSelectedColumnCommand(schema, (JobDiff) columns.getChildren()[1]).execute();
        new AcceptSelectedColumnCommand(schema, (JobDiff) columns.getChildren()[0]).execute();
        IMetadataTable table = node(local.getLoadedProcess(), 1).getMetadataTable("extra"); //$NON-NLS-1$
        assertEquals("a", table.getListColumns().get(0).getLabel()); //$NON-NLS-1$
        assertEquals("b", table.getListColumns().get(1).getLabel()); //$NON-NLS-1$
    }

    /** A context group "Prod" with dir=/prod, or without parameters. */
    private static ContextType prod(boolean withDir) {
        // dir is always created but added only when withDir is true; without it, Prod has no
        // parameters.
        ContextType prod = TalendFileFactory.eINSTANCE.createContextType();
        prod.setName("Prod"); //$NON-NLS-1$
        ContextParameterType dir = TalendFileFactory.eINSTANCE.createContextParameterType();
        dir.setName("dir"); //$NON-NLS-1$
        dir.setValue("/prod"); //$NON-NLS-1$
        if (withDir) {
            prod.getContextParameter().add(dir);
        }
        return prod;
    }

    @Test
    void acceptingTheValueOfAContextGroupTheLocalJobLacksAddsTheGroup() throws Exception {
        ProcessItem remoteItem = JobVersions.remote();
        remoteItem.getProcess().getContext().add(prod(true));
        ProcessEditorInput local = JobVersions.input(JobVersions.local());
        JobDiff contexts = JobVersions.find(JobVersions.compare(local, JobVersions.input(remoteItem)),
                CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.CONTEXTS);
        // Child 0 is the dir row, and its child 1 is the Prod value; its left name is null because
        // the local job has no Prod group.
        JobDiff dirRow = (JobDiff) content(contexts).getChildren()[0];
        JobDiff prodRow = (JobDiff) dirRow.getChildren()[1];
        assertEquals(null, prodRow.getLeft().getName());

        // Executing must add Prod with dir=/prod to the local job, leave Default at /data, and
        // relabel the row's left side "Prod: /prod".
        new AcceptContextGroupCommand(contexts, prodRow).execute();
        IProcess2 job = local.getLoadedProcess();
        assertEquals("/prod", job.getContextManager().getContext("Prod").getContextParameter("dir").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/data", job.getContextManager().getDefaultContext().getContextParameter("dir").getValue()); //$NON-NLS-1$
        assertEquals("Prod: /prod", prodRow.getLeft().getName()); //$NON-NLS-1$
    }

    /** The job after accepting the remote dir of group Prod, Prod having dir on the side named only. */
    private static IProcess2 acceptProdDir(boolean localDir, boolean remoteDir) throws Exception {
        ProcessItem localItem = JobVersions.local();
        localItem.getProcess().getContext().add(prod(localDir));
        ProcessItem remoteItem = JobVersions.remote();
        remoteItem.getProcess().getContext().add(prod(remoteDir));
        ProcessEditorInput local = JobVersions.input(localItem);
        JobDiff contexts = JobVersions.find(JobVersions.compare(local, JobVersions.input(remoteItem)),
                CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.CONTEXTS);
        JobDiff prodRow = (JobDiff) ((JobDiff) content(contexts).getChildren()[0]).getChildren()[1];
        new AcceptContextGroupCommand(contexts, prodRow).execute();
        assertEquals(2, local.getLoadedProcess().getContextManager().getListContext().size());
        return local.getLoadedProcess();
    }

    @Test
    void acceptingTheValueOfAContextGroupTheLocalGroupLacksAddsTheParameterToIt() throws Exception {
        IProcess2 job = acceptProdDir(false, true);
        assertEquals("/prod", job.getContextManager().getContext("Prod").getContextParameter("dir").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void acceptingTheMissingValueOfARemoteGroupRemovesOnlyTheParameterFromTheLocalGroup() throws Exception {
        IProcess2 job = acceptProdDir(true, false);
        // With dir on the local Prod only, accepting the remote side must leave Prod without a dir
        // parameter.
        assertEquals(null, job.getContextManager().getContext("Prod").getContextParameter("dir")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void acceptingARadioParameterClearsTheOtherRadiosOfItsGroupAndUndoPutsThemBack() throws Exception {
        ProcessEditorInput local = JobVersions.input(JobVersions.local());
        ProcessEditorInput remote = JobVersions.input(JobVersions.remote());
        // The local generator selects FROM_TABLE and the remote one selects FROM_FILE.
        radios(node(local.getLoadedProcess(), 0), true);
        radios(node(remote.getLoadedProcess(), 0), false);
        JobDiff params = JobVersions.find(JobVersions.compare(local, remote), CompareType.JOB_DESIGN_UNIT,
                CompareType.PARAMS_STEP, CompareType.COMPONENTS, CompareType.NODE, CompareType.PARAMETERS);
        JobDiff rows = content(params);
        // Row 2 is checked by its left label to be FROM_FILE, which is false on the local side.
        JobDiff fromFile = (JobDiff) rows.getChildren()[2];
        assertEquals("FROM_FILE: false", fromFile.getLeft().getName()); //$NON-NLS-1$

        AcceptSelectedParamCommand accept = new AcceptSelectedParamCommand(params, fromFile);
        accept.execute();
        INode generator = node(local.getLoadedProcess(), 0);
        assertEquals(true, generator.getElementParameter("FROM_FILE").getValue()); //$NON-NLS-1$
        assertEquals(false, generator.getElementParameter("FROM_TABLE").getValue()); //$NON-NLS-1$

        // Undo must restore both radios, and the row must end up not resolved.
        accept.undo();
        assertEquals(false, generator.getElementParameter("FROM_FILE").getValue()); //$NON-NLS-1$
        assertEquals(true, generator.getElementParameter("FROM_TABLE").getValue()); //$NON-NLS-1$
        assertEquals(false, fromFile.isConflictResolved());
    }

    /** FROM_TABLE and FROM_FILE, radios of one group, the first one selected or the second. */
    private static void radios(INode node, boolean fromTable) {
        for (String name : new String[] { "FROM_TABLE", "FROM_FILE" }) { //$NON-NLS-1$ //$NON-NLS-2$
            ElementParameter radio = new ElementParameter(node);
            radio.setName(name);
            radio.setFieldType(EParameterFieldType.RADIO);
            radio.setGroup("SOURCE"); //$NON-NLS-1$
            // With fromTable false, FROM_TABLE gets false and FROM_FILE gets true.
            radio.setValue("FROM_TABLE".equals(name) == fromTable); //$NON-NLS-1$
            node.getElementParameters().add(radio);
        }
    }
}
