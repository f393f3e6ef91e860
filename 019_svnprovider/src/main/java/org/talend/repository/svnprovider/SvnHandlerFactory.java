/*
 * Builds SvnHandler instances around a SVNKit client whose config directory is a fresh folder
 * under a temporary location, so each handler gets its own SVNKit settings. The project-based
 * overloads resolve URL and credentials and then feed the ProjectUrl overload; the raw-parameter
 * overload does the same work without defaults. Offline mode returns a bare handler with no
 * credentials. A non-empty commit log pattern selects DecoratedMessageSvnHandler instead of
 * SvnHandler. cleanSvnClient disposes a client and deletes its config folder, but only when the
 * folder name carries the TALEND_DIR suffix that the createSvnClient methods add.
 */
package org.talend.repository.svnprovider;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.core.model.properties.Project;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.UserAuthenticationInfo;
import org.talend.repository.remoteprovider.UserAuthenticationInfoHelper;
import org.tigris.subversion.javahl.SVNClientInterface;
import org.tmatesoft.svn.core.javahl.SVNClientImpl;

public class SvnHandlerFactory {

    /**
     * Set to true after the first call of createSvnClient(String) wipes the talend_svn folder, so
     * that wipe happens once per class load; any later call reuses the folder.
     */
    private static boolean svnTempFolderDeleted = false;

    private static final String TALEND_SVN_DIR = "talend_svn"; //$NON-NLS-1$

    /**
     * Suffix on every config folder made here; cleanSvnClient deletes only folders ending with it,
     * which protects any other config directory.
     */
    private static final String TALEND_DIR = "TemporaryTalendSvnkitConfigDir"; //$NON-NLS-1$

    public static synchronized SvnHandler getSvnHandler(ProjectUrl projectUrl, String login, String password)
            throws PersistenceException {
        // Normal mode with no temp path, so the client's config folder is created in the system
        // temp directory.
        return getSvnHandler(projectUrl, SvnHandler.NORMAL_MODE, login, password, null);
    }

    public static synchronized SvnHandler getSvnHandler(ProjectUrl projectUrl, int mode, String login, String password,
            String tempPath) throws PersistenceException {
        SVNClientInterface svnClient = null;
        // A null or empty tempPath both fall back to the system temp directory.
        if (tempPath != null && !"".equals(tempPath)) { //$NON-NLS-1$
            svnClient = createSvnClient(tempPath);
        } else {
            svnClient = createSvnClient();
        }

        // Offline handlers skip login, password and commit pattern entirely.
        if (mode == SvnHandler.OFFLINE_MODE) {
            return new SvnHandler(svnClient, mode);
        }
        // An empty or null login becomes the default administrator name; a null password leaves
        // the client's password unset.
        if (StringUtils.isEmpty(login)) {
            login = "talend_administrator"; //$NON-NLS-1$
        }
        svnClient.username(login);
        if (password != null) {
            svnClient.password(password);
        }
        String commitLogPattern = projectUrl.getCommitLogPattern();
        // A null or empty pattern gives a plain SvnHandler.
        if (commitLogPattern != null && !commitLogPattern.equals("")) { //$NON-NLS-1$
            return new DecoratedMessageSvnHandler(svnClient, mode, commitLogPattern);
        } else {
            return new SvnHandler(svnClient, mode);
        }

    }

    public static synchronized SvnHandler getSvnHandler(Project project) throws PersistenceException {
        return getSvnHandler(project, SvnHandler.NORMAL_MODE, null);
    }

    public static synchronized SvnHandler getSvnHandler(Project project, int mode, String tempPath) throws PersistenceException {
        // If the project has no stored authentication, null login and password are passed on, and
        // the overload above then substitutes the default login.
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);

