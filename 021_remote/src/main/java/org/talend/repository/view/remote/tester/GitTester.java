/*
 * Property tester that answers whether the current project is in Git mode. isGitRepository is the
 * only property it answers, and any other property fails an assertion. A local connection provider
 * gives false at once. Otherwise the registered Git provider service decides.
 */
package org.talend.repository.view.remote.tester;

import org.apache.log4j.Logger;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.IGITProviderService;

/**
 * Property tester that checks whether the current project is stored in a Git repository.
 */
public class GitTester extends PropertyTester {

    private static Logger log = Logger.getLogger(GitTester.class);

    private static final String IS_GIT_REPO = "isGitRepository";//$NON-NLS-1$

    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (IS_GIT_REPO.equals(property)) {
            return isGitRepository();
        }
        // Assert.isTrue(false) throws AssertionFailedException, so an unknown property ends in an
        // exception rather than false.
        Assert.isTrue(false);
        return false;
    }

    public boolean isGitRepository() {
        boolean isLocalConProv = true;
        try {
            isLocalConProv = ProxyRepositoryFactory.getInstance().isLocalConnectionProvider();
            // Here !isLocalConProv is false, so a local connection returns false without asking
            // the Git service.
            if (isLocalConProv) {
                return !isLocalConProv;
            }
        } catch (PersistenceException e) {
            // If the lookup fails, the error is logged and the Git service is asked instead.
            log.error(e);
        }
        IGITProviderService service = GlobalServiceRegister.getDefault().getService(
                IGITProviderService.class);
        boolean isGitConProv = service.isProjectInGitMode();
        return isGitConProv;
    }

}
