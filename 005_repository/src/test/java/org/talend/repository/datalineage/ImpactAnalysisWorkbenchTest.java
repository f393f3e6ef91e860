/*
 * Runs impact analysis inside a started workbench. The action is fired through the host window on
 * the crm connection node, and the result is read from the view that the action opens. Each test
 * does its UI work in a block passed to Launcher.inWorkbench and asserts on the value that block
 * returns. A question or wizard dialog blocks inside the call that opens it, so a timerExec
 * runnable is armed first. It polls the shells until the dialog shows, answers it, and lets the
 * blocked call return. The class carries the workbench tag, so a run can select or exclude it.
 */
package org.talend.repository.datalineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.designer.core.ui.MultiPageTalendEditor;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;
import org.talend.repository.datalineage.ui.view.header.HeaderComposite;

import host.HostWindow;
import host.Launcher;

/**
 * Impact Analysis on a stored connection, run from the repository view of the workbench window as the program does, and
 * the result tree's actions there.
 */
@Tag("workbench")
class ImpactAnalysisWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        LineageProject.open();
        Launcher.startWorkbench();
    }

    @Test
    void theActionOpensTheViewOnTheAnalysisOfTheNode() throws Exception {
        String outline = Launcher.inWorkbench(() -> {
            // The action is run against the node at this path, and the test requires that
            // runAction report true.
            assertTrue(HostWindow.runAction("org.talend.repository.datalineage.actions.ImpactAnalysisAction", "Db Connections/crm")); //$NON-NLS-1$ //$NON-NLS-2$
            ImpactAnalysisView view = (ImpactAnalysisView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(ImpactAnalysisView.ID);
            // The view's input gives the same outline that the plain-shell view test gets for the
            // connection alone.
            return Trees.outline(view.getBodyUI().getInput());
        });
        assertEquals("Job load_customers\n  Node tFileInputDelimited_1\n    Property crm\n", outline); //$NON-NLS-1$
    }

    @Test
    void locateToOfANodeOpensItsJobInTheJobEditorAndSelectsTheNode() throws Exception {
        String shown = Launcher.inWorkbench(() -> {
            assertTrue(HostWindow.runAction("org.talend.repository.datalineage.actions.ImpactAnalysisAction", "Db Connections/crm")); //$NON-NLS-1$ //$NON-NLS-2$
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            ImpactAnalysisView view = (ImpactAnalysisView) page.findView(ImpactAnalysisView.ID);
            FigureCanvas canvas = widgets(view.getForm().getBody(), FigureCanvas.class).get(0);
            // The first top-level figure is the only job branch, and the first child of its
            // contents pane is the node branch.
            TreeBranch job = (TreeBranch) canvas.getContents().getChildren().get(0);
            view.getBodyUI().select((TreeBranch) job.getContentsPane().getChildren().get(0));
            Menu menu = canvas.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            // The locate item names the component type, then the unique name in parentheses.
            assertEquals("Locate to tFileInputDelimited (tFileInputDelimited_1)", menu.getItem(0).getText()); //$NON-NLS-1$
            // "Do you want to open the job first?" answered Yes from the question's own event loop
            Display display = Display.getCurrent();
            // The first check is after 200 ms, and the check repeats every 100 ms until a visible
            // shell titled Open appears; then Yes is pressed once and polling stops.
            display.timerExec(200, new Runnable() {

                @Override
                public void run() {
                    for (Shell s : display.getShells()) {
                        if (s.isVisible() && "Open".equals(s.getText())) { //$NON-NLS-1$
                            // The ampersand in &Yes is SWT's mnemonic marker, which stays in the
                            // button text.
                            widgets(s, Button.class).stream().filter(b -> "&Yes".equals(b.getText())).findFirst().orElseThrow() //$NON-NLS-1$
                                    .notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                    display.timerExec(100, this);
                }
            });
            menu.getItem(0).notifyListeners(SWT.Selection, new Event());
            MultiPageTalendEditor editor = (MultiPageTalendEditor) page.getActiveEditor();
            // The selected node is read from the first SWT List in the window with exactly one
            // entry selected.
            List selected = widgets(page.getWorkbenchWindow().getShell(), List.class).stream()
                    .filter(l -> l.getSelectionCount() == 1).findFirst().orElseThrow();
            return editor.getProcess().getName() + ": " + selected.getSelection()[0]; //$NON-NLS-1$
        });
        assertEquals("load_customers: tFileInputDelimited_1", shown); //$NON-NLS-1$
    }

    @Test
    void aDoubleClickOnAJobOpensItInTheJobEditor() throws Exception {
        String opened = Launcher.inWorkbench(() -> {
            TreeViewer viewer = (TreeViewer) RepositoryManagerHelper.findRepositoryView().getViewer();
            viewer.setSelection(new StructuredSelection(Launcher.findNode("Job Designs/other")), true); //$NON-NLS-1$
            Event event = new Event();
            // DefaultSelection with the tree item set is the event a double-click sends to the
            // tree.
            event.item = viewer.getTree().getSelection()[0];
            viewer.getTree().notifyListeners(SWT.DefaultSelection, event);
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            MultiPageTalendEditor editor = (MultiPageTalendEditor) page.getActiveEditor();
            // The editor is closed without saving; its process name is read afterwards from the
            // editor object kept in a local variable.
            page.closeEditor(editor, false);
            return editor.getProcess().getName();
        });
        assertEquals("other", opened); //$NON-NLS-1$
    }

    @Test
    void theExportsOfADataLineageWriteWhatTheViewShows(@TempDir Path target) throws Exception {
        Launcher.inWorkbench(() -> {
            assertTrue(HostWindow.runAction("org.talend.repository.datalineage.actions.ImpactAnalysisAction", "Db Connections/crm")); //$NON-NLS-1$ //$NON-NLS-2$
            HeaderComposite header = ((ImpactAnalysisView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(ImpactAnalysisView.ID)).getHeader();
            header.selectElementViewer(LineageProject.customers, false);
            header.selectColumnViewer(LineageProject.customers.getColumns().get(1), false);
            // With a table and column chosen, this runs the backward lineage for customers.name.
            press(header, " Data Lineage "); //$NON-NLS-1$
            // The timer is armed before the export button is pressed, because the HTML export's
            // wizard blocks inside that press; the first Text takes the target folder.
            answerWizard(shell -> widgets(shell, Text.class).get(0).setText(target.toString()));
            press(header, "Export to HTML"); //$NON-NLS-1$
            // The XML wizard takes a file path in its combo, and the Modify event lets the page
            // accept it before Finish.
            answerWizard(shell -> {
                Combo destination = widgets(shell, Combo.class).get(0);
                destination.setText(target.resolve("lineage.xml").toString()); //$NON-NLS-1$
                destination.notifyListeners(SWT.Modify, new Event());
            });
            press(header, "Export to XML"); //$NON-NLS-1$
            return null;
        });
        // The HTML export writes into a folder named Analysis_0.1 under the chosen target.
        String html = Files.readString(target.resolve("Analysis_0.1/Analysis.html")); //$NON-NLS-1$
        assertTrue(html.contains("<h1>Analysis: crm 0.1</h1>"), html); //$NON-NLS-1$
        // the columns of the schema and those of the tMap's output, as the view draws them
        assertTrue(html.matches("(?s).*<li>.*customers.*<li>.*name.*</li>.*"), html); //$NON-NLS-1$
        // After tMap_1, the page opens a nested list whose entry shows out1.name.
        assertTrue(html.matches("(?s).*tMap_1.*<ul>\\s*<li>.*out1\\.name.*"), html); //$NON-NLS-1$
        String xml = Files.readString(target.resolve("lineage.xml")); //$NON-NLS-1$
        assertTrue(xml.contains("load_customers") && xml.contains("tMap_1"), xml); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Presses the first button with exactly this text anywhere under the control, and throws
     * NoSuchElementException when there is none.
     */
    private static void press(Control parent, String text) {
        widgets(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    /** Once a wizard dialog shows (it runs its own event loop), fills it as a user would and presses Finish. */
    private static void answerWizard(Consumer<Shell> fill) {
        Display display = Display.getCurrent();
        // The first check is after 200 ms, and it repeats every 100 ms until a visible shell whose
        // data is a WizardDialog appears.
        display.timerExec(200, new Runnable() {

            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s.isVisible() && s.getData() instanceof WizardDialog) {
                        try {
                            fill.accept(s);
                            press(s, "&Finish"); //$NON-NLS-1$
                        } finally {
                            // If fill or Finish fails and the shell is still open, it is closed
                            // here, so the wizard's loop ends and the blocked press returns.
                            if (!s.isDisposed()) {
                                s.close();
                            }
                        }
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Collects in pre-order and includes the control itself, so a shell or a single widget can be
     * searched as well as its children.
     */
    private static <T> java.util.List<T> widgets(Control control, Class<T> type) {
        java.util.List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(widgets(child, type));
            }
        }
        return found;
    }
}
