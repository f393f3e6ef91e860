package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.RepositoryWorkUnit;
import org.tigris.subversion.javahl.Info;

/**
 * The jobs of the svn repository factory, driven as the host drives them, against a file:// repository.
 */
public class SvnRepositoryFactoryTest {

    @Test
    void logonChecksOutTheTrunkInNormalMode() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DEMO"); //$NON-NLS-1$
        assertTrue(new File(project.getLocation().toFile(), "talend.project").isFile()); //$NON-NLS-1$
        SvnEclipseHandler handler = SvnEclipseHandlerFactory.getGlobalHandler();
        assertEquals(SvnHandler.NORMAL_MODE, handler.getSvnHandler().getMode());
        Info info = handler.info(project);
        assertEquals(SvnFixture.url + "/trunk", info.getUrl()); //$NON-NLS-1$
    }

    @Test
    void workUnitCommitsTheCreatedItem() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("committed_job"); //$NON-NLS-1$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create committed_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        assertTrue(SvnFixture.remoteFiles("trunk/process").contains("committed_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
