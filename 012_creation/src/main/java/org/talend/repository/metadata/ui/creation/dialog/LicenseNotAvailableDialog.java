package org.talend.repository.metadata.ui.creation.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that the licence does not cover the product (prodId "DQ" or "MAPPING"), so nothing is created.
 */
public class LicenseNotAvailableDialog extends MessageDialog {

    public LicenseNotAvailableDialog(Shell parentShell, String message, String prodId) {
        super(parentShell, prodId, null, message, MessageDialog.WARNING, 0, IDialogConstants.OK_LABEL);
    }

}
