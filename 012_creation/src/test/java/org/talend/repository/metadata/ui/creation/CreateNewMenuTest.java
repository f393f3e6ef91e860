/*
 * Drives the running workbench window through SWT events. One test opens Create New from the first
 * menu of the menu bar. The other launches the action handler of a connection card and fills in
 * the connection wizard it opens. Both dialogs block the call that opens them, so each test first
 * queues a display timer that polls every 100 ms for the dialog's shell and then acts on it from
 * inside the nested event loop. Widgets are located by their depth-first position through find,
 * text and press. The stored connection is then read back in a new logon session.
 */
package org.talend.repository.metadata.ui.creation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.repository.ui.creating.CreatingItemProviderManager;
import org.talend.repository.ui.creating.ICreatingItem;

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
        // A one-element array, so the timer runnable can set the flag and the test thread can read
        // it afterwards.
        boolean[] closed = new boolean[1];
        Launcher.inWorkbench(() -> {
            Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Display display = window.getDisplay();
            // Takes the first menu of the bar as the File menu.
            Menu file = window.getMenuBar().getItem(0).getMenu();
            // Firing Show lets menu items that are added when the menu opens appear before the
            // search by label.
            file.notifyListeners(SWT.Show, new Event());
            MenuItem createNew = null;
            // Keeps the last item whose text matches the host's Create New label.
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
                    // The shell has not appeared yet, so the check runs again in 100 ms.
                    display.timerExec(100, this);
                }
            };
            // Queued before the selection, because the selection call returns only after the
            // dialog has closed.
            display.timerExec(100, closeWhenShown);
            createNew.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        // Waits at most 20000 ms, in steps of 100 ms, for the timer to report that it closed the
        // dialog.
        for (long end = System.currentTimeMillis() + 20000; !closed[0] && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertTrue(closed[0]);
        // the service shows the data integration perspective with its dialog
        assertEquals("org.talend.rcp.perspective", Launcher.inWorkbench(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() //$NON-NLS-1$
                .getActivePage().getPerspective().getId()));
    }

    /** The n-th control of that class under the composite (depth first), or null. */
    private static <T extends Control> T find(Composite composite, Class<T> type, int[] index) {
        // The single index array is shared through the recursion, so the count continues across
        // nested composites. Each control is tested before its own children. With index {1}, the
        // second matching control in that order is returned.
        for (Control child : composite.getChildren()) {
            // The post-decrement compares the old value, so a match only returns when the count
            // reaches zero.
            if (type.isInstance(child) && index[0]-- == 0) {
                return type.cast(child);
            }
            T found = child instanceof Composite ? find((Composite) child, type, index) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Text text(Composite composite, int index) {
        return find(composite, Text.class, new int[] { index });
    }

    private static void press(Shell shell, String label) {
        for (int i = 0;; i++) {
            // Tries the buttons one by one in depth-first order. Mnemonic ampersands are stripped
            // before comparing, so "&Finish" matches "Finish".
            Button button = find(shell, Button.class, new int[] { i });
            if (label.equals(button.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
    }

    /** The job: the SAP Connection card opens the SAP connection wizard, whose Finish stores the connection as typed. */
    @Test
    void theSAPConnectionCardStoresTheConnectionTyped() throws Exception {
        // Finds the card by its display label. orElseThrow fails the test when no provider
        // supplies it.
        ICreatingItem card = CreatingItemProviderManager.getInstance().getCreationItems().stream()
                .filter(i -> "SAP Connection".equals(i.getDisplayBean().getLabel())).findFirst().orElseThrow(); //$NON-NLS-1$
        List<String> pages = new ArrayList<>();
        Launcher.inWorkbench(() -> {
            Display display = Display.getCurrent();
            // the wizard runs its own event loop: it is filled and finished from there once it shows
            display.timerExec(100, new Runnable() {

                @Override
                public void run() {
                    for (Shell s : display.getShells()) {
                        if (!s.isDisposed() && s.isVisible() && "SAP Connection".equals(s.getText())) { //$NON-NLS-1$
                            // A JFace window stores itself as its shell's data, which is how the
                            // WizardDialog is reached.
                            org.eclipse.jface.wizard.WizardDialog dialog = (org.eclipse.jface.wizard.WizardDialog) s.getData();
                            pages.add(dialog.getCurrentPage().getTitle());
                            // The first text of the first page receives the name. That name is
                            // later used to find the stored item.
                            text((Composite) dialog.getCurrentPage().getControl(), 0).setText("erp_hana"); //$NON-NLS-1$
                            press(s, "Next >"); //$NON-NLS-1$
                            Composite page = (Composite) dialog.getCurrentPage().getControl();
                            pages.add(dialog.getCurrentPage().getTitle());
                            // The first combo on the second page is the connection type. Modify is
                            // fired by hand, so the page reacts to a selection made in code.
                            Combo type = find(page, Combo.class, new int[] { 0 });
                            type.select(type.indexOf("Hana JDBC")); //$NON-NLS-1$
                            type.notifyListeners(SWT.Modify, new Event());
                            // Fills the first six texts in order. The assertions below read them
                            // back as host, port, schema, user and password, and the last text is
                            // left empty.
                            String[] values = { "hana.local", "30015", "BW", "sa", "secret", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                            for (int i = 0; i < values.length; i++) {
                                text(page, i).setText(values[i]);
                            }
                            press(s, "Finish"); //$NON-NLS-1$
                            return;
                        }
                    }
                    display.timerExec(100, this);
                }
            });
            CreatingItemProviderManager.getInstance().getActionHandlerById(card.getActionHandlerId()).handleAction();
            return null;
        });
        // Titles of the two pages, recorded in the order they were visited.
        assertEquals(List.of("Properties of the SAP connection", "Connection type"), pages); //$NON-NLS-1$ //$NON-NLS-2$

        // a new session reads it from the project
        SAPConnection stored = Launcher.inWorkbench(() -> {
            // A fresh logon, so the connection is read from the project rather than from the
            // wizard's objects.
            Launcher.logon(workspace.toFile(), "Menu", "tester@local", false); //$NON-NLS-1$ //$NON-NLS-2$
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.METADATA_SAPCONNECTIONS)) {
                if ("erp_hana".equals(object.getLabel())) { //$NON-NLS-1$
                    return (SAPConnection) ((SAPConnectionItem) object.getProperty().getItem()).getConnection();
                }
            }
            return null;
        });
        assertEquals("HANA_JDBC", TaggedValueHelper.getValueString("adsoConnectionType", stored)); //$NON-NLS-1$ //$NON-NLS-2$
        // Host, port, schema and user are joined as host:port/schema followed by a space and the
        // user, which gives "hana.local:30015/BW sa" for the values typed above.
        assertEquals("hana.local:30015/BW sa", TaggedValueHelper.getValueString("db.host", stored) + ":" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + TaggedValueHelper.getValueString("db.port", stored) + "/" + TaggedValueHelper.getValueString("db.schema", stored) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + " " + TaggedValueHelper.getValueString("db.username", stored)); //$NON-NLS-1$ //$NON-NLS-2$
        // The stored password tagged value goes through the connection's getValue before it is
        // compared with the typed "secret".
        assertEquals("secret", stored.getValue(TaggedValueHelper.getValueString("db.password", stored), false)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
