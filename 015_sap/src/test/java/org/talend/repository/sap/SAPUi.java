package org.talend.repository.sap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives SWT forms in the tests as a user would: clicks, dialogs answered, the UI run until something happens.
 */
public final class SAPUi {

    private SAPUi() {
    }

    public static Shell shell() {
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        shell.setSize(1000, 700);
        return shell;
    }

    public static void click(Widget widget) {
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /** Checks (or unchecks) a row of a check-box table as a click in its box does. */
    public static void check(org.eclipse.swt.widgets.TableItem item, boolean checked) {
        item.setChecked(checked);
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        item.getParent().notifyListeners(SWT.Selection, event);
    }

    /** Runs the UI until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the UI did not get there in time"); //$NON-NLS-1$
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }
    }

    /**
     * Presses the button of that label in the next dialog that opens from now on (the ones open now aside); the texts
     * of its labels are added to the answer, which is not empty once the dialog is answered.
     */
    public static StringBuilder answerNextDialog(String buttonLabel) {
        Display display = Display.getDefault();
        Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
        StringBuilder texts = new StringBuilder();
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (!before.contains(shell) && !shell.isDisposed() && shell.isVisible()) {
                    Button button = findButton(shell, buttonLabel);
                    if (button != null) {
                        texts.append(shell.getText());
                        for (int i = 0; find(shell, Label.class, i) != null; i++) {
                            texts.append('\n').append(find(shell, Label.class, i).getText());
                        }
                        click(button);
                        return;
                    }
                }
            }
            display.timerExec(30, poll[0]);
        };
        display.timerExec(30, poll[0]);
        return texts;
    }

    /** The first button of that label (mnemonics aside) under the composite, or null. */
    public static Button findButton(Composite composite, String label) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = findButton((Composite) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The n-th control of that class under the composite (depth first), or null. */
    public static <T extends Control> T find(Composite composite, Class<T> type, int index) {
        int[] count = { index };
        return find(composite, type, count);
    }

    private static <T extends Control> T find(Composite composite, Class<T> type, int[] count) {
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child) && count[0]-- == 0) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, count);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
