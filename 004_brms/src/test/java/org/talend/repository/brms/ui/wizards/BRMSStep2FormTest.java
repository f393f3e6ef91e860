/*
 * Drives the BRMS settings step the way a user would. The edit action is built from its registered
 * extension, checked for enablement on the node and on its parent, and then run, which opens a
 * modal wizard. Because run blocks in that dialog's event loop, the typing and clicking are queued
 * beforehand with asyncExec, and the page error is recorded after each step. A nested asyncExec
 * does the same for the jar dialog that Browse opens. Afterwards the test reads the connection
 * back and checks the saved item file.
 */
package org.talend.repository.brms.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.properties.BRMSConnectionItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.designer.brms.ui.SelectJarFileDialog;
import org.talend.repository.brms.BrmsFixture;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

import host.HostWindow;
import host.Registry;

/** The BRMS settings step, opened from the node of a BRMS connection as the menu does, filled and saved. */
class BRMSStep2FormTest {

    /**
     * Searches depth-first and includes the starting control, so indexes into the result follow
     * the order of the widgets.
     */
    private static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static void click(Control root, String text) {
        // Clicks only the first button with exactly that text; a missing one makes orElseThrow
        // throw NoSuchElementException.
        find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, null);
    }

    /** The open window of that kind (its shell holds the window as data). */
    private static <T extends Window> T open(Class<T> type) {
        for (Shell shell : Display.getDefault().getShells()) {
            // A JFace window stores itself as its shell's data, which maps the shell back to its
            // window; hidden shells are skipped.
            if (type.isInstance(shell.getData()) && shell.isVisible()) {
                return type.cast(shell.getData());
            }
        }
        throw new IllegalStateException("No open " + type.getSimpleName()); //$NON-NLS-1$
    }

    @Test
    void theSettingsChosenInTheStepAreWrittenIntoTheConnectionAndSaved() throws Exception {
        BrmsFixture.logon();
        BRMSConnectionItem item = BrmsFixture.store("loans"); //$NON-NLS-1$
        RepositoryNode node = BrmsFixture.elementNode(item);
        AContextualAction action = null;
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(HostWindow.ACTION_POINT)) {
            if ("org.talend.repository.brms.actions.EditBRMSConnection".equals(e.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
                action = (AContextualAction) e.createExecutableExtension("class"); //$NON-NLS-1$
            }
        }
        // The parent of the element node is not a repository element, so the action must stay
        // disabled there.
        action.init(null, new StructuredSelection(node.getParent()));
        assertFalse(action.isEnabled());
        action.init(null, new StructuredSelection(node));
        assertTrue(action.isEnabled());

        List<String> seen = new ArrayList<>();
        Display display = Display.getDefault();
        // Queued before action.run() and executed once the wizard's modal loop dispatches events,
        // when the wizard is already open.
        display.asyncExec(() -> {
            WizardDialog wizard = open(WizardDialog.class);
            try {
                Control page = wizard.getCurrentPage().getControl();
                List<Text> texts = find(page, Text.class);
                // Fields are taken by position, with 0 as the URL and 2 as the class name, so
                // reordering the page breaks these indexes.
                texts.get(0).setText("http://wb.local:8080/kie-drools-wb/"); //$NON-NLS-1$
                seen.add(wizard.getCurrentPage().getErrorMessage());
                texts.get(2).setText("com.acme.LoanRules"); //$NON-NLS-1$
                seen.add(wizard.getCurrentPage().getErrorMessage());
                // Must be queued before Browse is clicked, because the jar dialog opens modally
                // and blocks click(); this runnable then runs inside that dialog's loop.
                display.asyncExec(() -> {
                    SelectJarFileDialog jars = open(SelectJarFileDialog.class);
                    List<Text> fields = find(jars.getShell(), Text.class);
                    // In the jar dialog, field 1 takes the jar path and field 3 the package.
                    fields.get(1).setText("/repository/loans-1.2.jar"); //$NON-NLS-1$
                    fields.get(3).setText("com.acme"); //$NON-NLS-1$
                    click(jars.getShell(), "OK"); //$NON-NLS-1$
                });
                click(page, "Browse..."); //$NON-NLS-1$
                seen.add(wizard.getCurrentPage().getErrorMessage());
                // The mnemonic ampersand is part of the button text, so the match must include it.
                click(wizard.getShell(), "&Finish"); //$NON-NLS-1$
            } finally {
                // Closing the window clears its shell, so after a normal finish this is skipped
                // and only a wizard left open is closed.
                if (wizard.getShell() != null) {
                    wizard.close();
                }
            }
        });
        // a dialog left open (a step that went otherwise) is closed, for the test to fail instead of waiting
        Runnable closeLeftOpen = () -> {
            for (Shell shell : display.getShells()) {
                if (shell.getData() instanceof Window) {
                    ((Window) shell.getData()).close();
                }
            }
        };
        // A watchdog: if a step goes wrong and a dialog stays open, run() would never return, so
        // after 30 seconds every open window is closed and the test fails instead of hanging.
        display.timerExec(30000, closeLeftOpen);
        try {
            action.run();
        } finally {
            // A time of -1 cancels the pending timer, so it cannot fire during a later test.
            display.timerExec(-1, closeLeftOpen);
        }

        assertEquals("Class name can't be null, please fill the class name", seen.get(0)); //$NON-NLS-1$
        assertEquals("The module list can't be null, please choose a module", seen.get(1)); //$NON-NLS-1$
        // After a module is chosen, the page shows no error message.
        assertNull(seen.get(2));
        BRMSConnection connection = (BRMSConnection) ((BRMSConnectionItem) ProxyRepositoryFactory.getInstance()
                .getLastVersion(item.getProperty().getId()).getProperty().getItem()).getConnection();
        // The form stores the URL quoted and without its trailing slash, and the class name and
        // package quoted too, while the module keeps only the jar's file name.
        assertEquals("\"http://wb.local:8080/kie-drools-wb\"", connection.getUrlName()); //$NON-NLS-1$
        // This value was never typed, so it is what the form stored by itself.
        assertEquals("http://localhost:8080/org.talend.administrator", connection.getTacWebappName()); //$NON-NLS-1$
        assertEquals("\"com.acme.LoanRules\"", connection.getClassName()); //$NON-NLS-1$
        assertEquals("loans-1.2.jar", connection.getModuleUsed()); //$NON-NLS-1$
        assertEquals("\"com.acme\"", connection.getPackage()); //$NON-NLS-1$
        // saved by the finish
        String file = Files.readString(new File(XmiResourceManager.getProjectFolder(ProjectManager.getInstance().getCurrentProject()),
                ERepositoryObjectType.METADATA_FILE_BRMS.getFolder() + "/loans_0.1.item").toPath()); //$NON-NLS-1$
        // The item file on disk, not only the model in memory, holds the chosen module, which
        // proves Finish saved it.
        assertTrue(file.contains("loans-1.2.jar")); //$NON-NLS-1$
    }
}
