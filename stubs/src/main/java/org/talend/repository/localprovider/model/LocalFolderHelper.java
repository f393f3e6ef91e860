// Stand-in for the host's folder helper of local projects.
package org.talend.repository.localprovider.model;

import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.FolderHelper;

public class LocalFolderHelper extends FolderHelper {

    protected LocalFolderHelper(Project project, User connectedUser) {
        super(project, connectedUser);
    }

    public static LocalFolderHelper createInstance(Project project, User connectedUser) {
        return new LocalFolderHelper(project, connectedUser);
    }
}
