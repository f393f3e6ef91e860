// Stand-in for the host's notification popup: a small titled window at the bottom right of the display whose
// content the subclass creates; it closes by itself after the delay set.
package org.talend.commons.ui.nofitication;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class ArrangedNotificationPopup extends Window {

    private final Display display;

    private long delayClose = -1;

    protected ArrangedNotificationPopup(Display display, int style) {
        super(new Shell(display));
        this.display = display;
        setShellStyle(style);
        setBlockOnOpen(false);
    }

    public void setDelayClose(long delayClose) {
        this.delayClose = delayClose;
    }

    protected abstract String getPopupShellTitle();

    /** Fills the content of the popup. */
    protected abstract void createControl(Composite parent);

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        Label title = new Label(composite, SWT.NONE);
        title.setText(getPopupShellTitle());
        title.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        createControl(composite);
        return composite;
    }

    @Override
    public int open() {
        create();
        Shell shell = getShell();
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Rectangle area = display.getPrimaryMonitor().getClientArea();
        shell.setBounds(area.x + area.width - size.x - 10, area.y + area.height - size.y - 10, size.x, size.y);
        int result = super.open();
        if (delayClose > 0) {
            display.timerExec((int) Math.min(Integer.MAX_VALUE, delayClose), () -> {
                if (getShell() != null && !getShell().isDisposed()) {
                    close();
                }
            });
        }
        return result;
    }
}
