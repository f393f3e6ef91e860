// Stand-in for the host's repository service implementation (registered in the stand-in's plugin.xml).
package org.talend.repository;

import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class RepositoryService implements IRepositoryService {

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }

    /** Asks in a question dialog, in the user interface thread. */
    @Override
    public boolean askRetryForNetworkIssue(Exception e) {
        boolean[] retry = new boolean[1];
        org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getDefault();
        display.syncExec(() -> retry[0] = org.eclipse.jface.dialogs.MessageDialog.openQuestion(display.getActiveShell(),
                "Network", "The server could not be reached: " + e.getMessage() + "\nTry again?")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return retry[0];
    }

    private final java.util.Map<org.talend.repository.ui.views.IRepositoryView, Boolean> checkDirty = new java.util.WeakHashMap<>();

    @Override
    public void setShouldCheckRepoViewCommonNavigatorDirty(org.talend.repository.ui.views.IRepositoryView view, boolean check) {
        checkDirty.put(view, check);
    }
}
