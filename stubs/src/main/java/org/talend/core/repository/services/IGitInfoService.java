// Stand-in for the host's git information service interface: author, date and commit of an item's last
// change; the git part registers the implementation.
package org.talend.core.repository.services;

import java.util.Map;

import org.talend.core.IService;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;

public interface IGitInfoService extends IService {

    /** The keys gitAuthor, gitCommitDate and gitCommitId of the last commit that changed the item. */
    Map<String, String> getGitInfo(Property property) throws Exception;

    boolean isPushedToRemote(Property property) throws Exception;

    String getProjectBranch(Project project) throws Exception;
}
