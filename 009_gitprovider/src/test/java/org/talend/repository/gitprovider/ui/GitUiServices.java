package org.talend.repository.gitprovider.ui;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.GlobalServiceRegister;
import org.talend.repository.gitmerge.services.IGitMergeUIService;

import host.Registry;

/**
 * How the tests of the git UI reach its pieces as the host does: the service registered for an interface on the
 * services point, and the dialogs it opens (answered from a display timer, as a user would).
 */
public final class GitUiServices {

    private GitUiServices() {
    }

    /** The service the part's plugin.xml registers for the interface, made as the host makes it. */
    static <T> T registered(Class<T> type) throws CoreException {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(GlobalServiceRegister.SERVICE_POINT)) {
            if (type.getName().equals(e.getAttribute("serviceId"))) { //$NON-NLS-1$
                return type.cast(e.createExecutableExtension("class")); //$NON-NLS-1$
            }
        }
        throw new AssertionError("no service registered for " + type.getName()); //$NON-NLS-1$
    }

    /** The merge UI part (not in this module) as a service recording the calls made to it. */
    public static List<String> recordMergeUiCalls() {
        List<String> calls = new ArrayList<>();
        IGitMergeUIService service = (IGitMergeUIService) Proxy.newProxyInstance(GitUiServices.class.getClassLoader(),
                new Class<?>[] { IGitMergeUIService.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        GlobalServiceRegister.getDefault().registerService(IGitMergeUIService.class, service);
        return calls;
    }

    /**
     * Once a shell whose title starts with that text opens, presses its button with that label (or closes it when the label is null);
     * answers the texts of the shell's controls, filled then.
     */
    public static List<String> answer(String title, String button) {
        return onShell(title, shell -> {
            if (button == null) {
                shell.close();
            } else {
                press(shell, button);
            }
        });
    }

    /** Once a shell whose title starts with that text opens, collects the texts of its controls, then hands it to the user. */
    static List<String> onShell(String title, java.util.function.Consumer<Shell> user) {
        List<String> seen = new ArrayList<>();
        Display display = Display.getDefault();
        Runnable[] check = new Runnable[1];
        check[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.getText().startsWith(title) && shell.isVisible()) {
                    collect(shell, seen);
                    user.accept(shell);
                    // a dialog the user could not answer is closed, for the test to fail instead of waiting
                    display.timerExec(5000, () -> {
                        if (!shell.isDisposed()) {
                            shell.close();
                        }
                    });
                    return;
                }
            }
            display.timerExec(100, check[0]);
        };
        display.timerExec(100, check[0]);
        return seen;
    }

    /** The first editable text of the control, or null. */
    static org.eclipse.swt.widgets.Text editableText(Control control) {
        if (control instanceof org.eclipse.swt.widgets.Text && ((org.eclipse.swt.widgets.Text) control).getEditable()) {
            return (org.eclipse.swt.widgets.Text) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                org.eclipse.swt.widgets.Text text = editableText(child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Opens the repository view of the workbench window again once the project is logged on, as the host's window does. */
    public static void showRepositoryViewAgain() throws Exception {
        host.Launcher.inWorkbench(() -> {
            org.eclipse.ui.IWorkbenchPage page = org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            page.hideView((org.eclipse.ui.IViewPart) org.talend.core.model.utils.RepositoryManagerHelper.findRepositoryView());
            // the tree the view read before the logon is read again, as the start does for a logon
            org.talend.core.repository.model.ProjectRepositoryNode.getInstance().cleanup();
            return page.showView(org.talend.repository.navigator.RepoViewCommonNavigator.VIEW_ID);
        });
    }

    /** Forgets the merge UI service the tests registered. */
    static void forgetMergeUi() {
        GlobalServiceRegister.getDefault().registerService(IGitMergeUIService.class, null);
    }

    static void collect(Control control, List<String> texts) {
        if (control instanceof org.eclipse.swt.widgets.Label) {
            texts.add(((org.eclipse.swt.widgets.Label) control).getText());
        } else if (control instanceof org.eclipse.swt.widgets.Text) {
            texts.add(((org.eclipse.swt.widgets.Text) control).getText());
        } else if (control instanceof Button) {
            texts.add(((Button) control).getText());
        } else if (control instanceof org.eclipse.swt.widgets.Table) {
            for (org.eclipse.swt.widgets.TableItem item : ((org.eclipse.swt.widgets.Table) control).getItems()) {
                for (int i = 0; i < ((org.eclipse.swt.widgets.Table) control).getColumnCount(); i++) {
                    texts.add(item.getText(i));
                }
            }
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                collect(child, texts);
            }
        }
    }

    /** Selects the radio or check button with that label, as a click does. */
    static boolean select(Control control, String label) {
        if (control instanceof Button && label.equals(((Button) control).getText())) {
            if ((control.getStyle() & SWT.RADIO) != 0) {
                for (Control sibling : control.getParent().getChildren()) {
                    if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
                        ((Button) sibling).setSelection(false);
                    }
                }
            }
            ((Button) control).setSelection(true);
            ((Button) control).notifyListeners(SWT.Selection, null);
            return true;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                if (select(child, label)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean press(Control control, String label) {
        if (control instanceof Button && label.equals(((Button) control).getText()) && control.isEnabled()) {
            ((Button) control).notifyListeners(SWT.Selection, null);
            return true;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                if (press(child, label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
