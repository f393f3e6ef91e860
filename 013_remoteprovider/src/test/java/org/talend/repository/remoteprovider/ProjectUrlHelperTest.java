/*
 * Checks how ProjectUrlHelper handles a project url held as JSON. It parses the storage, location,
 * credentials, commit log pattern and nested settings object, writes the parsed url back with
 * toUrl, and strips credentials from a Project's url string. The tests share no state: each builds
 * its input from literal JSON or from a fresh Project.
 */
package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;

/**
 * The project url: its storage, location, credentials and settings, read and written as JSON.
 */
public class ProjectUrlHelperTest {

    @Test
    void urlIsReadWithItsSettingsAndWrittenBack() throws Exception {
        // Storage is given as "Git" here and as lower-case "svn" in the cleaning test, and both
        // select their storage.
        ProjectUrl url = ProjectUrlHelper.fromUrl("{\"storage\":\"Git\",\"location\":\"file:///r.git\",\"login\":\"u\"," //$NON-NLS-1$
                + "\"passwd\":\"p\",\"commitLogPattern\":\"[P] {0}\",\"settings\":{\"lockMode\":2,\"customLog\":true}}"); //$NON-NLS-1$
        assertTrue(url.useGit());
        assertEquals("file:///r.git", url.getLocation()); //$NON-NLS-1$
        assertEquals(Integer.valueOf(2), url.getSettings().getLockMode());
        // commitMode is absent from the settings object, and the test expects it to read as 0
        // rather than null.
        assertEquals(Integer.valueOf(0), url.getSettings().getCommitMode());
        assertTrue(url.getSettings().isCustomLog());

        // Round trip: the text from toUrl parses back to the same login, pattern and lock mode.
        ProjectUrl again = ProjectUrlHelper.fromUrl(url.toUrl());
        assertEquals("u", again.getLogin()); //$NON-NLS-1$
        assertEquals("[P] {0}", again.getCommitLogPattern()); //$NON-NLS-1$
        assertEquals(Integer.valueOf(2), again.getSettings().getLockMode());
    }

    @Test
    void unknownStorageNoSettingsAndBadText() throws Exception {
        ProjectUrl url = ProjectUrlHelper.fromUrl("{\"storage\":\"cvs\"}"); //$NON-NLS-1$
        // An unknown storage name maps to NONE instead of failing.
        assertEquals(ProjectUrl.ProjectStorage.NONE, url.getStorage());
        // With no settings object, the settings are null rather than a default object with zero
        // modes.
        assertNull(url.getSettings());
        assertNull(url.getLocation());
        // Text that is not JSON, and null, both surface as PersistenceException.
        assertThrows(PersistenceException.class, () -> ProjectUrlHelper.fromUrl("not json")); //$NON-NLS-1$
        assertThrows(PersistenceException.class, () -> ProjectUrlHelper.fromUrl(null));
    }

    @Test
    void cleaningRemovesOnlyTheCredentials() throws Exception {
        Project project = PropertiesFactory.eINSTANCE.createProject();
        project.setUrl("{\"storage\":\"svn\",\"location\":\"svn://h/r\",\"login\":\"u\",\"passwd\":\"p\"}"); //$NON-NLS-1$
        ProjectUrlHelper.cleanUserAuthInfo(project);
        ProjectUrl url = ProjectUrlHelper.fromProject(project);
        assertNull(url.getLogin());
        assertNull(url.getPasswd());
        assertTrue(url.useSvn());
        assertEquals("svn://h/r", ProjectUrlHelper.getProjectRootUrl(project)); //$NON-NLS-1$
        // The project's url string itself is rewritten without the passwd key, not only the parsed
        // object, while location and storage survive.
        assertFalse(project.getUrl().contains("passwd")); //$NON-NLS-1$
    }
}
