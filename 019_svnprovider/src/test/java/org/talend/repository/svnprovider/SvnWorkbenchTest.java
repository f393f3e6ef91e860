package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.RepositoryWorkUnit;

import host.Launcher;

/** The svn jobs that stop at the workbench, run in the workbench window as the program does. */
@Tag("workbench")
class SvnWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        SvnFixture.headless = false;
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        Launcher.startWorkbench();
    }

    private static void unit(String name, RunnableWithPersistence step) throws Exception {
        RepositoryWorkUnit<Object> unit = new RepositoryWorkUnit<Object>(name) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                step.run();
            }
        };
        Launcher.inWorkbench(() -> {
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(unit);
            return null;
        });
        // in the window, the commit runs in a job of its own
        while (!Job.getJobManager().isIdle()) {
            Thread.sleep(50);
        }
        unit.throwPersistenceExceptionIfAny();
    }

    private interface RunnableWithPersistence {

        void run() throws PersistenceException;
    }

    @Test
    void workUnitsCommitAndUpdateInTheWindow() throws Exception {
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("window_job"); //$NON-NLS-1$
        unit("Create window_job", () -> proxy.create(item, new Path("jobs"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(SvnFixture.remoteFiles("trunk/process/jobs").contains("window_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$
        unit("Save window_job", () -> { //$NON-NLS-1$
            ProcessItem read = (ProcessItem) proxy.getLastVersion(item.getProperty().getId()).getProperty().getItem();
            read.getProcess().setDefaultContext("Prod"); //$NON-NLS-1$
            proxy.save(read);
        });
        File other = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        assertTrue(Files.readString(new File(other, "process/jobs/window_job_0.1.item").toPath()).contains("Prod")); //$NON-NLS-1$ //$NON-NLS-2$
        unit("Delete window_job", () -> proxy.deleteObjectPhysical(proxy.getLastVersion(item.getProperty().getId()))); //$NON-NLS-1$
        assertFalse(SvnFixture.remoteFiles("trunk/process/jobs").contains("window_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$

        Files.writeString(new File(other, "readme.txt").toPath(), "from another working copy"); //$NON-NLS-1$ //$NON-NLS-2$
        SvnFixture.commit(other, "readme.txt"); //$NON-NLS-1$
        unit("Nothing", () -> { //$NON-NLS-1$
        });
        assertEquals("from another working copy", Files.readString(new File(SvnFixture.localProject(), "readme.txt").toPath())); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
