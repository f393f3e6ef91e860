package org.talend.repository.gitprovider.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.LoginException;
import org.talend.repository.gitprovider.ui.dialog.RestartDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;

/**
 * Handles the logon failure that asks for a restart of the studio (key "restart"), as a logon to a branch whose
 * project needs other features does.
 */
public final class RestartUtil {

    public static final String RESTART_KEY = "restart"; //$NON-NLS-1$

    private RestartUtil() {
    }

    /**
     * @return true when the exception asks for a restart: the user is told (unless he chose not to be) and the
     * workbench restarts; false for any other logon failure, which the caller handles
     */
    public static boolean handleReStartLoginException(LoginException e) {
        if (e == null || !RESTART_KEY.equals(e.getKey())) {
            return false;
        }
        Display.getDefault().asyncExec(() -> {
            if (!PlatformUI.isWorkbenchRunning()) {
                return;
            }
            if (RestartDialog.show()) {
                RestartDialog.openDialog(MessageDialog.INFORMATION, Display.getDefault().getActiveShell(),
                        Messages.getString("RestartUtil.title"), Messages.getString("RestartUtil.message"), SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
            }
            PlatformUI.getWorkbench().restart();
        });
        return true;
    }
}
