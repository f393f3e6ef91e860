/*
 * Drives ImpactAnalysisView in a plain shell, built from its registered view extension and a host
 * view site, the way a window would open it. Every test first calls refresh to point the header's
 * choosers at a repository node. Then analysis or a header button fills the body, whose input is
 * checked as an outline and whose drawing is read back as TreeBranch figures on the Draw2D canvas.
 * The view and shell are shared by all tests. A dialog opened from a menu item runs its own event
 * loop, so the test queues an asyncExec that finds the dialog by title, reads it and closes it,
 * and only then fires the item.
 */
package org.talend.repository.datalineage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;
import org.talend.core.CorePlugin;
import org.talend.core.model.context.JobContextParameter;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;
import org.talend.repository.datalineage.ui.view.header.HeaderComposite;
import org.talend.repository.model.datalineage.ContextParameterDataElement;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

import host.HostViewSite;
import host.Launcher;
import host.Registry;

/** The view as the host's window opens it: header choosers and buttons, the drawn result, its actions. */
class ImpactAnalysisViewTest {

    private static Shell shell;

    private static ImpactAnalysisView view;

    @BeforeAll
    static void openView() throws Exception {
        LineageProject.open();
        shell = new Shell(Display.getDefault());
        IConfigurationElement element = null;
        // The loop keeps the last element with the view's id; if none matches, element stays null
        // and setup fails on the next line.
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.ui.views")) { //$NON-NLS-1$
            if (ImpactAnalysisView.ID.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                element = e;
            }
        }
        view = (ImpactAnalysisView) element.createExecutableExtension("class"); //$NON-NLS-1$
        // The site is given to the view before createPartControl builds its widgets into the
        // shell.
        view.init(HostViewSite.create(element, view, shell));
        view.createPartControl(shell);
    }

    @AfterAll
    static void close() {
        // The view is disposed before the shell that holds its widgets.
        view.dispose();
        shell.dispose();
    }

    @Test
    void analysisOfARepositoryNodeDrawsTheJobsUsingIt() {
        view.refresh(Launcher.findNode("Db Connections/crm")); //$NON-NLS-1$
        HeaderComposite header = view.getHeader();
        // refresh selects the node's item in the item chooser, whose combo shows the label and
        // version, crm 0.1.
        IRepositoryViewObject selected = (IRepositoryViewObject) header.getItemViewer().getStructuredSelection().getFirstElement();
        assertEquals(LineageProject.crm.getProperty().getId(), selected.getId());
        assertEquals("crm 0.1", header.getItemViewer().getCombo().getText()); //$NON-NLS-1$

        // With no table or column chosen, the connection's analysis lists each component using its
        // property, under that component's job.
        view.analysis();

        assertEquals("Job load_customers\n  Node tFileInputDelimited_1\n    Property crm\n", //$NON-NLS-1$
                Trees.outline(view.getBodyUI().getInput()));
        // Only top-level figures are counted: one branch for the single job, whose model is the
        // job element.
        List<TreeBranch> branches = branches();
        assertEquals(1, branches.size());
        assertTrue(((DataElementFigure) branches.get(0).getElement()).getModel() instanceof JobDataElement);
    }

    @Test
    void dataLineageNeedsATableAndAColumnAndFollowsTheColumn() {
        view.refresh(Launcher.findNode("Db Connections/crm")); //$NON-NLS-1$
        HeaderComposite header = view.getHeader();
        // button matches text exactly, so the spaces around the label are part of what is looked
        // up.
        Button lineage = button(header, " Data Lineage "); //$NON-NLS-1$
        // The lineage button stays disabled until both a table and a column are chosen.
        assertFalse(lineage.isEnabled());

        header.selectElementViewer(LineageProject.customers, false);
        header.selectColumnViewer(LineageProject.customers.getColumns().get(1), false);
        assertSame(LineageProject.customers, header.getElementViewer().getStructuredSelection().getFirstElement());
        assertTrue(lineage.isEnabled());

        // Sending Selection runs the button's listener as a click would; the outline then shows
        // the map setting out1.name, as in the backward trace.
        lineage.notifyListeners(SWT.Selection, new Event());

        String outline = Trees.outline(view.getBodyUI().getInput());
        assertTrue(outline.contains("      Node tMap_1\n        MultiColumns [out1.name Set;]\n"), outline); //$NON-NLS-1$
        // Both export buttons become enabled once a result is shown.
        assertTrue(button(header, "Export to HTML").isEnabled()); //$NON-NLS-1$
        assertTrue(button(header, "Export to XML").isEnabled()); //$NON-NLS-1$
    }

    @Test
    void aJobHasNoElementsToChoose() {
        view.refresh(Launcher.findNode("Job Designs/other")); //$NON-NLS-1$
        // A job offers no elements, so the element chooser is disabled while the analysis button
        // stays enabled.
        assertFalse(view.getHeader().getElementViewer().getControl().isEnabled());
        assertTrue(view.getHeader().getAnalysisBtn().isEnabled());
    }

    @Test
    void theMenuOfABranchHoldsTheActionsForItsElement() {
        view.refresh(Launcher.findNode("Db Connections/crm")); //$NON-NLS-1$
        view.getHeader().selectElementViewer(LineageProject.customers, false);
        view.getHeader().analysis(false);
        TreeBranch job = branches().get(0);
        // Selecting a branch changes what the canvas menu offers; menuTexts reads the menu only
        // after it has been rebuilt for this selection.
        view.getBodyUI().select(job);
        assertEquals(List.of("Open Job (load_customers)"), menuTexts()); //$NON-NLS-1$

        // Depth-first, this finds the first schema element under the job, the input's customers
        // schema.
        TreeBranch schema = find(job, SchemaDataElement.class);
        view.getBodyUI().select(schema);
        assertEquals(List.of("Show table details"), menuTexts()); //$NON-NLS-1$
        List<String> shown = new ArrayList<String>();
        // The details dialog blocks inside the Selection call below, so this reader is queued
        // first. It runs within that dialog's loop, copies column 0 of each table row and closes
        // the dialog, which lets the call return.
        Display.getDefault().asyncExec(() -> {
            for (Shell s : Display.getDefault().getShells()) {
                if ("Show table details".equals(s.getText())) { //$NON-NLS-1$
                    Table table = find(s, Table.class);
                    for (int i = 0; i < table.getItemCount(); i++) {
                        shown.add(table.getItem(i).getText(0));
                    }
                    s.close();
                }
            }
        });
        canvas().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        // The customers schema has two columns, id then name.
        assertEquals(List.of("id", "name"), shown); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void contextDetailsShowTheRepositoryContextBesideTheJobs() {
        view.refresh(Launcher.findNode("Contexts/env")); //$NON-NLS-1$
        view.analysis();
        // Depth-first search meets the Context branch before ReferenceContext, so the dir under
        // the Default group is the one selected.
        view.getBodyUI().select(find(branches().get(0), ContextParameterDataElement.class));
        assertEquals(List.of("Show context details"), menuTexts()); //$NON-NLS-1$
        List<String> shown = new ArrayList<String>();
        Display.getDefault().asyncExec(() -> {
            for (Shell s : Display.getDefault().getShells()) {
                if ("Show context details".equals(s.getText())) { //$NON-NLS-1$
                    // Each group stands for one holder of the context, the repository context or a
                    // job using it; row 0 is dir and column 2 holds its value.
                    for (Group group : all(s, Group.class)) {
                        Table table = find(group, Table.class);
                        shown.add(group.getText() + ": " + table.getItem(0).getText(0) + "=" + table.getItem(0).getText(2)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    s.close();
                }
            }
        });
        canvas().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("Context env v0.1: dir=/data", "Job load_customers 0.1: dir=/data"), shown); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void contextDetailsOfAParameterLeaveTheContextOfAnOpenJobWhole() {
        view.refresh(Launcher.findNode("Contexts/env")); //$NON-NLS-1$
        view.analysis();
        // the job as its open editor holds it, with a parameter of its own beside "dir"
        IProcess process = CorePlugin.getDefault().getDesignerCoreService().getProcessFromItem(LineageProject.load);
        JobContextParameter local = new JobContextParameter();
        local.setName("local"); //$NON-NLS-1$
        // This adds a parameter that exists only in the open process, next to the stored dir.
        process.getContextManager().getDefaultContext().getContextParameterList().add(local);
        TreeBranch job = branches().get(0);
        ((JobDataElement) ((DataElementFigure) job.getElement()).getModel()).setParameters(process);
        view.getBodyUI().select(find(job, ContextParameterDataElement.class));
        assertEquals(List.of("Show context details"), menuTexts()); //$NON-NLS-1$
        Display.getDefault().asyncExec(() -> {
            for (Shell s : Display.getDefault().getShells()) {
                if ("Show context details".equals(s.getText())) { //$NON-NLS-1$
                    s.close();
                }
            }
        });
        canvas().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        // Showing the details must leave the process's own list as it was, with dir then local and
        // nothing removed.
        List<String> names = new ArrayList<String>();
        process.getContextManager().getDefaultContext().getContextParameterList().forEach(p -> names.add(p.getName()));
        assertEquals(List.of("dir", "local"), names); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static List<String> menuTexts() {
        // SWT.Show is fired as opening the menu would be, so any listener that fills the menu for
        // the current selection runs before the items are read.
        Menu menu = canvas().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        List<String> texts = new ArrayList<String>();
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    @Test
    void theTypesLabelChoosesTheTypesListedInTheItemChooser() {
        view.refresh(Launcher.findNode("Db Connections/crm")); //$NON-NLS-1$
        List<String> checked = new ArrayList<String>();
        // The Choose dialog lists repository types with check boxes. The reader records which ones
        // were checked, leaves only Job Designs checked and presses OK.
        Display.getDefault().asyncExec(() -> {
            for (Shell s : Display.getDefault().getShells()) {
                if ("Choose".equals(s.getText())) { //$NON-NLS-1$
                    for (TreeItem item : find(s, Tree.class).getItems()) {
                        if (item.getChecked()) {
                            checked.add(item.getText());
                        }
                        item.setChecked("Job Designs".equals(item.getText())); //$NON-NLS-1$
                    }
                    button(s, "OK").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
                }
            }
        });
        // The types label opens its chooser on MouseDown, so that is the event sent.
        view.getHeader().getViewBtn().notifyListeners(SWT.MouseDown, new Event());

        // Only Db Connections was checked, the type of the node the view was refreshed to.
        assertEquals(List.of("Db Connections"), checked); //$NON-NLS-1$
        // After OK the item combo lists the jobs and no longer the connection.
        List<String> items = List.of(view.getHeader().getItemViewer().getCombo().getItems());
        assertTrue(items.contains("load_customers 0.1") && items.contains("other 0.1"), items.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(items.contains("crm 0.1"), items.toString()); //$NON-NLS-1$
    }

    private static FigureCanvas canvas() {
        // The canvas is the first FigureCanvas found under the form body.
        return find(view.getForm().getBody(), FigureCanvas.class);
    }

    private static List<TreeBranch> branches() {
        List<TreeBranch> result = new ArrayList<TreeBranch>();
        // Each top-level figure of the canvas is cast to TreeBranch; any other figure there would
        // make the cast fail.
        for (Object child : canvas().getContents().getChildren()) {
            result.add((TreeBranch) child);
        }
        return result;
    }

    /**
     * Depth-first over branches by model element: it tests the branch itself, then each child of
     * its contents pane in order, skipping children that are not branches, and returns null when
     * nothing matches.
     */
    private static TreeBranch find(TreeBranch branch, Class<?> modelType) {
        if (modelType.isInstance(((DataElementFigure) branch.getElement()).getModel())) {
            return branch;
        }
        for (Object child : branch.getContentsPane().getChildren()) {
            if (child instanceof TreeBranch) {
                TreeBranch found = find((TreeBranch) child, modelType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first button whose text equals the given one exactly, or null.
     */
    private static Button button(Composite parent, String text) {
        for (Button b : all(parent, Button.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    private static <T> T find(Composite parent, Class<T> type) {
        List<T> found = all(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Collects in pre-order without testing parent itself: a match comes before its own
     * descendants, so find returns the first match in child order.
     */
    private static <T> List<T> all(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Composite) {
                result.addAll(all((Composite) c, type));
            }
        }
        return result;
    }
}
