package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.talend.commons.utils.VersionUtils;
import org.talend.repository.ProjectManager;

/** What a pull or a merge checks first: the version of the program that wrote the projects of the branch. */
class ProductVersionTest {

    @Test
    void versionOfTheProjectsOfABranchIsReadFromTheirProjectFiles() throws Exception {
        GitFixture.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        assertEquals(Map.of("DEMO", VersionUtils.getVersion()), handler.readTalendProductVersions("origin/master")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
