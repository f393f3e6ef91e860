/*
 * Checks that a project's SVN location can be reached with its stored credentials by running an
 * info call on it. Any failure clears the stored password for that location and is rethrown
 * wrapped in a RuntimeException. The client is cleaned up in the finally block whether or not the
 * check passed.
 */
package org.talend.repository.svnprovider;

import org.talend.core.model.properties.Project;
import org.talend.repository.remoteprovider.IProjectUrlCheck;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.tigris.subversion.javahl.SVNClientInterface;

public class SvnProjectUrlCheck implements IProjectUrlCheck {

    @Override
    public void check(Project project) throws Exception {
        SVNClientInterface svnClientInterface = null;
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);
        try {
            SvnEclipseHandler svnEclipseHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project);
            svnClientInterface = svnEclipseHandler.getSvnClient();
            // The info call is the actual probe; its result is not used.
            svnEclipseHandler.info(projectUrl.getLocation());
        } catch (Exception e1) {
            // reset the stored password
            SvnEclipseHandlerFactory.resetPassword(projectUrl.getLocation(), true);
            throw new RuntimeException(e1);
        } finally {
            // Still null when creating the handler failed, in which case nothing needs cleaning.
            if (svnClientInterface != null) {
                SvnHandlerFactory.cleanSvnClient(svnClientInterface);
            }
        }
    }
}
