/*
 * Checks inside a running workbench that creating an SAP connection under the "SAP Connections"
 * folder refuses a second connection with a name that is already taken. The suite logs on to a
 * fresh temporary workspace and starts the workbench once for all tests. Each wizard run goes
 * through runWizard: a display timer waits for the wizard shell, hands it to the test's answer,
 * and then closes it. The first run creates "erp_hana". The second run reads back the page error
 * and the Finish state.
 */
package org.talend.repository.sap.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.sap.SAPUi;

import host.HostWindow;
import host.Launcher;

/** Create SAP Connection on the SAP Connections folder of the repository view in the workbench window. */
@Tag("workbench")
class CreateSAPConnectionWorkbenchTest {

    @TempDir
    static Path workspace;

    @BeforeAll
    static void start() throws Exception {
        // Logon has to come before startWorkbench so that the workbench opens on this workspace
        // and project.
        Launcher.logon(workspace.toFile(), "Sap", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.startWorkbench();
    }

    @Test
    void aSecondConnectionOfTheSameNameIsRefused() throws Exception {
        runWizard(dialog -> {
            name(dialog).setText("erp_hana"); //$NON-NLS-1$
            SAPUi.click(SAPUi.findButton(dialog.getShell(), "Next >")); //$NON-NLS-1$
            SAPUi.click(SAPUi.findButton(dialog.getShell(), "Finish")); //$NON-NLS-1$
        });
        // The answer lambda cannot assign locals, so it writes into this array. The values are
        // compared only after the wizard has closed.
        String[] shown = new String[2];
        runWizard(dialog -> {
            name(dialog).setText("erp_hana"); //$NON-NLS-1$
            shown[0] = dialog.getCurrentPage().getErrorMessage();
            shown[1] = "Finish enabled: " + SAPUi.findButton(dialog.getShell(), "Finish").isEnabled(); //$NON-NLS-1$ //$NON-NLS-2$
        });
        assertEquals(List.of("Name is already in use.", "Finish enabled: false"), Arrays.asList(shown)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The connection name is taken to be the first Text widget on the wizard's current page.
     */
    private static Text name(WizardDialog dialog) {
        return SAPUi.find((Composite) dialog.getCurrentPage().getControl(), Text.class, 0);
    }

    /** Runs the action on the folder as its menu entry does; the wizard, once it shows, is answered and then closed. */
    private static void runWizard(Consumer<WizardDialog> answer) throws Exception {
        // The timer is registered before the action runs, so it can answer a wizard that the
        // action opens and waits on. Until a visible WizardDialog shell exists, the timer re-arms
        // itself every 100 ms.
        Launcher.inWorkbench(() -> {
            Display display = Display.getCurrent();
            display.timerExec(100, new Runnable() {

                @Override
                public void run() {
                    for (Shell shell : display.getShells()) {
                        if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof WizardDialog) {
                            try {
                                answer.accept((WizardDialog) shell.getData());
                            } finally {
                                // Closing in finally means a failed answer still ends the wizard
                                // instead of leaving it open over the action. The disposed check
                                // covers an answer that already closed it, for example by pressing
                                // Finish.
                                if (!shell.isDisposed()) {
                                    shell.close();
                                }
                            }
                            return;
                        }
                    }
                    // No wizard is showing yet, so the same runnable polls again.
                    display.timerExec(100, this);
                }
            });
            assertTrue(HostWindow.runAction("org.talend.repository.sap.ui.actions.CreateSAPConnectionAction", "SAP Connections")); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        });
    }
}
