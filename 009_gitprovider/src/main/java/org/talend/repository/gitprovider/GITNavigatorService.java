/*
 * Connects the repository layer to the Git navigator UI: it builds the navigator, registers Git
 * handler listeners, refreshes the navigator, shows the offline board and opens the staging view
 * for a few perspectives. createGitNavigator and checkStagingView do nothing in legacy mode.
 * Legacy mode is never used on a cloud connection and otherwise follows the studio.git.mode.remote
 * system property. The methods share no state; the work that touches the UI is queued to the
 * display thread with asyncExec, so it runs after the caller returns.
 */
package org.talend.repository.gitprovider;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.service.IRemoteService;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.navigator.GitNavigatorFactory;

public class GITNavigatorService implements IGITNavigatorService {

    /**
     * In legacy mode no navigator is created and parent is left as it was passed in.
     */
    public void createGitNavigator(Composite parent, String viewSiteId) {
        if (!this.isLegacyMode()) {
            GitNavigatorFactory.createNavigator(parent, viewSiteId);
        }
    }

    @Override
    public boolean isLegacyMode() {
        // A cloud connection takes priority over the system property, so the property has no
        // effect there.
        if (IRemoteService.get().isCloudConnection()) {
            return false;
        }
        // legacy mode only when the remote mode system property is set
        return Boolean.getBoolean("studio.git.mode.remote"); //$NON-NLS-1$
    }

    public void addGitEventListener(Object gitHandler) throws Exception {
        // Class.cast throws ClassCastException for any object that is not a GitHandler and lets
        // null through unchanged.
        GitNavigatorFactory.addGitEventListener((GitHandler) GitHandler.class.cast(gitHandler));
    }

    public void removeGitEventListener(Object gitHandler) throws Exception {
        GitNavigatorFactory.removeGitEventListener((GitHandler) GitHandler.class.cast(gitHandler));
    }

    /**
     * Acts only when legacy mode is off and the project is in Git mode. A perspective id outside
     * the three listed cases falls out of the switch and does nothing.
     */
    public void checkStagingView(String perspectiveId) {
        if (this.isLegacyMode()) {
            return;
        }
        if (!IGITProviderService.get().isProjectInGitMode()) {
            return;
        }
        switch (perspectiveId) {
        case "org.talend.rcp.perspective": //$NON-NLS-1$
        case "org.talend.dataprofiler.DataProfilingPerspective": //$NON-NLS-1$
        case "com.oaklandsw.transform.perspective": //$NON-NLS-1$
            // The check is queued asynchronously, so the workbench window, headless flag and logon
            // state are read when the runnable runs, not when checkStagingView is called.
            Display.getDefault().asyncExec(() -> {
                try {
                    if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning()) {
                        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
                            return;
                        }
                        // Before full logon has finished, nothing happens, and nothing in this
                        // method tries again later.
                        if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                            // need check whether need showing staging view
                            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                            IViewPart commitViewPart = (IViewPart) activePage
                                    .findView("org.talend.repository.gitmerge.ui.commit.TalendStagingView"); //$NON-NLS-1$
                            // findView returns null when the view is not open in the active page,
                            // so showView opens it there; a view that is already open is left
                            // alone.
                            if (commitViewPart == null) {
                                activePage.showView("org.talend.repository.gitmerge.ui.commit.TalendStagingView"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            });
            break;
        }

    }

    @Override
    public void refreshForTagMode() {
        GitNavigatorFactory.fireChange(null, null);
    }
    
    public void offline(Supplier<Boolean> reconnectSupplier){
        // Both steps run later on the UI thread and in this order: the offline board is shown with
        // the reconnect supplier, then the staging view is refreshed.
        DisplayUtils.getDisplay().asyncExec(() -> {
            GitNavigatorFactory.showOfflineBoard(reconnectSupplier);
            IGitMergeUIService.get().refreshStagingView();
        });
    }

}
