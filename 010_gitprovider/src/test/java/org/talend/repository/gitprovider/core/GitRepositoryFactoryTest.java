package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * The jobs of the git repository factory, driven as the host drives them, against a bare repository in a folder.
 */
public class GitRepositoryFactoryTest {

    @Test
    void logonClonesTheRemoteProjectInNormalMode() throws Exception {
        GitFixture.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler handler = GitHandlerFactory.getHandler(project);
        assertEquals(RemoteHandler.NORMAL_MODE, handler.getMode());
        File workTree = handler.getRepository().getWorkTree();
        assertTrue(new File(workTree, "DEMO/talend.project").isFile()); //$NON-NLS-1$
        assertTrue(new File(workTree, "DEMO/.gitignore").isFile()); //$NON-NLS-1$
    }
}
