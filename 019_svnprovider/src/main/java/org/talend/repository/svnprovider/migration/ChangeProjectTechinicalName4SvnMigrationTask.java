/*
 * Migration task that, for SVN-backed projects, aligns the Talend project's technical label and
 * the local workspace project name with a name derived from the project label and the checked-out
 * branch. isSvnProject connects with the project's stored credentials, reads the working copy
 * info, and stores both the handler and the derived name in fields. needCheckProject accepts a
 * project only when that succeeded, and checkTalendProject then applies the stored name. One SVN
 * client serves the whole task and is released, together with the last handler, when execute
 * finishes.
 */
package org.talend.repository.svnprovider.migration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.properties.Project;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.migration.ChangeProjectTechinicalNameMigrationTask;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.UserAuthenticationInfo;
import org.talend.repository.remoteprovider.UserAuthenticationInfoHelper;
import org.talend.repository.svnprovider.SvnActivator;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.SvnHandlerFactory;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.SVNClientInterface;

public class ChangeProjectTechinicalName4SvnMigrationTask extends ChangeProjectTechinicalNameMigrationTask {

    /**
     * Created only when special technical project names are enabled; otherwise it stays null for
     * the whole task.
     */
    private SVNClientInterface svnClient;

    private SvnHandler svnHandler;

    /**
     * Per-project state written by isSvnProject and read by checkTalendProject, so
     * checkTalendProject must follow the isSvnProject call for the same project.
     */
    private String curProjectTechnicalName;

    public ChangeProjectTechinicalName4SvnMigrationTask() {
        if (ProjectManager.enableSpecialTechnicalProjectName()) {
            IPath svnStateLocation = SvnActivator.getDefault().getStateLocation();
            svnClient = SvnHandlerFactory.createSvnClient(svnStateLocation.toPortableString());
        }
    }

    @Override
    public boolean execute() {
        // The finally block releases the last handler and the client whether the migration returns
        // normally or throws.
        try {
            return super.execute();
        } finally {
            if (svnHandler != null) {
                svnHandler.dispose();
            }
            if (svnClient != null) {
                svnClient.dispose();
            }
        }
    }

    @Override
    protected boolean needCheckProject(IProject localProject, Project talendProject) {
        // True only when isSvnProject derived a technical name and built a handler; any failure
        // there means the project is skipped.
        if (isSvnProject(localProject, talendProject)) {
            if (curProjectTechnicalName != null) {
                if (svnHandler != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean checkTalendProject(IProject localProject, Project talendProject) {
        try {
            String localProjectName = localProject.getName();
            String technicalLabel = talendProject.getTechnicalLabel();

            // Each step runs only when its name differs from the derived one, so an already
            // migrated project returns true without changes; any exception is reported and yields
            // false.
            if (!technicalLabel.equals(curProjectTechnicalName)) {
                setAndSaveTalendProject(talendProject, curProjectTechnicalName, xmiResManager);
            }
            if (!localProjectName.equals(curProjectTechnicalName)) {
                // try to rename project after technical name has been changed
                renameProject(localProject, curProjectTechnicalName);
            }
            return true;
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    @Override
    protected boolean isSvnProject(IProject localProject, Project talendProject) {
        // Values from the previous project are cleared first, so a failure below cannot leave
        // stale state for checkTalendProject.
        svnHandler = null;
        curProjectTechnicalName = null;
        if (super.isSvnProject(localProject, talendProject)) {
            try {
                String projectPath = localProject.getLocationURI().toURL().getPath();
                String talendProjectURL = talendProject.getUrl();
                if (talendProjectURL == null) {
                    return false;
                }
                ProjectUrl projectUrl = null;
                // An unparseable URL is treated like a missing one, and the project is skipped.
                try {
                    projectUrl = ProjectUrlHelper.fromUrl(talendProjectURL);
                } catch (PersistenceException e) {
                    // nothing
                }
                if (projectUrl == null) {
                    return false;
                }
                UserAuthenticationInfo userAuthenticationInfo = UserAuthenticationInfoHelper.getProjectUserAuth(talendProject);
                if (userAuthenticationInfo != null) {
                    // The login is applied only when non-empty, while any non-null password, even
                    // an empty one, is set. Because the client is shared, credentials from an
                    // earlier project remain set when a later project supplies none.
                    if (userAuthenticationInfo.getLogin() != null && userAuthenticationInfo.getLogin().length() > 0) {
                        svnClient.username(userAuthenticationInfo.getLogin());
                    }
                }
                if (userAuthenticationInfo != null) {
                    if (userAuthenticationInfo.getPasswd() != null) {
                        svnClient.password(userAuthenticationInfo.getPasswd());
                    }
                }
                svnHandler = new SvnHandler(svnClient);
                Info svnInfo = svnHandler.info(projectPath);
                String repositoryRoot = svnInfo.getRepository();
                String url = svnInfo.getUrl();
                // The branch is the working copy URL relative to the repository root, with its
                // edge slashes removed. For root R and URL R + '/branches/b1/', removing R leaves
                // '/branches/b1/', which is trimmed to 'branches/b1'. At most one leading and one
                // trailing slash are stripped.
                String projectBranch = url.replace(repositoryRoot, "");
                if (projectBranch.startsWith("/")) {
                    projectBranch = projectBranch.substring(1);
                }
                if (projectBranch.endsWith("/")) {
                    projectBranch = projectBranch.substring(0, projectBranch.length() - 1);
                }
                curProjectTechnicalName = SVNUtil.getSvnTechnicalProjectName(talendProject.getLabel(), projectBranch);
                return true;
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return false;
    }

    @Override
    protected boolean setAndSaveTalendProject(final Project talendProject, final String newTechnicalProjectName,
            final XmiResourceManager xmiResourceManager) {
        boolean worked = super.setAndSaveTalendProject(talendProject, newTechnicalProjectName, xmiResourceManager);
        return worked;
    }

}
