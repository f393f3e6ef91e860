package org.talend.repository.metadata.ui.creation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.HostWindow;
import host.Launcher;

/** The workbench window's Create New entry (its tool bar button in the host) opens the data integration dialog of the part. */
@Tag("workbench")
class CreateNewMenuTest {

    @TempDir
    static Path workspace;

    @BeforeAll
    static void start() throws Exception {
        Launcher.logon(workspace.toFile(), "Menu", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.startWorkbench();
    }

    @Test
    void createNewOfTheFileMenuOpensTheDataIntegrationDialog() throws Exception {
        boolean[] closed = new boolean[1];
        Launcher.inWorkbench(() -> {
            Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Display display = window.getDisplay();
            Menu file = window.getMenuBar().getItem(0).getMenu();
            file.notifyListeners(SWT.Show, new Event());
            MenuItem createNew = null;
            for (MenuItem item : file.getItems()) {
                if (HostWindow.CREATE_NEW.equals(item.getText())) {
                    createNew = item;
                }
            }
            // the dialog runs its own event loop: it is closed from there once it shows
            Runnable closeWhenShown = new Runnable() {

                @Override
                public void run() {
                    for (Shell s : display.getShells()) {
                        if (!s.isDisposed() && s.isVisible() && "Create New - Data Integration".equals(s.getText())) { //$NON-NLS-1$
                            s.close();
                            closed[0] = true;
                            return;
                        }
                    }
                    display.timerExec(100, this);
                }
            };
            display.timerExec(100, closeWhenShown);
            createNew.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        for (long end = System.currentTimeMillis() + 20000; !closed[0] && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertTrue(closed[0]);
    }
}
