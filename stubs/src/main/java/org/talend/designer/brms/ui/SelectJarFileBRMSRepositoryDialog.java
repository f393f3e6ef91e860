// Stand-in for the host's jar selection dialog on the repository of a BRMS connection item (see SelectJarFileDialog).
package org.talend.designer.brms.ui;

import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.properties.ConnectionItem;

public class SelectJarFileBRMSRepositoryDialog extends SelectJarFileDialog {

    private final ConnectionItem connectionItem;

    public SelectJarFileBRMSRepositoryDialog(Shell parentShell, ConnectionItem connectionItem) {
        super(parentShell);
        this.connectionItem = connectionItem;
    }

    /** The BRMS connection item whose repository the jar is chosen in. */
    public ConnectionItem getConnectionItem() {
        return connectionItem;
    }
}
