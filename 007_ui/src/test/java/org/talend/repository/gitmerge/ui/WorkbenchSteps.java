package org.talend.repository.gitmerge.ui;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.talend.repository.gitprovider.ui.action.PullAndMergeAction;

import host.Launcher;

/** What a user does in the workbench window during a pull: answers dialogs, waits, clicks trees and tool bars. */
public final class WorkbenchSteps {

    private WorkbenchSteps() {
    }

    /**
     * Runs Pull & Merge as its button does, answering its questions: no editor to close, the tracked remote branch, the
     * merge message, the switch to the merge perspective.
     */
    public static void pull() {
        answer("Close editors", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Select a branch to merge or Update", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Resolve Conflicts", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        // the action's dialogs run their own loops: it runs after this step
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> new PullAndMergeAction().run());
    }

    /** Presses that button of the dialog of that title once it shows within a minute (a modal dialog runs its own loop). */
    public static void answer(String title, String button) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        long end = System.currentTimeMillis() + 60000;
        display.asyncExec(new Runnable() {

            @Override
            public void run() {
                Shell shell = shell(title);
                Control b = shell == null ? null
                        : find(shell, Button.class, c -> button.equals(((Button) c).getText().replace("&", ""))); //$NON-NLS-1$ //$NON-NLS-2$
                if (b != null) {
                    b.notifyListeners(SWT.Selection, new Event());
                } else if (System.currentTimeMillis() < end) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    /** The open dialog of that title, or null (on the UI thread). */
    public static Shell shell(String title) {
        for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    /** Asks on the UI thread until there is an answer, for at most a minute; null when there is none. */
    public static <T> T waitFor(Callable<T> question) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            T answer = Launcher.inWorkbench(question);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /** The control of a view or editor. */
    public static Composite control(IWorkbenchPart part) {
        return (Composite) part.getSite().getService(MPart.class).getWidget();
    }

    /** The control holding the tool bar of a view. */
    public static Composite toolBar(IViewPart view) {
        return ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl().getParent();
    }

    /** The first control of that type below the parent that passes the test, or null. */
    public static Control find(Composite parent, Class<?> type, Predicate<Control> test) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && test.test(c)) {
                return c;
            }
            Control below = c instanceof Composite ? find((Composite) c, type, test) : null;
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    /** The first tree item below these whose label starts with that text, or null. */
    public static TreeItem item(TreeItem[] items, String label) {
        for (TreeItem i : items) {
            if (i.getText().startsWith(label)) {
                return i;
            }
            TreeItem below = item(i.getItems(), label);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    /** Presses the button of a tool bar below the parent whose action passes the test; null when there is none. */
    public static ToolItem press(Composite parent, Predicate<IAction> action) {
        Control bar = find(parent, ToolBar.class, c -> tool((ToolBar) c, action) != null);
        ToolItem item = bar == null ? null : tool((ToolBar) bar, action);
        if (item != null) {
            item.notifyListeners(SWT.Selection, new Event());
        }
        return item;
    }

    private static ToolItem tool(ToolBar bar, Predicate<IAction> action) {
        for (ToolItem item : bar.getItems()) {
            if (item.getData() instanceof ActionContributionItem && action.test(((ActionContributionItem) item.getData()).getAction())) {
                return item;
            }
        }
        return null;
    }
}
