/*
 * Opens the XML export wizard on a column-impact result and checks that its first page accepts a
 * destination only when it names an .xml file. The dialog opens without blocking on a test shell.
 * The destination combo is found by a depth-first search of the dialog's widgets, and each new
 * path is followed by a Modify event so that the page checks it again. The shell and the analysed
 * root are built once and shared.
 */
package org.talend.repository.datalineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.ui.view.xml.GenerateXMLWizard;
import org.talend.repository.model.datalineage.RootDataElement;

/** The XML export's check of its destination (the exports themselves run from the view: ImpactAnalysisWorkbenchTest). */
class ExportTest {

    private static Shell shell;

    private static RootDataElement root;

    /**
     * JUnit injects a new temporary directory for each test, and the destination paths are named
     * under it.
     */
    @TempDir
    Path target;

    @BeforeAll
    static void analyse() throws Exception {
        LineageProject.open();
        shell = new Shell(Display.getDefault());
        root = DataLineageManager.analysis(LineageProject.crm, LineageProject.customers,
                LineageProject.customers.getColumns().get(1), false, true);
    }

    @AfterAll
    static void close() {
        shell.dispose();
    }

    @Test
    void xmlExportAsksForAnXmlFile() {
        GenerateXMLWizard wizard = new GenerateXMLWizard(root);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // Without this, open would run the dialog's own event loop and not return until the dialog
        // closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Combo destination = combo(dialog.getShell());
            destination.setText(target.resolve("analysis.txt").toString()); //$NON-NLS-1$
            // The Modify event is sent explicitly so that the page's listener checks the new text
            // and sets its message and completion.
            destination.notifyListeners(SWT.Modify, new Event());
            assertFalse(wizard.getPages()[0].isPageComplete());
            assertEquals("must be XML file", ((org.eclipse.jface.dialogs.DialogPage) wizard.getPages()[0]).getMessage()); //$NON-NLS-1$

            destination.setText(target.resolve("analysis.xml").toString()); //$NON-NLS-1$
            destination.notifyListeners(SWT.Modify, new Event());
            assertTrue(wizard.getPages()[0].isPageComplete());
        } finally {
            // Closing in finally keeps a failed assertion from leaving the dialog open on the
            // shared shell.
            dialog.close();
        }
    }

    /**
     * Depth-first in child order: it returns the first Combo met, searching inside each Composite
     * before its later siblings, and null when the tree holds none.
     */
    private static Combo combo(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Combo) {
                return (Combo) c;
            }
            if (c instanceof Composite) {
                Combo found = combo((Composite) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
