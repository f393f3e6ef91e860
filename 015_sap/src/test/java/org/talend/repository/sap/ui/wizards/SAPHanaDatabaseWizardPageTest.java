/*
 * Drives the SAP HANA database wizard page on a plain shell. Each test builds the page over a
 * fresh connection item labelled "erp" and picks the connection type in the page's first combo.
 * The test then types into the HANA text fields and checks what is written to the connection's
 * tagged values and to the page's messages and completion state. The connection check is pointed
 * at an in-memory H2 database through a system property that is cleared after every test.
 */
package org.talend.repository.sap.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;
import org.talend.sap.impl.SAPHanaConnectionFactory;

import host.Launcher;

class SAPHanaDatabaseWizardPageTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own shell, connection and
     * item.
     */
    private final Shell shell = SAPUi.shell();

    private final SAPConnection connection = SAPTestSystem.connection();

    private final SAPConnectionItem item = PropertiesFactory.eINSTANCE.createSAPConnectionItem();

    @BeforeEach
    void item() {
        // Started before any page is built, because the page is created inside each test after
        // this setup.
        Launcher.start();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setLabel("erp"); //$NON-NLS-1$
        item.setProperty(property);
        item.setConnection(connection);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
        // Cleared so that the H2 URL set by one test cannot change the connection check of
        // another.
        System.clearProperty(SAPHanaConnectionFactory.URL_SETTING);
    }

    private SAPHanaDatabaseWizardPage open(boolean editable) {
        // The editable flag is passed straight through. A read-only page must never report
        // completion.
        SAPHanaDatabaseWizardPage page = new SAPHanaDatabaseWizardPage(item, editable, new String[0], null);
        page.createControl(shell);
        return page;
    }

    private static void chooseType(SAPHanaDatabaseWizardPage page, String displayName) {
        Combo type = SAPUi.find((org.eclipse.swt.widgets.Composite) page.getControl(), Combo.class, 0);
        type.select(type.indexOf(displayName));
        // The Modify event is sent explicitly so that the page reacts as it would to a choice made
        // by the user.
        type.notifyListeners(SWT.Modify, new Event());
    }

    /** The HANA fields in form order: host, port, schema, user, password, additional parameters. */
    private static Text field(SAPHanaDatabaseWizardPage page, int index) {
        return SAPUi.find((org.eclipse.swt.widgets.Composite) page.getControl(), Text.class, index);
    }

    /** The job: choose HANA JDBC, fill its settings, and check the connection to the database. */
    @Test
    void aHanaConnectionKeepsItsSettingsAndChecksTheDatabase() throws Exception {
        SAPHanaDatabaseWizardPage page = open(true);
        chooseType(page, "Hana JDBC"); //$NON-NLS-1$
        // The values follow the order of field(): host, port, schema, user, password, additional
        // parameters.
        String[] values = { "hana", "30015", "BW", "sa", "secret", "MODE=Oracle" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        for (int i = 0; i < values.length; i++) {
            field(page, i).setText(values[i]);
        }
        // Each setText is written to the connection at once, so no save step is needed. The stored
        // password is read back through connection.getValue before it is compared.
        assertEquals("HANA_JDBC", TaggedValueHelper.getValueString("adsoConnectionType", connection)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("30015", TaggedValueHelper.getValueString("db.port", connection)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("secret", connection.getValue(TaggedValueHelper.getValueString("db.password", connection), false)); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(page.isPageComplete());

        // The URL template is filled from the page's settings. With host "hana" and schema "BW" it
        // becomes jdbc:h2:mem:hana_BW, which is the database opened on the next line. Keeping that
        // handle open for the whole try block makes sure the database, with user sa and password
        // secret, exists while Check runs.
        System.setProperty(SAPHanaConnectionFactory.URL_SETTING, "jdbc:h2:mem:{host}_{schema};DB_CLOSE_DELAY=-1"); //$NON-NLS-1$
        try (Connection database = DriverManager.getConnection("jdbc:h2:mem:hana_BW;DB_CLOSE_DELAY=-1", "sa", "secret")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // The dialog answer is armed before the click, and it collects the text of the dialog
            // that Check opens.
            StringBuilder message = SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
            SAPUi.click(SAPUi.findButton((org.eclipse.swt.widgets.Composite) page.getControl(), "Check")); //$NON-NLS-1$
            SAPUi.waitFor(() -> message.length() > 0);
            assertTrue(message.toString().contains("\"erp\" connected to the HANA database successfully."), message.toString()); //$NON-NLS-1$
        }
    }

    @Test
    void everyHanaSettingButTheParametersIsRequired() {
        SAPHanaDatabaseWizardPage page = open(true);
        chooseType(page, "Hana JDBC"); //$NON-NLS-1$
        field(page, 0).setText("hana"); //$NON-NLS-1$
        // Once only the host is filled, the page warns about the next missing required setting,
        // which is the port.
        assertEquals(IMessageProvider.WARNING, page.getMessageType());
        assertTrue(page.getMessage().contains("Db Port"), page.getMessage()); //$NON-NLS-1$

        // Switching back to JCo stores SAP_JCO and clears the error, because the HANA fields are
        // no longer required.
        chooseType(page, "SAP JCO 3"); //$NON-NLS-1$
        assertEquals("SAP_JCO", TaggedValueHelper.getValueString("adsoConnectionType", connection)); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(page.getErrorMessage());
    }

    @Test
    void aStoredHanaConnectionIsShownAndAReadOnlyPageNeverCompletes() {
        // These tagged values are set before the page is opened, so the page shows them as its
        // initial state.
        TaggedValueHelper.setTaggedValue(connection, "db.host", "hana.local"); //$NON-NLS-1$ //$NON-NLS-2$
        TaggedValueHelper.setTaggedValue(connection, "adsoConnectionType", "HANA_JDBC"); //$NON-NLS-1$ //$NON-NLS-2$
        SAPHanaDatabaseWizardPage page = open(false);
        assertEquals("Hana JDBC", SAPUi.find((org.eclipse.swt.widgets.Composite) page.getControl(), Combo.class, 0).getText()); //$NON-NLS-1$
        assertEquals("hana.local", field(page, 0).getText()); //$NON-NLS-1$
        field(page, 1).setText("30015"); //$NON-NLS-1$
        // The page stays incomplete after input because it was opened read-only.
        assertFalse(page.isPageComplete());
    }
}
