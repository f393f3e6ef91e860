/*
 * Logs on through GitFixture and then checks what the migration run left behind. The project file
 * stays in the index while the poms folder's pom.xml does not, and the project's .gitignore lists
 * poms/. Among the project's recorded migration tasks, one id ends in
 * DeletePomsFolderMigrationTask and no task has the status FAILURE.
 */
package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jgit.dircache.DirCache;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.MigrationTask;
import org.talend.repository.ProjectManager;

/**
 * The migration tasks the git part registers run on logon: the generated folders leave the index and are ignored.
 */
public class GitMigrationTasksTest {

    @Test
    void logonTakesThePomsFolderOutOfTheIndexAndIgnoresIt() throws Exception {
        GitFixture.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        File workTree = handler.getRepository().getWorkTree();
        DirCache index = handler.getRepository().readDirCache();
        assertTrue(index.getEntry("DEMO/talend.project") != null); //$NON-NLS-1$
        assertTrue(index.getEntry("DEMO/poms/pom.xml") == null); //$NON-NLS-1$
        assertTrue(Files.readAllLines(new File(workTree, "DEMO/.gitignore").toPath()).contains("poms/")); //$NON-NLS-1$ //$NON-NLS-2$
        boolean recorded = false;
        for (MigrationTask task : ProjectManager.getInstance().getCurrentProject().getEmfProject().getMigrationTask()) {
            // The |= keeps recorded true once any id matches, while the loop still visits every
            // task, so the FAILURE check below covers all of them.
            recorded |= task.getId().endsWith("DeletePomsFolderMigrationTask"); //$NON-NLS-1$
            assertFalse("FAILURE".equals(task.getStatus())); //$NON-NLS-1$
        }
        assertTrue(recorded);
    }
}
