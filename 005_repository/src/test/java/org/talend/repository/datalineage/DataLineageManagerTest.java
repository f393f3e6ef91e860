/*
 * Runs DataLineageManager.analysis against the items of the project that LineageProject opens, and
 * checks each result tree as the text that Trees.outline makes of it. In that text, each level is
 * indented two more spaces and shows an element's type word and title. The fourth argument picks
 * the direction: false follows a column downstream to what it feeds, and true walks back toward
 * where it comes from. A null column covers the whole table, and items such as contexts, routines
 * and jobs take no table or column. The last tests call two of the manager's helpers directly.
 */
package org.talend.repository.datalineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.components.BasicComponent;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.model.datalineage.ColumnOperation;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.RootDataElement;

/** The analysis of the items of a stored project: which jobs use them, down to component and column. */
class DataLineageManagerTest {

    @BeforeAll
    static void project() throws Exception {
        LineageProject.open();
    }

    @Test
    void columnImpactFollowsTheColumnThroughTheMapToTheOutput() {
        // Column index 1 of customers is its name column, as the outline's "name Read" shows;
        // false asks for the downstream impact.
        RootDataElement root = DataLineageManager.analysis(LineageProject.crm, LineageProject.customers,
                LineageProject.customers.getColumns().get(1), false, true);
        // The input reads the column, the map sets NAME from it on out1, and the log row writes
        // it. save_customers appears as well because its output writes the same table column, and
        // it has no connection under it.
        assertEquals("Job load_customers\n" //$NON-NLS-1$
                + "  Node tFileInputDelimited_1\n" //$NON-NLS-1$
                + "    Schema customers [name Read;]\n" //$NON-NLS-1$
                + "    Connection row1\n" //$NON-NLS-1$
                + "      Node tMap_1\n" //$NON-NLS-1$
                + "        MultiColumns [out1.NAME Set;]\n" //$NON-NLS-1$
                + "          Connection out1\n" //$NON-NLS-1$
                + "            Node tLogRow_1\n" //$NON-NLS-1$
                + "              Schema [NAME Write;]\n" //$NON-NLS-1$
                + "Job save_customers\n" //$NON-NLS-1$
                + "  Node tFileOutputDelimited_1\n" //$NON-NLS-1$
                + "    Schema customers [name Write;]\n", Trees.outline(root)); //$NON-NLS-1$
    }

    @Test
    void dataLineageWalksBackThroughTheMapToWhereTheColumnComesFrom() {
        // With true, each job is followed back from the component that touches the column toward
        // its source.
        RootDataElement root = DataLineageManager.analysis(LineageProject.crm, LineageProject.customers,
                LineageProject.customers.getColumns().get(1), true, true);
        String outline = Trees.outline(root);
        // contains is used because only this branch is fixed here: the map's out1.name is traced
        // back through row1 to a tRowGenerator whose label column is set.
        assertTrue(outline.contains("Job save_customers\n" //$NON-NLS-1$
                + "  Node tFileOutputDelimited_1\n" //$NON-NLS-1$
                + "    Schema customers [name Write;]\n" //$NON-NLS-1$
                + "    Connection out1\n" //$NON-NLS-1$
                + "      Node tMap_1\n" //$NON-NLS-1$
                + "        MultiColumns [out1.name Set;]\n" //$NON-NLS-1$
                + "          Connection row1\n" //$NON-NLS-1$
                + "            Node tRowGenerator_1\n" //$NON-NLS-1$
                + "              Schema [label Set;]\n"), outline); //$NON-NLS-1$
        // the job that only reads the table has nothing upstream of its input
        assertTrue(outline.startsWith("Job load_customers\n  Node tFileInputDelimited_1\n    Schema customers [name Read;]\nJob"), //$NON-NLS-1$
                outline);
    }

    @Test
    void columnImpactFollowsTheColumnThroughTheAggregateToItsResult() {
        // Index 1 of orders is its amount column.
        RootDataElement root = DataLineageManager.analysis(LineageProject.crm, LineageProject.orders,
                LineageProject.orders.getColumns().get(1), false, true);
        // Unlike tMap, the aggregate node shows no MultiColumns level, and its output column is
        // held on the node element itself, as the checks below show.
        assertEquals("Job sum_orders\n" //$NON-NLS-1$
                + "  Node tFileInputDelimited_1\n" //$NON-NLS-1$
                + "    Schema orders [amount Read;]\n" //$NON-NLS-1$
                + "    Connection row1\n" //$NON-NLS-1$
                + "      Node tAggregateRow_1\n" //$NON-NLS-1$
                + "        Connection out1\n" //$NON-NLS-1$
                + "          Node tLogRow_1\n" //$NON-NLS-1$
                + "            Schema [total Write;]\n", Trees.outline(root)); //$NON-NLS-1$
        // the aggregate shows the operation that makes its output column
        NodeDataElement aggregate = (NodeDataElement) root.getChildren().get(0).getChildren().get(0).getChildren().get(1)
                .getChildren().get(0);
        // The cast chain above goes root, then job 0, then input node 0, then its child 1, which
        // is the row1 connection after the schema at 0, and then the aggregate node 0.
        assertEquals(1, aggregate.getColumns().size());
        assertEquals("total", aggregate.getColumns().get(0).createTitle(false)); //$NON-NLS-1$
        // The expression names the incoming connection and column, so the total traces back to
        // row1.amount.
        assertEquals("sum(row1.amount)", aggregate.getColumns().get(0).getExpression()); //$NON-NLS-1$
    }

