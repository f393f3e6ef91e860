package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.Project;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrl.ProjectStorage;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClientInterface;

import host.Migrations;

/**
 * The registered migration task that gives an svn working copy of the workspace the technical name of its project
 * and branch, when the special technical names are on; the start runs it on the workspace before a logon.
 */
public class SvnMigrationTaskTest {

    @Test
    void workingCopyOfTrunkIsRenamedAfterItsProjectAndBranch() throws Exception {
        SvnFixture.start();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        try {
            client.checkout(SvnFixture.url + "/trunk", new File(root.getLocation().toFile(), "MIGRATED").getPath(), //$NON-NLS-1$ //$NON-NLS-2$
                    Revision.HEAD, true);
        } finally {
            SvnHandlerFactory.cleanSvnClient(client);
        }
        IProject project = root.getProject("MIGRATED"); //$NON-NLS-1$
        project.create(null);
        project.open(null);
        XmiResourceManager xmi = new XmiResourceManager();
        Project talendProject = xmi.loadProject(project);
        talendProject.setUrl(ProjectUrlHelper.toUrl(new ProjectUrl(ProjectStorage.SVN, null, null, SvnFixture.url, null)));
        xmi.saveResource(talendProject.eResource());
        // the task runs on the workspace before any logon: the project a test logged on to is put aside meanwhile
        List<IProject> aside = new ArrayList<>();
        for (IProject other : root.getProjects()) {
            if (other.isOpen() && !other.equals(project)) {
                other.close(null);
                aside.add(other);
            }
        }
        IProject renamed = root.getProject("SVN_DEMO_TRUNK"); //$NON-NLS-1$
        System.setProperty("host.specialTechnicalProjectName", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // as the start does before a logon
            Migrations.runOnWorkspace();
            assertFalse(project.exists());
            assertTrue(renamed.isOpen());
            assertEquals("SVN_DEMO_TRUNK", new XmiResourceManager().loadProject(renamed).getTechnicalLabel()); //$NON-NLS-1$
        } finally {
            System.clearProperty("host.specialTechnicalProjectName"); //$NON-NLS-1$
            for (IProject other : aside) {
                other.open(null);
            }
            renamed.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
            project.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
        }
    }
}
