/*
 * Exercises the ODP form on a connection that holds one extractor table, built from the
 * 2LIS_11_VAHDR data-service metadata, and one plain table built from MARA. A separate client
 * manager loads that metadata in open and is closed there. The manager handed to the form is
 * closed in dispose only if it holds a connection. The tests check the navigator list, the
 * detailed-schema dialog, a refresh that restores the extractor's columns, and a remove that keeps
 * MARA.
 */
package org.talend.repository.sap.ui.wizards.odp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;
import org.talend.sap.model.table.ISAPTableMetadata;

import host.Launcher;

class SAPODPFormTest {

    private final Shell shell = SAPUi.shell();

    /**
     * Passed to the form, and it holds a connection only if a form action opened one, hence the
     * null check in dispose.
     */
    private final SAPClientManager manager = new SAPClientManager();

    private final SAPConnection connection = SAPTestSystem.connection();

    private MetadataTable extractor;

    private SAPODPForm form;

    @BeforeEach
    void open() throws Exception {
        Launcher.start();
        // A separate loader reads the metadata, so the form's own manager starts without a
        // connection.
        SAPClientManager loader = new SAPClientManager();
        loader.init(connection);
        ISAPDataServiceMetadata metadata = loader.getODPDataServiceMetadataByName("2LIS_11_VAHDR"); //$NON-NLS-1$
        // The data-service metadata and its fields become a metadata table, which is added to the
        // connection as the extractor the form shows.
        extractor = MetaTableHelper.setEMFDataServiceFields(metadata, new ArrayList<>(), metadata.getFields());
        MetaTableHelper.addMetadataTable(connection, extractor);
        ISAPTableMetadata mara = loader.getTableMetadataByName("MARA"); //$NON-NLS-1$
        // MARA is added so that the navigator test can show plain tables are not listed, and the
        // remove test that they survive.
        MetaTableHelper.addMetadataTable(connection, MetaTableHelper.setEMFTableFields(mara, new ArrayList<>(), mara.getFields()));
        loader.close();
        form = new SAPODPForm(shell, null, manager, connection, extractor);
        form.setVisible(true);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
        if (manager.getConnection() != null) {
            manager.close();
        }
    }

    /** The job: the content extractors of the connection, with the fields and selections of the one selected. */
    @Test
    void listsTheContentExtractorsAndShowsTheSelectedOne() {
        // Only the extractor is listed, although the connection holds two tables; its navigator
        // label carries a leading underscore.
        assertEquals(1, form.tableNavigator.getItemCount());
        assertEquals("_2LIS_11_VAHDR", form.tableNavigator.getItem(0).getText()); //$NON-NLS-1$
        // Index 1 picks the form's second table widget, which holds the selected extractor's three
        // fields.
        Table fields = SAPUi.find(form, Table.class, 1);
        assertEquals(3, fields.getItemCount());
    }

    @Test
    void theDetailedSchemaOpensInTheSchemaDialogOfAReferenceNode() {
        // The answer is registered before the click, and the returned buffer is then checked for
        // the extractor's schema title.
        StringBuilder dialog = SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Detailed schema")); //$NON-NLS-1$
        assertTrue(dialog.toString().startsWith("Schema of _2LIS_11_VAHDR"), dialog.toString()); //$NON-NLS-1$
    }

    /** The refresh writes the fields SAP has now into the selected extractor. */
    @Test
    void refreshingAnExtractorTakesItsFieldsFromSAPAgain() {
        // The columns are emptied first, so the three present after refresh can only have come
        // from the metadata again.
        extractor.getColumns().clear();
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Refresh")); //$NON-NLS-1$
        assertEquals(3, extractor.getColumns().size());
        // The first column's selection-mandatory property is stored as the string "true".
        assertEquals("true", extractor.getColumns().get(0).getProperties().get("ID_COLUMN_IS_MANDATORY_FOR_SELECTION")); //$NON-NLS-1$ //$NON-NLS-2$
        // Refresh fills the extractor's columns in place and adds no table to the connection.
        assertEquals(2, connection.getTables().size());
    }

    @Test
    void removingAnExtractorLeavesTheOtherTables() {
        form.tableNavigator.setSelection(0);
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Remove")); //$NON-NLS-1$
        assertEquals(1, connection.getTables().size());
        assertEquals("MARA", connection.getTables().get(0).getName()); //$NON-NLS-1$
        // Once its only extractor is removed, the form becomes read-only.
        assertTrue(form.isReadOnly());
    }
}
