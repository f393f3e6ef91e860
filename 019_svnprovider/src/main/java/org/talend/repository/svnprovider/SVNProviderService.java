package org.talend.repository.svnprovider;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IProcess2;
import org.talend.core.services.ISVNProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.URIHelper;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.Info;

/**
 * The designer's svn service, offered while this plug-in is loaded: whether the current project is kept in svn, and
 * the revision of the job open in an editor (the last one that changed its item in the working copy).
 */
public class SVNProviderService implements ISVNProviderService {

    @Override
    public boolean isProjectInSvnMode() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        try {
            return project != null
                    && ProjectUrlHelper.fromProject(project.getEmfProject()).getStorage() == ProjectUrl.ProjectStorage.SVN;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    @Override
    public String getCurrentSVNRevision(IProcess2 process) {
        Resource resource = process.getProperty() == null ? null : process.getProperty().eResource();
        IFile file = resource == null ? null : URIHelper.getFile(resource.getURI());
        if (file == null) {
            return null;
        }
        try {
            Info info = new SVNUtil().getSvnHandler().info(file.getLocation().toOSString());
            return info == null ? null : String.valueOf(info.getLastChangedRevision());
        } catch (PersistenceException | ClientException e) {
            ExceptionHandler.process(e);
            return null;
        }
    }
}