    @Test
    void columnImpactFollowsTheColumnThroughTheEltMapToTheOutputTable() {
        // The ELT path has the same shape, with the connections named after the tables accounts
        // and accounts_copy.
        RootDataElement root = DataLineageManager.analysis(LineageProject.crm, LineageProject.accounts,
                LineageProject.accounts.getColumns().get(1), false, true);
        assertEquals("Job copy_accounts\n" //$NON-NLS-1$
                + "  Node tELTMysqlInput_1\n" //$NON-NLS-1$
                + "    Schema accounts [name Read;]\n" //$NON-NLS-1$
                + "    Connection accounts\n" //$NON-NLS-1$
                + "      Node tELTMysqlMap_1\n" //$NON-NLS-1$
                + "        MultiColumns [accounts_copy.NAME Set;]\n" //$NON-NLS-1$
                + "          Connection accounts_copy\n" //$NON-NLS-1$
                + "            Node tELTMysqlOutput_1\n" //$NON-NLS-1$
                + "              Schema [NAME Write;]\n", Trees.outline(root)); //$NON-NLS-1$
    }

    @Test
    void tableAnalysisFollowsEveryColumnOfTheSchema() {
        // A null column makes the analysis follow every column, so the schema lists id and name
        // and the map shows both out1 columns it sets; only the start of the outline is fixed.
        RootDataElement root = DataLineageManager.analysis(LineageProject.crm, LineageProject.customers, null, false, true);
        assertTrue(Trees.outline(root).startsWith("Job load_customers\n" //$NON-NLS-1$
                + "  Node tFileInputDelimited_1\n" //$NON-NLS-1$
                + "    Schema customers [id Read;name Read;]\n" //$NON-NLS-1$
                + "    Connection row1\n" //$NON-NLS-1$
                + "      Node tMap_1\n" //$NON-NLS-1$
                + "        MultiColumns [out1.key Set;out1.NAME Set;]\n"), Trees.outline(root)); //$NON-NLS-1$
    }

    @Test
    void contextAnalysisListsTheGroupsAndWhereTheParameterIsUsed() {
        // A context item gives each job using it a Context branch, with its groups and parameters,
        // and a ReferenceContext branch, which traces dir to the component parameter FILENAME.
        RootDataElement root = DataLineageManager.analysis(LineageProject.env, null, null, false, true);
        assertEquals("Job load_customers\n" //$NON-NLS-1$
                + "  Context\n" //$NON-NLS-1$
                + "    ContextGroup Default\n" //$NON-NLS-1$
                + "      ContextParameter dir\n" //$NON-NLS-1$
                + "    ReferenceContext\n" //$NON-NLS-1$
                + "      ContextParameter dir\n" //$NON-NLS-1$
                + "        Node tFileInputDelimited_1\n" //$NON-NLS-1$
                + "          Parameter FILENAME\n", Trees.outline(root)); //$NON-NLS-1$
    }

    @Test
    void routineAnalysisListsTheJobsDependingOnIt() {
        // A routine shows only as a dependency under each job that uses it.
        RootDataElement root = DataLineageManager.analysis(LineageProject.strings, null, null, false, true);
        assertEquals("Job load_customers\n  Routine strings\n", Trees.outline(root)); //$NON-NLS-1$
    }

    @Test
    void jobAnalysisListsTheJobsRunningIt() {
        // For a job, the result lists the jobs that run it, nested under the tRunJob component
        // that does so.
        RootDataElement root = DataLineageManager.analysis(LineageProject.load, null, null, false, true);
        assertEquals("Job other\n  Node tRunJob_1\n    Job load_customers\n", Trees.outline(root)); //$NON-NLS-1$
    }

    @Test
    void noItemGivesNoAnalysis() {
        // The cast selects the Item overload of analysis; a null item yields null, not an empty
        // root.
        assertNull(DataLineageManager.analysis((org.talend.core.model.properties.Item) null, null, null, false, true));
    }

    @Test
    void anEmptyBranchIsNotAdded() {
        // An element with no children is refused and not added. One holding a child is added, and
        // the call sets the child's parent link as well as the parent's child list.
        DataElement parent = DatalineageFactory.eINSTANCE.createJobDataElement();
        DataElement empty = DatalineageFactory.eINSTANCE.createNodeDataElement();
        assertFalse(DataLineageManager.checkAndAddChildren(parent, empty));
        DataElement full = DatalineageFactory.eINSTANCE.createNodeDataElement();
        full.addChildren(DatalineageFactory.eINSTANCE.createPropertyDataElement());
        assertTrue(DataLineageManager.checkAndAddChildren(parent, full));
        assertEquals(1, parent.getChildren().size());
        assertTrue(full.getParent() == parent);
    }

    @Test
    void theOperationOnAColumnFollowsTheComponentName() {
        // The cases fix the mapping: tMap and tFilterRow set, tLogRow and tMysqlOutput write,
        // tInputToOutput reads, and a null component gives null.
        assertEquals(ColumnOperation.SET, DataLineageManager.retrieveColumnOperation(new BasicComponent("tMap", "DI"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(ColumnOperation.WRITE, DataLineageManager.retrieveColumnOperation(new BasicComponent("tLogRow", "DI"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(ColumnOperation.READ,
                DataLineageManager.retrieveColumnOperation(new BasicComponent("tInputToOutput", "DI"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(ColumnOperation.WRITE, DataLineageManager.retrieveColumnOperation(new BasicComponent("tMysqlOutput", "DI"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(ColumnOperation.SET, DataLineageManager.retrieveColumnOperation(new BasicComponent("tFilterRow", "DI"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(DataLineageManager.retrieveColumnOperation(null));
    }
}
