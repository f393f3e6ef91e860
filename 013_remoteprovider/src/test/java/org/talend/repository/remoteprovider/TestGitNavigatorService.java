package org.talend.repository.remoteprovider;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.talend.core.repository.services.IGITNavigatorService;

/**
 * The git navigator of the tests (the git part's own is not on the tests' class path), registered by the tests'
 * plugin.xml: projects are in legacy mode, so their lock mode applies; going offline keeps the way to reconnect.
 */
public class TestGitNavigatorService implements IGITNavigatorService {

    static Supplier<Boolean> reconnect;

    @Override
    public void createGitNavigator(Composite parent, String viewSiteId) {
    }

    @Override
    public boolean isLegacyMode() {
        return true;
    }

    @Override
    public void addGitEventListener(Object gitHandler) {
    }

    @Override
    public void removeGitEventListener(Object gitHandler) {
    }

    @Override
    public void checkStagingView(String perspectiveId) {
    }

    @Override
    public void refreshForTagMode() {
    }

    @Override
    public void offline(Supplier<Boolean> reconnectSupplier) {
        reconnect = reconnectSupplier;
    }
}
