/*
 * Git-backed folder helper that keeps the local provider's folder handling unchanged; code outside
 * subclasses and the package obtains instances through the static factory, since the constructor
 * is protected.
 */
package org.talend.repository.gitprovider;

import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.User;
import org.talend.repository.localprovider.model.LocalFolderHelper;

public class GitFolderHelper extends LocalFolderHelper {

    protected GitFolderHelper(Project project, User connectedUser) {
        super(project, connectedUser);
    }

    public static GitFolderHelper createInstance(Project project, User connectedUser) {
        return new GitFolderHelper(project, connectedUser);
    }

}
