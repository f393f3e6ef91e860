/*
 * Checks that, in creation mode, typing a file path into the first page of the file-only wizard
 * loads that file's bytes into the new connection and sets the display name on the item's
 * property. The wizard runs in a non-blocking dialog on a fresh shell, so the test drives the
 * widgets directly and disposes the shell in the finally block, whether or not an assertion fails.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

/** The older, file-only creation wizard. */
class WizardOasSimpleFileTest {

    @TempDir
    Path files;

    @Test
    void theFilePageFillsTheConnectionAndThePropertiesPage() throws Exception {
        DsRestFixture.logon();
        // The file lives in the per-test temporary directory, which JUnit deletes after the test;
        // Files.writeString encodes it as UTF-8.
        Path file = Files.writeString(files.resolve("pets.yaml"), DsRestFixture.PETS); //$NON-NLS-1$
        Shell shell = new Shell(Display.getDefault());
        try {
            // The arguments are no workbench, creation mode, the repository root as the target
            // node and no existing names to clash with.
            WizardOasSimpleFile wizard = new WizardOasSimpleFile(null, true, DsRestFixture.rootNode(), new String[0],
                    EWizardMode.CREATION);
            WizardDialog dialog = new WizardDialog(shell, wizard);
            // Without this, open() would run the dialog's event loop and the test would never
            // reach the next line.
            dialog.setBlockOnOpen(false);
            dialog.open();
            // Setting the text of the page's first Text field fires its modify listeners, and the
            // assertions below depend on what those listeners do.
            DsRestFixture.find(wizard.getPages()[0].getControl(), Text.class).get(0).setText(file.toString());
            assertTrue(wizard.getPages()[0].isPageComplete());
            DataServiceRESTMetadataFileConnection connection = (DataServiceRESTMetadataFileConnection) wizard
                    .getConnectionItem().getConnection();
            // The expected bytes are PETS encoded as UTF-8, matching the encoding used to write
            // the file, so a byte-for-byte match shows the content was loaded unchanged.
            assertArrayEquals(DsRestFixture.PETS.getBytes(StandardCharsets.UTF_8), connection.getFileContent());
            assertEquals("Pets", wizard.getConnectionItem().getProperty().getDisplayName()); //$NON-NLS-1$
        } finally {
            // Disposing the parent shell also disposes the dialog's shell, which is its child.
            shell.dispose();
        }
    }
}
