package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.core.ui.services.ISVNUiProviderService;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.tis.showchanges.tool.RemoteCompareTool;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.remoteprovider.IProjectUrlCheck;
import org.talend.repository.remoteprovider.ImplementationHelper;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.actions.SvnRevert;
import org.talend.repository.svnprovider.utils.compare.SVNCompareTool;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.tigris.subversion.javahl.Info;

/**
 * The jobs of the svn repository factory, driven as the host drives them, against a file:// repository.
 */
public class SvnRepositoryFactoryTest {

    @Test
    void logonChecksOutTheTrunkInNormalMode() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        // DEMO is the technical label the administration server's state gives the project, so the
        // working copy is the workspace project of that name; talend.project being a plain file
        // shows the checkout wrote the project tree.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DEMO"); //$NON-NLS-1$
        assertTrue(new File(project.getLocation().toFile(), "talend.project").isFile()); //$NON-NLS-1$
        SvnEclipseHandler handler = SvnEclipseHandlerFactory.getGlobalHandler();
        // Normal mode for the trunk, against read-only mode for a tag and offline mode after going
        // offline, both asserted further down.
        assertEquals(SvnHandler.NORMAL_MODE, handler.getSvnHandler().getMode());
        Info info = handler.info(project);
        // The working copy's svn url must be exactly the repository url plus /trunk, which proves
        // the trunk was checked out and not the repository root.
        assertEquals(SvnFixture.url + "/trunk", info.getUrl()); //$NON-NLS-1$
    }

    @Test
    void workUnitCommitsTheCreatedItem() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        // The job takes a fresh id from the proxy and version 0.1, so with a label unique to this
        // test it clashes with no item another test created.
        ProcessItem item = SvnFixture.job("committed_job"); //$NON-NLS-1$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create committed_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        // The check lists HEAD of the repository, not the working copy, so it passes only if the
        // unit committed. Items are named label_version.item under process: committed_job at 0.1
        // gives committed_job_0.1.item, and Path.EMPTY keeps it out of any subfolder.
        assertTrue(SvnFixture.remoteFiles("trunk/process").contains("committed_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void workUnitUpdatesWithAnotherWorkingCopysCommit() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        // The second working copy sits outside the workspace, so its commit makes a revision the
        // workspace copy does not yet have.
        File other = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        Files.writeString(new File(other, "readme.txt").toPath(), "from another working copy"); //$NON-NLS-1$ //$NON-NLS-2$
        SvnFixture.commit(other, "readme.txt"); //$NON-NLS-1$
        // The unit does nothing, so any change in the workspace afterwards can only come from the
        // unit's own handling, which must bring the working copy up to HEAD.
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Nothing") { //$NON-NLS-1$

            @Override
            protected void run() {
            }
        });
        File updated = new File(SvnFixture.localProject(), "readme.txt"); //$NON-NLS-1$
        assertEquals("from another working copy", Files.readString(updated.toPath())); //$NON-NLS-1$
    }

    @Test
    void logonRevertsTheLocalChangeOfAnItem() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("reverted_job"); //$NON-NLS-1$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create reverted_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        // The file is overwritten directly on disk, outside the resource API and any work unit, so
        // nothing commits the change; committed keeps the content of the last commit to compare
        // with after the next logon.
        File itemFile = new File(SvnFixture.localProject(), "process/reverted_job_0.1.item"); //$NON-NLS-1$
        String committed = Files.readString(itemFile.toPath());
        Files.writeString(itemFile.toPath(), "changed outside of any work unit"); //$NON-NLS-1$
        // a command-line logon reverts what was changed and not committed
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        assertEquals(committed, Files.readString(itemFile.toPath()));
    }

    @Test
    void logonOnABranchSwitchesTheWorkingCopy() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        // The branch is made on the server by copying trunk at HEAD. The logon then names it dev,
        // while the assertion expects the branches/dev url, so a plain branch name is looked up
        // under branches; a tag is instead given with its tags/ prefix.
        SvnFixture.branch("trunk", "branches/dev"); //$NON-NLS-1$ //$NON-NLS-2$
        SvnFixture.logon("dev"); //$NON-NLS-1$
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DEMO"); //$NON-NLS-1$
        Info info = SvnEclipseHandlerFactory.getGlobalHandler().info(project);
        assertEquals(SvnFixture.url + "/branches/dev", info.getUrl()); //$NON-NLS-1$
    }

    @Test
    void tagIsACopyOfTheBranchUnderTags() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        SvnHandler handler = SvnEclipseHandlerFactory.getGlobalHandler().getSvnHandler();
        // Tags trunk as v1; finding talend.project at HEAD under tags/v1 shows the whole project
        // tree was copied, not just an empty folder.
        handler.createNewTag(ProjectManager.getInstance().getCurrentProject(), "trunk", "v1"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(SvnFixture.remoteFiles("tags/v1").contains("talend.project")); //$NON-NLS-1$ //$NON-NLS-2$
        // a tag is read-only
        SvnFixture.logon("tags/v1"); //$NON-NLS-1$
        assertEquals(SvnHandler.READONLY_MODE, SvnEclipseHandlerFactory.getGlobalHandler().getSvnHandler().getMode());
    }

    @Test
    void historyTabListsTheCommitsOfAnItem() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("history_job"); //$NON-NLS-1$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create history_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        // The save changes the default context and commits it, giving the item a second revision
        // after the create: these two make the two rows expected in the history table.
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Save history_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                item.getProcess().setDefaultContext("Prod"); //$NON-NLS-1$
                proxy.save(item);
            }
        });
        IRepositoryViewObject object = proxy.getLastVersion(item.getProperty().getId());
        ISVNUiProviderService service = GlobalServiceRegister.getDefault().getService(ISVNUiProviderService.class);
        // The history composite is an SWT control and needs a parent shell; disposing it in
        // finally frees the widgets even when an assertion fails.
        Shell shell = new Shell(Display.getDefault());
        try {
            IDynamicProperty tab = service.createProcessSVNHistoryComposite(shell, null, object);
            assertTrue(service.isSVNHistoryComposite(tab));
            // The revisions table is expected to be the composite's first child, so a change in
            // the order of its children breaks this cast.
            Table revisions = (Table) ((Composite) tab).getChildren()[0];
            assertEquals(2, revisions.getItemCount());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void svnStorageIsServedByTheSvnFactoryAndItsUrlCheck() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        org.talend.core.model.properties.Project project = ProjectManager.getInstance().getCurrentProject().getEmfProject();
        // The url the administration server stored has svn storage and the repository url as
        // location; the live repository must pass the check without throwing.
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);
        assertTrue(ImplementationHelper.getRepositoryFactory(projectUrl) instanceof SvnRepositoryFactory);
        IProjectUrlCheck check = ImplementationHelper.getProjectUrlCheck(projectUrl);
        check.check(project);
        // a location where no repository answers is refused
        org.talend.core.model.properties.Project elsewhere = EcoreUtil.copy(project);
        projectUrl.setLocation(SvnFixture.url + "_missing"); //$NON-NLS-1$
        elsewhere.setUrl(ProjectUrlHelper.toUrl(projectUrl));
        assertThrows(RuntimeException.class, () -> check.check(elsewhere));
    }

    @Test
    void offlineThenRelogonRestoresTheNormalMode() throws Exception {
        SvnRepositoryFactory factory = SvnFixture.logon("trunk"); //$NON-NLS-1$
        // offline returns true when it switched, and the context flag and the handler's mode must
        // then both show it.
        assertTrue(factory.offline());
        assertTrue(factory.getRepositoryContext().isOffline());
        assertEquals(SvnHandler.OFFLINE_MODE, SvnEclipseHandlerFactory.getGlobalHandler().getSvnHandler().getMode());
        assertTrue(factory.relogonAfterOffline());
        assertFalse(factory.getRepositoryContext().isOffline());
        assertEquals(SvnHandler.NORMAL_MODE, SvnEclipseHandlerFactory.getGlobalHandler().getSvnHandler().getMode());
        // nothing to restore a second time
        assertFalse(factory.relogonAfterOffline());
    }

    @Test
    void workspaceMoveOfAVersionedFileKeepsItsSvnHistory() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        // This commit is the first revision of moved.txt; the logon that follows brings it into
        // the workspace working copy, so the file exists there as a versioned file before the
        // move.
        File other = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        Files.writeString(new File(other, "moved.txt").toPath(), "moved with its history"); //$NON-NLS-1$ //$NON-NLS-2$
        SvnFixture.commit(other, "moved.txt"); //$NON-NLS-1$
        // the logon updates the working copy with it
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DEMO"); //$NON-NLS-1$
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Move moved.txt") { //$NON-NLS-1$

            @Override
            protected void run() throws PersistenceException {
                try {
                    // The move goes through the Eclipse resource API, not java.io, so the team
                    // provider sees it; the work unit's commit then sends the move to the
                    // repository.
                    project.getFile("moved.txt").move(new Path("renamed.txt"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (org.eclipse.core.runtime.CoreException e) {
                    throw new PersistenceException(e);
                }
            }
        });
        assertFalse(SvnFixture.remoteFiles("trunk").contains("moved.txt")); //$NON-NLS-1$ //$NON-NLS-2$
        // an svn move, by the team provider's hook: the renamed file goes on with the history of the first one
        SvnHandler handler = SvnEclipseHandlerFactory.getGlobalHandler().getSvnHandler();
        // Two log entries: the commit of moved.txt from the other working copy and the commit of
        // the move. A plain delete and add would leave renamed.txt with a single entry.
        assertEquals(2, handler.logMessages(SvnFixture.url + "/trunk/renamed.txt").length); //$NON-NLS-1$
    }

    @Test
    void workspaceDeleteOfAFileOfTheSvnLogFolderRemovesIt() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DEMO"); //$NON-NLS-1$
        IFolder logFolder = project.getFolder(".svnlog"); //$NON-NLS-1$
        // The folder may already exist from an earlier test or logon, so it is only created when
        // missing; create would fail on an existing folder.
        if (!logFolder.exists()) {
            logFolder.create(true, true, null);
        }
        IFile log = logFolder.getFile("pending.log"); //$NON-NLS-1$
        log.create(new ByteArrayInputStream("pending message".getBytes()), true, null); //$NON-NLS-1$
        log.delete(true, null);
        // Checks the disk through the file's location, so the delete must reach the file system
        // and not only the workspace tree.
        assertFalse(log.getLocation().toFile().exists());
    }

    @Test
    void compareToolShowsWhatAJobChangedSinceItsBranch() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("compared_job"); //$NON-NLS-1$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create compared_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        // The branch is taken after the create has committed and before the save, so
        // branches/compared holds the job as first created while trunk gets the changed default
        // context.
        SvnFixture.branch("trunk", "branches/compared"); //$NON-NLS-1$ //$NON-NLS-2$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Save compared_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                item.getProcess().setDefaultContext("Prod"); //$NON-NLS-1$
                proxy.save(item);
            }
        });
        RemoteCompareTool tool = RemoteCompareTool.getCompareTool(ProjectManager.getInstance().getCurrentProject());
        assertTrue(tool instanceof SVNCompareTool);
        SVNCompareTool svnTool = (SVNCompareTool) tool;
        svnTool.initCurrentBranchSVNJob("/branches/compared", null); //$NON-NLS-1$
        svnTool.checkDifferent(proxy.getLastVersion(item.getProperty().getId()), "compared_job", "0.1"); //$NON-NLS-1$ //$NON-NLS-2$
        // The changed default context lies in the job's process item, so the diff roots must name
        // the process folder.
        assertTrue(((java.util.List<?>) svnTool.getDiffRoot()).contains("process")); //$NON-NLS-1$
    }

    @Test
    void revertIsOfferedOnlyOnAnItemChangedLocally() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("revert_action_job"); //$NON-NLS-1$
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create revert_action_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        // A node for the last version of the item, as a selection in the repository view would
        // carry it.
        RepositoryNode node = new RepositoryNode(proxy.getLastVersion(item.getProperty().getId()), null,
                ENodeType.REPOSITORY_ELEMENT);
        SvnRevert revert = new SvnRevert();
        revert.init(null, new StructuredSelection(node));
        assertEquals("Revert", revert.getText()); //$NON-NLS-1$
        // Right after the create committed, the item has no local change, so revert is shown but
        // disabled.
        assertFalse(revert.isEnabled());
        File properties = new File(SvnFixture.localProject(), "process/revert_action_job_0.1.properties"); //$NON-NLS-1$
        // Appending a newline changes the properties file on disk without any work unit, so the
        // working copy now differs from its base.
        Files.writeString(properties.toPath(), Files.readString(properties.toPath()) + "\n"); //$NON-NLS-1$
        // The forced status update is switched on before the second init, which is where the test
        // expects the local change to be seen and revert to be enabled.
        SvnBaseRepositoryFactory.setForceUpdateStatus(true);
        revert.init(null, new StructuredSelection(node));
        assertTrue(revert.isEnabled());
        // the svn hooks of other plug-ins are read from the part's own point
        assertTrue(SvnHookProvider.getSvnHookProviders().isEmpty());
    }
}
