// Stand-in for the host's git navigator service interface: the branch navigator of the repository view;
// the git UI part registers the implementation.
package org.talend.core.repository.services;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IGITNavigatorService extends IService {

    void createGitNavigator(Composite parent, String viewSiteId);

    boolean isLegacyMode();

    void addGitEventListener(Object gitHandler) throws Exception;

    void removeGitEventListener(Object gitHandler) throws Exception;

    void checkStagingView(String perspectiveId);

    void refreshForTagMode();

    void offline(Supplier<Boolean> reconnectSupplier);

    /** The registered service, or null when none is. */
    static IGITNavigatorService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        if (register.isServiceRegistered(IGITNavigatorService.class)) {
            return register.getService(IGITNavigatorService.class);
        }
        return null;
    }
}
