/*
 * Drives four editor pieces without a running workbench, each on a fresh Shell. These are the
 * context-group dialog, the single-parameter edit widget, the designer's context menu and the
 * registered Changes-tab service. The local job is loaded through JobVersions after a single logon
 * for the class. Buttons are pressed by firing SWT.Selection on them, and the effects are read
 * back from the model objects.
 */
package org.talend.repository.gitmerge.ui.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditDomain;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.context.JobContext;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.INode;
import org.talend.core.service.IProcessCompareUiService;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.actions.CompareEditorMenuProvider;
import org.talend.repository.gitmerge.ui.edit.actions.ShowComponentPropertiesAction;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ContextUtils;
import org.talend.repository.gitmerge.ui.edit.actions.dialog.AcceptRemoteContextDialog;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.DesignerMergeViewer;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor.ParameterChangeComposite;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ProcessDiffElement;
import org.talend.repository.gitmerge.ui.edit.services.ProcessCompareUiService;

/** The dialog of the context groups, the single-parameter widget, the designer's context menu, the Changes tab service. */
class EditorWidgetsTest {

    private Shell shell;

    @BeforeAll
    static void logon() throws Exception {
        // Logs on once for the whole class, since every test loads jobs or services.
        JobVersions.logon();
    }

    @BeforeEach
    void open() {
        // Each test gets its own Shell, which is disposed afterwards along with any dialog or
        // widget parented to it.
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Searches the widget tree depth first for a Button with that exact text and fires a Selection
     * event on it with no event data.
     */
    private static void press(Composite parent, String text) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && text.equals(((Button) control).getText())) {
                ((Button) control).notifyListeners(SWT.Selection, null);
                return;
            }
            if (control instanceof Composite) {
                press((Composite) control, text);
            }
        }
    }

    @Test
    void contextDialogKeepsTheCheckedLocalGroupsAndAddsTheCheckedRemoteOnes() {
        List<IContext> local = new ArrayList<IContext>(Arrays.asList(new JobContext("Default"), new JobContext("Dev")));
        List<IContext> remote = new ArrayList<IContext>(Arrays.asList(new JobContext("Default"), new JobContext("Prod")));
        // As the asserts show, this returns the groups both sides share (Default) and removes them
        // from remote, which leaves only Prod.
        List<IContext> same = ContextUtils.removeSameGroups(local, remote);
        assertEquals("Default", same.get(0).getName());
        assertEquals("Prod", remote.get(0).getName());

        AcceptRemoteContextDialog dialog = new AcceptRemoteContextDialog(shell, local, remote, true);
        dialog.setDefaultLocalSelection(same);
        // Without blocking, open() returns straight away so the test can press OK itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        press(dialog.getShell(), "OK");
        // Only Default was checked on the local side, so Dev is the one group to remove. The
        // remaining remote group, Prod, is added.
        assertEquals(remote, dialog.getContextGroupsToAdd());
        assertEquals("Dev", dialog.getContextGroupsToRemove().get(0).getName());
        assertEquals(1, dialog.getContextGroupsToRemove().size());
    }

    @Test
    void parameterWidgetEditsOnItsOwnStackAndPutsTheReadOnlyFlagsBack() throws Exception {
        Process job = (Process) JobVersions.input(JobVersions.local()).getLoadedProcess();
        // The job starts read-only so the test can check that the widget lifts the flag while it
        // is open and puts it back afterwards.
        job.setReadOnly(true);
        INode node = job.getGraphicalNodes().get(0);
        ElementParameter dieOnError = new ElementParameter(node);
        dieOnError.setName("DIE_ON_ERROR");
        dieOnError.setFieldType(EParameterFieldType.CHECK);
        dieOnError.setCategory(EComponentCategory.BASIC);
        dieOnError.setValue(false);
        dieOnError.setReadOnly(true);
        // The parameter is added to the node's list so the widget edits a parameter the node
        // really owns.
        node.getElementParameters().add(dieOnError);

        ParameterChangeComposite composite = new ParameterChangeComposite(shell, SWT.NONE, job,
                (org.talend.core.model.process.Element) node, dieOnError, false);
        composite.addComponents(true);
        // Building the widgets has turned the job writable.
        assertFalse(job.isReadOnly());
        Button check = null;
        // Walks the composites beside the widget's first child and keeps the last Button found,
        // which is the check box of the CHECK field.
        for (Control control : composite.getChildren()[0].getParent().getChildren()) {
            for (Control field : ((Composite) control).getChildren()) {
                if (field instanceof Button) {
                    check = (Button) field;
                }
            }
        }
        check.setSelection(true);
        // setSelection alone sends no event, so the listener is notified by hand as a click would
        // do.
        check.notifyListeners(SWT.Selection, null);
        assertEquals(true, dieOnError.getValue());
        // The edit went through the widget's own command stack, so it can be undone there.
        assertTrue(composite.getCommandStack().canUndo());
        composite.dispose();
        // Disposing the widget restores both read-only flags: the one on the job and the one on
        // the parameter.
        assertTrue(job.isReadOnly());
        assertTrue(dieOnError.isReadOnly());
    }

    @Test
    void designerMenuShowsThePropertiesOfTheSelectedComponent() throws Exception {
        Process job = (Process) JobVersions.input(JobVersions.local()).getLoadedProcess();
        DesignerMergeViewer designer = new DesignerMergeViewer(shell, MergeViewerSide.LEFT, new EditDomain());
        // The designer viewer is given a JobDiff whose root wraps the loaded job. The compare type
        // is null here.
        designer.setInput(new JobDiff(new ProcessDiffElement(job, null), null));
        INode node = job.getGraphicalNodes().get(1);
        // The graphical viewer's registry maps each node to its edit part. Selecting that part
        // stands in for a click on the component.
        EditPart part = (EditPart) designer.getGraphicalViewer().getEditPartRegistry().get(node);
        designer.getGraphicalViewer().select(part);
        MenuManager menu = new MenuManager();
        new CompareEditorMenuProvider(designer.getGraphicalViewer()).buildContextMenu(menu);
        // The test expects the show-properties action to be the first menu item, built for the
        // selected node.
        ShowComponentPropertiesAction show = (ShowComponentPropertiesAction) ((ActionContributionItem) menu.getItems()[0])
                .getAction();
        assertSame(node, show.getNode());
        assertTrue(show.isEnabled());
    }

    @Test
    void changesTabServiceIsRegisteredAndNeedsTheOpenEditorOfTheItem() {
        // The service must be registered under the host's interface and must be this plugin's
        // implementation.
        IProcessCompareUiService service = GlobalServiceRegister.getDefault().getService(IProcessCompareUiService.class);
        assertTrue(service instanceof ProcessCompareUiService);
        // no job editor is open (no workbench runs here)
        assertThrows(IllegalArgumentException.class,
                () -> service.openProcessCompare("no-editor", TalendFileFactory.eINSTANCE.createProcessType(), false));
    }
}
