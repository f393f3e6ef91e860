// Stand-in for the host's dialog that shows the differences between two versions of an item: plain, it lists the
// features that differ (or says there is none).
package org.talend.core.tis.showchanges.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.tis.showchanges.model.CompareDiffChangesRoot;

public class ShowChangesDialog extends Dialog {

    private final CompareDiffChangesRoot root;

    public ShowChangesDialog(Shell parentShell, CompareDiffChangesRoot root, boolean compareVersions) {
        super(parentShell);
        this.root = root;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Changes"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        List list = new List(area, SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(new GridData(GridData.FILL_BOTH));
        if (root.getChildren().isEmpty()) {
            list.add("No difference"); //$NON-NLS-1$
        }
        for (String change : root.getChildren()) {
            list.add(change + " differs"); //$NON-NLS-1$
        }
        return area;
    }
}
