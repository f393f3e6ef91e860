/*
 * Drives the second page of the configurations wizard for a GOOGLECLOUD item inside a real SWT
 * shell. It checks which fields are visible as the authentication checkbox and the type combo
 * change, and the error message shown for each missing field. It also checks the attributes
 * written on finish, and that a cancelled second wizard restores the attribute it changed. Widgets
 * are picked by their position in the fixture's lookup results, so the test depends on the order
 * of fields on the page.
 */
package org.talend.repository.bigdataconfigurations.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.repository.bigdataconfigurations.BigdataFixture;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;

/** The Google Cloud form: which fields the authentication settings ask for, and what it writes. */
class GoogleCloudConfigurationFormTest {

    /**
     * Parent shell for the wizard dialogs. It is created after logon for each test and disposed
     * afterwards.
     */
    private Shell shell;

    @BeforeEach
    void logon() throws Exception {
        BigdataFixture.logon();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void theP12AuthenticationAsksForTheServiceAccountAndIsWrittenByItsName() throws Exception {
        BigdataConfigurationsConnectionItem item = BigdataFixture.store("gcp", "GOOGLECLOUD", Map.of()); //$NON-NLS-1$ //$NON-NLS-2$
        BigdataConfigurationsWizard wizard = new BigdataConfigurationsWizard(null, false, BigdataFixture.elementNode(item),
                new String[0]);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.create();
        // Index 1 is the form page; the Check button on it is expected to stay hidden for Google
        // Cloud.
        WizardPage page = (WizardPage) wizard.getPages()[1];
        Composite control = (Composite) page.getControl();
        assertFalse(BigdataFixture.button(control, "Check").getVisible()); //$NON-NLS-1$
        // Text fields in lookup order: project, credentials path, service account ID. Reordering
        // the form's fields would break these indices.
        List<Text> texts = BigdataFixture.find(control, Text.class);
        Text project = texts.get(0);
        Text path = texts.get(1);
        Text account = texts.get(2);
        Combo type = BigdataFixture.find(control, Combo.class).get(0);
        // With an empty project this is the first error. Typing a project completes the page,
        // because authentication is still off and the path field is hidden.
        assertEquals("The project ID must be specified.", page.getErrorMessage()); //$NON-NLS-1$
        project.setText("analytics"); //$NON-NLS-1$
        assertTrue(page.isPageComplete());
        assertFalse(path.getVisible());

        Button useAuthentication = BigdataFixture.button(control, "Use GCP authentication"); //$NON-NLS-1$
        BigdataFixture.click(useAuthentication);
        assertTrue(path.getVisible());
        assertFalse(account.getVisible());
        assertEquals("The credentials file must be specified.", page.getErrorMessage()); //$NON-NLS-1$
        path.setText("/keys/analytics.p12"); //$NON-NLS-1$
        // Setting a combo's text does not fire a Selection event in SWT, so the event is sent by
        // hand to make the form react.
        type.setText("P12 format"); //$NON-NLS-1$
        type.notifyListeners(SWT.Selection, null);
        assertTrue(account.getVisible());
        assertEquals("The service account ID must be specified.", page.getErrorMessage()); //$NON-NLS-1$
        account.setText("etl@analytics"); //$NON-NLS-1$
        assertTrue(page.isPageComplete());
        BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) item.getConnection();
        // The attribute is expected to change as soon as the combo changes, before finish is
        // pressed.
        assertEquals("SERVICE_ACCOUNT_P12", connection.getAttributes().get("GCP_AUTHENTICATION_TYPE")); //$NON-NLS-1$ //$NON-NLS-2$

        assertTrue(wizard.performFinish());
        // The stored attributes must equal exactly these five entries; any extra key written by
        // the form would fail the test.
        assertEquals(Map.of("GOOGLE_PROJECT_ID", "analytics", "USE_GCP_AUTHENTICATION", "true", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "GCP_AUTHENTICATION_TYPE", "SERVICE_ACCOUNT_P12", "GCP_AUTHENTICATION_PATH", "/keys/analytics.p12", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "GCP_SERVICE_ACCOUNT_ID", "etl@analytics"), connection.getAttributes().map()); //$NON-NLS-1$ //$NON-NLS-2$

        // an edit given up leaves the connection as it was
        BigdataConfigurationsWizard again = new BigdataConfigurationsWizard(null, false, BigdataFixture.elementNode(item),
                new String[0]);
        new WizardDialog(shell, again).create();
        // The edit is written straight into the stored connection, as the next assertion expects,
        // and cancelling must put the earlier value back.
        BigdataFixture.find((Composite) again.getPages()[1].getControl(), Text.class).get(0).setText("other"); //$NON-NLS-1$
        assertEquals("other", connection.getAttributes().get("GOOGLE_PROJECT_ID")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(again.performCancel());
        assertEquals("analytics", connection.getAttributes().get("GOOGLE_PROJECT_ID")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