        UserAuthenticationInfo userAuthenticationInfo = UserAuthenticationInfoHelper.getProjectUserAuth(project);
        return getSvnHandler(
                projectUrl,
                mode,
                userAuthenticationInfo == null ? null : userAuthenticationInfo.getLogin(),
                userAuthenticationInfo == null ? null : userAuthenticationInfo.getPasswd(), tempPath);
    }

    /**
     * Unlike the ProjectUrl overload, the user is passed to the client as given, with no default
     * for an empty value.
     */
    public static synchronized SvnHandler getSvnHandler(int mode, String user, String password, String commitLogPattern,
            String tempPath) {

        SVNClientInterface svnClient = null;
        if (tempPath != null && !"".equals(tempPath)) { //$NON-NLS-1$
            svnClient = createSvnClient(tempPath);
        } else {
            svnClient = createSvnClient();
        }

        if (mode == SvnHandler.OFFLINE_MODE) {
            return new SvnHandler(svnClient, mode);
        }
        svnClient.username(user);
        if (password != null) {
            svnClient.password(password);
        }
        if (commitLogPattern != null && !commitLogPattern.equals("")) { //$NON-NLS-1$
            return new DecoratedMessageSvnHandler(svnClient, mode, commitLogPattern);
        }
        return new SvnHandler(svnClient, mode);
    }

    /**
     * Creates the SVNClientInterface with its config directory under the given temporary path.
     */
    public static SVNClientInterface createSvnClient(String tempParent) {
        SVNClientInterface svnClient = null;
        try {

            // All config folders made by this method sit under tempParent/talend_svn.
            File pTempDir = new File(tempParent, TALEND_SVN_DIR);

            // Clears folders left over from earlier runs before the first new one is created.
            if (!svnTempFolderDeleted) {
                // delete the old folder once, on first use
                FilesUtils.deleteFile(pTempDir, true);
                svnTempFolderDeleted = true;
            }
            if (!pTempDir.exists()) {
                pTempDir.mkdirs();
            }

            // The temp file only supplies a unique name and is deleted at once; for a name such as
            // "talendNNN" the folder becomes "talendNNNTemporaryTalendSvnkitConfigDir".
            final File createTempFile = File.createTempFile("talend", ""); //$NON-NLS-1$ //$NON-NLS-2$
            createTempFile.delete();

            File tempDir = new File(pTempDir, createTempFile.getName() + TALEND_DIR);
            tempDir.mkdir();
            // tempDir is never null here; the exists check catches a failed mkdir, and the
            // exception sends control to the fallback below.
            if (tempDir == null || !tempDir.exists()) {
                throw new IllegalStateException();
            }
            svnClient = SVNClientImpl.newInstance();
            // The previous config directory is read before switching so NetworkUtil can carry the
            // svnkit configure file over to the new one.
            String oldConfigDirectory = svnClient.getConfigDirectory();
            svnClient.setConfigDirectory(tempDir.getAbsolutePath());
            // will update the svnkit.configure file when change the svnkit config directory.
            NetworkUtil.updateSvnkitConfigureFile(oldConfigDirectory, svnClient.getConfigDirectory());
        } catch (Exception e) {
            // Any failure falls back to a config folder in the system temp directory.
            return createSvnClient();
        }
        return svnClient;
    }

    public static SVNClientInterface createSvnClient() {
        SVNClientInterface svnClient = null;
        try {
            final File createTempFile = File.createTempFile("talend", ""); //$NON-NLS-1$ //$NON-NLS-2$
            createTempFile.delete();

            // The folder is named after the temp file's full path, so it lands next to it in the
            // system temp directory.
            File tempDir = new File(createTempFile.getAbsolutePath() + TALEND_DIR);
            tempDir.mkdir();
            if (tempDir == null || !tempDir.exists()) {
                throw new IllegalStateException();
            }
            svnClient = SVNClientImpl.newInstance();
            svnClient.setConfigDirectory(tempDir.getAbsolutePath());
        } catch (Exception e) {
            // On failure the client keeps its default config directory, which cleanSvnClient will
            // not delete because the name lacks the suffix.
            svnClient = SVNClientImpl.newInstance();
        }
        return svnClient;
    }

    /**
     * Dispose and folder removal are guarded separately, so a failing dispose still lets the
     * config folder be removed; null clients are ignored.
     */
    public static void cleanSvnClient(SVNClientInterface svnClient) {
        if (svnClient != null) {
            try {
                svnClient.dispose();
            } catch (Exception e) {

            }
            try {
                if (svnClient.getConfigDirectory().endsWith(TALEND_DIR)) {
                    removeFolder(svnClient.getConfigDirectory(), true);
                }
            } catch (Exception e) {

            }
        }
    }

    private static boolean removeFolder(String pathFolder, boolean recursiveRemove) {
        File folder = new File(pathFolder);
        if (folder.isDirectory()) {
            return removeFolder(folder, recursiveRemove);
        }
        return false;
    }

    /**
     * Children are deleted depth first so each folder is empty when it is deleted; only the result
     * of deleting the top folder is returned, and failures on children are ignored.
     */
    private static boolean removeFolder(File folder, boolean removeRecursivly) {
        if (removeRecursivly) {
            for (File current : folder.listFiles()) {
                if (current.isDirectory()) {
                    removeFolder(current, true);
                } else {
                    current.delete();
                }
            }
        }
        return folder.delete();
    }

}
