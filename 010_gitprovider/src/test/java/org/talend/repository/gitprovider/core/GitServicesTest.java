/*
 * Checks the services the git part registers, reached through IGITProviderService.get() and
 * GlobalServiceRegister, against the session GitFixture logs on, and checks how GitInfoResolver
 * reads a project URL. The info test creates a job in a work unit with studio.git.mode.remote set.
 * It compares the service's commit id and author with the last commit the handler finds for the
 * item file, then waits for the background push. The URL test builds unsaved projects whose url is
 * a small JSON with storage and location.
 */
package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGitInfoService;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.client.GitCredentialProviderType;

/**
 * The services the git part registers with the host, and the rules of the server URL it works with.
 */
public class GitServicesTest {

    @Test
    void providerServiceListsTheBranchesOfTheProject() throws Exception {
        GitFixture.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        String[] branches = IGITProviderService.get().getBranchList(project, false);
        // Only master has to be among the branches; on failure the message prints the whole array.
        assertTrue(Arrays.asList(branches).contains("master"), Arrays.toString(branches)); //$NON-NLS-1$
        assertTrue(IGITProviderService.get().isGITProject(project));
    }

    @Test
    void infoServiceGivesTheLastCommitOfAnItem() throws Exception {
        // Set before logon and cleared in finally because it is JVM-wide; as in
        // GitRepositoryFactoryTest, it gives the automatic commit and push that the assertions
        // below rely on.
        System.setProperty("studio.git.mode.remote", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            GitFixture.logon();
            ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
            ProcessItem item = GitRepositoryFactoryTest.job("info_job"); //$NON-NLS-1$
            proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create info_job") { //$NON-NLS-1$

                @Override
                protected void run() throws PersistenceException {
                    proxy.create(item, Path.EMPTY);
                }
            });
            GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
            IGitInfoService service = GlobalServiceRegister.getDefault().getService(IGitInfoService.class);
            Map<String, String> info = service.getGitInfo(item.getProperty());
            // getRevCommit takes repository paths, so the item path includes the DEMO folder.
            // gitAuthor is compared with the committer's email, not the author's.
            RevCommit head = handler.getRevCommit(Arrays.asList("DEMO/process/info_job_0.1.item")); //$NON-NLS-1$
            assertEquals(head.getName(), info.get("gitCommitId")); //$NON-NLS-1$
            assertEquals(head.getCommitterIdent().getEmailAddress(), info.get("gitAuthor")); //$NON-NLS-1$
            // once the work unit's background push is done, the item's last commit is on the remote branch
            for (int i = 0; i < 300 && !service.isPushedToRemote(item.getProperty()); i++) {
                Thread.sleep(100);
            }
            assertTrue(service.isPushedToRemote(item.getProperty()));
        } finally {
            System.clearProperty("studio.git.mode.remote"); //$NON-NLS-1$
        }
    }

    @Test
    void serverUrlsWithAndWithoutTheUser() throws Exception {
        GitFixture.logon();
        GitInfoResolver ssh = new GitInfoResolver(project("ssh://bob@git.company.com/repo.git"), //$NON-NLS-1$
                GitCredentialProviderType.Custom_EGit);
        assertEquals(GitInfoResolver.PROTOCOL_TYPE_SSH, ssh.getProtocol());
        // getGitServerClean drops the user part before the host, for ssh and https alike, while
        // the fixture's file URI resolves to PROTOCOL_TYPE_LOCAL.
        assertEquals("ssh://git.company.com/repo.git", ssh.getGitServerClean()); //$NON-NLS-1$
        GitInfoResolver local = new GitInfoResolver(project(GitFixture.remote.toURI().toString()),
                GitCredentialProviderType.Custom);
        assertEquals(GitInfoResolver.PROTOCOL_TYPE_LOCAL, local.getProtocol());
        GitInfoResolver https = new GitInfoResolver(project("https://bob@git.company.com/repo.git"), //$NON-NLS-1$
                GitCredentialProviderType.Custom_EGit);
        assertEquals(GitInfoResolver.PROTOCOL_TYPE_HTTPS, https.getProtocol());
        assertEquals("https://git.company.com/repo.git", https.getGitServerClean()); //$NON-NLS-1$
    }

    private static org.talend.core.model.properties.Project project(String location) {
        org.talend.core.model.properties.Project project = PropertiesFactory.eINSTANCE.createProject();
        project.setLabel("Url"); //$NON-NLS-1$
        project.setTechnicalLabel("URL"); //$NON-NLS-1$
        // The location is concatenated into the JSON without escaping, so it must hold no quote or
        // backslash.
        project.setUrl("{\"storage\":\"git\",\"location\":\"" + location + "\"}"); //$NON-NLS-1$ //$NON-NLS-2$
        return project;
    }
}
