// Stand-in for the host's maker of the BRMS jar selection dialogs: the dialog on the repository of the connection
// item it was given.
package org.talend.designer.brms.util;

import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.designer.brms.ui.SelectJarFileBRMSRepositoryDialog;
import org.talend.designer.brms.ui.SelectJarFileDialog;

public class BrmsDialogUtil {

    private ConnectionItem connectionItem;

    public void setConnectionItem(ConnectionItem connectionItem) {
        this.connectionItem = connectionItem;
    }

    public SelectJarFileDialog createBrmsDialogForRepository(Shell shell) {
        return new SelectJarFileBRMSRepositoryDialog(shell, connectionItem);
    }
}
