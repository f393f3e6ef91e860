// Stand-in for the host's Maven build layout of a project: the code build projects lie in the project's
// poms/code folder, one sub-folder per code type.
package org.talend.designer.maven.tools;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.core.model.repository.ERepositoryObjectType;

public class AggregatorPomsHelper {

    private final String projectTechName;

    public AggregatorPomsHelper(String projectTechName) {
        this.projectTechName = projectTechName;
    }

    public IFolder getCodeFolder(ERepositoryObjectType codeType) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(projectTechName).getFolder("poms/code") //$NON-NLS-1$
                .getFolder(codeType.getFolder());
    }
}
