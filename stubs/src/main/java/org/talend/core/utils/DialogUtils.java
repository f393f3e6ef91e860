// Stand-in for the host's logon warning dialogs: keeps the warning case set, and shows its lines in a warning
// dialog in the user interface thread (only logs them when headless).
package org.talend.core.utils;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.CommonsPlugin;

public class DialogUtils {

    private static final Logger LOG = Logger.getLogger(DialogUtils.class);

    private static ELoginInfoCase warningInfo;

    public static void setWarningInfo(ELoginInfoCase warning) {
        warningInfo = warning;
    }

    public static void syncOpenWarningDialog(String title) {
        if (warningInfo == null) {
            return;
        }
        String message = String.join("\n", warningInfo.getContents()); //$NON-NLS-1$
        if (CommonsPlugin.isHeadless()) {
            LOG.warn(title + ": " + message); //$NON-NLS-1$
        } else {
            Display display = Display.getDefault();
            display.syncExec(() -> MessageDialog.openWarning(display.getActiveShell(), title, message));
        }
    }
}
