package org.talend.repository.metadata.ui.creation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.HostWindow;
import host.Launcher;

/** The host window's Create New entry (its tool bar button in the host) opens the data integration dialog of the part. */
class CreateNewMenuTest {

    @TempDir
    static Path workspace;

    @Test
    void createNewOfTheFileMenuOpensTheDataIntegrationDialog() throws Exception {
        Launcher.logon(workspace.toFile(), "Menu", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        Shell window = HostWindow.show().getViewSite().getShell();
        Display display = window.getDisplay();
        MenuItem createNew = null;
        for (MenuItem item : window.getMenuBar().getItem(0).getMenu().getItems()) {
            if (HostWindow.CREATE_NEW.equals(item.getText())) {
                createNew = item;
            }
        }
        // the dialog runs its own event loop: it is closed from there once it shows
        boolean[] closed = new boolean[1];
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
        long end = System.currentTimeMillis() + 20000;
        while (!closed[0] && System.currentTimeMillis() < end) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (SWTException e) {
                // the perspective switch needs the Eclipse workbench, which the host stand-in does not create
            }
        }
        assertTrue(closed[0]);
        window.dispose();
    }
}
