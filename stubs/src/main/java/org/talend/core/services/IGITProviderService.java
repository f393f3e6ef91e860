// Stand-in for the host's git provider service interface: what the IDE asks of the git storage; the git
// part registers the implementation on the service point.
package org.talend.core.services;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.general.Project;

public interface IGITProviderService extends IService {

    boolean isProjectInGitMode();

    void refreshResources(IProgressMonitor monitor, Collection<IResource> resources) throws Exception;

    void reloadDynamicDistributions(IProgressMonitor monitor) throws Exception;

    String[] getBranchList(Project project, boolean onlyLocalIfPossible) throws Exception;

    String getDefaultBranch(Project project);

    boolean isStandardMode();

    int getMode(Project project);

    boolean isManualCommitMode();

    boolean isGitModeInPreference();

    String getCleanGitRepositoryUrl(org.talend.core.model.properties.Project project);

    void setStandardMode(boolean standardMode);

    boolean canShowSwitchGitModePopup();

    void showSwithGitModePopup();

    String getProjectLocationKey(Project project) throws PersistenceException;

    void clearOldStorage(IProgressMonitor monitor, Project project) throws PersistenceException;

    boolean isReadOnlyMode();

    /** Whether the project is stored in git. */
    boolean isGITProject(Project project) throws PersistenceException;

    /** The registered service, or null when no git storage is installed. */
    static IGITProviderService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        if (register.isServiceRegistered(IGITProviderService.class)) {
            return register.getService(IGITProviderService.class);
        }
        return null;
    }
}
