package org.talend.repository.gitprovider.core;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.GlobalServiceRegister;

/**
 * The git UI part's tests on the host the git engine's tests start (GitFixture: a workspace, a bare remote holding
 * the project Demo, an administration server knowing it); the UI services that fixture answers headless are put
 * back to those the UI part registers while a test of the UI runs.
 */
public final class GitUiHost {

    private GitUiHost() {
    }

    /** Logs on to Demo on its default branch; answers the git factory of the logon. */
    public static GitRepositoryFactory logon() throws Exception {
        return GitFixture.logon();
    }

    /**
     * Logs on to Demo as the program does with the git UI part installed: the part's own services answer (not the
     * headless ones of the engine's tests), and on a screen (not headless, not a test run) the provider chooses its
     * modes and asks its questions as the program's; on that branch (the default one when null).
     */
    public static GitRepositoryFactory logonWithUi(String branch) throws Exception {
        System.setProperty("java.awt.headless", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("junit.test", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        GitFixture.start();
        GlobalServiceRegister.getDefault().registerService(org.talend.core.repository.services.IGITNavigatorService.class, null);
        GlobalServiceRegister.getDefault().registerService(IGITUIContentService.class, null);
        return GitFixture.logon(branch);
    }

    /** Creates a job in the current project as the host saves items (a work unit, committed by the engine). */
    public static org.talend.core.model.properties.ProcessItem createJob(String label) throws Exception {
        org.talend.core.repository.model.ProxyRepositoryFactory proxy = org.talend.core.repository.model.ProxyRepositoryFactory
                .getInstance();
        org.talend.core.model.properties.ProcessItem item = GitRepositoryFactoryTest.job(label);
        proxy.executeRepositoryWorkUnit(new org.talend.repository.RepositoryWorkUnit<Object>("Create " + label) { //$NON-NLS-1$

            @Override
            protected void run() throws org.talend.commons.exception.PersistenceException {
                proxy.create(item, org.eclipse.core.runtime.Path.EMPTY);
            }
        });
        return item;
    }

    /**
     * Shares on the server what a test left in the clone of the logon (items saved, branches made), so that the next
     * logon finds nothing to commit: adds and commits the changes, takes the server's commits, pushes.
     */
    public static void settle() throws Exception {
        org.talend.core.model.general.Project project = org.talend.repository.ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            return;
        }
        org.eclipse.jgit.api.Git git = GitHandlerFactory.getHandler(project).getGit();
        if (!git.getRepository().getRepositoryState().canCommit()
                || !"master".equals(git.getRepository().getBranch())) { //$NON-NLS-1$
            return;
        }
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.add().setUpdate(true).addFilepattern(".").call(); //$NON-NLS-1$
        if (!git.status().call().isClean()) {
            git.commit().setMessage("Items of the UI tests").call(); //$NON-NLS-1$
        }
        git.pull().setRebase(true).call();
        git.push().call();
    }

    /** The bare repository standing for the git server. */
    public static File remote() {
        return GitFixture.remote;
    }

    /** A temp folder of the run. */
    public static File root() {
        return GitFixture.root;
    }

    /** Runs with the service of the UI part registered in place of the one registered before, put back after. */
    public static <T, R> R withService(Class<T> type, T service, Supplier<R> work) {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        T before = register.getService(type);
        register.registerService(type, service);
        try {
            return work.get();
        } finally {
            register.registerService(type, before);
        }
    }

    /** Pumps the display until the condition holds or the time runs out; answers the condition. */
    public static boolean waitFor(Supplier<Boolean> condition, long millis) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.get()) {
                return true;
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }
        return condition.get();
    }

    /** The first open shell whose title is that text, or null. */
    public static Shell shell(String title) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (!shell.isDisposed() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }
}
