// Stand-in for the host's licence-backed feature-installation service: no licence is here, so it permits no
// feature, installs none, and finds nothing to adapt or merge in a project. At the logon it checks the versions of the
// projects: a git project made by an older version asks the git part's update choice (migrate, or test on a branch).
package org.talend.core.service;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;
import org.talend.commons.exception.LoginException;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.general.Project;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;

public class StudioLiteP2Service implements IStudioLiteP2Service {

    @Override
    public String getSettingsFilePath() {
        return ".settings/required_features.json"; //$NON-NLS-1$
    }

    @Override
    public boolean adaptNewProjectVersion(IProgressMonitor monitor, Map<String, String> projectVersions) {
        return true;
    }

    @Override
    public ValidateMergingFeaturesHook validateMergingFeatures(IProgressMonitor monitor, Project project,
            Set<String> backupFiles) {
        return null;
    }

    @Override
    public void showMergingFeaturesWizard(ValidateMergingFeaturesHook hook, Project project) {
        // no feature to merge: validateMergingFeatures never asks for this wizard
    }

    @Override
    public Collection<String> getPermittedFeatures(IProgressMonitor monitor) {
        return Collections.emptyList();
    }

    @Override
    public boolean showMissingFeatureWizard(IProgressMonitor monitor, Set<IInstallableUnitInfo> units, String trigger) {
        return units == null || units.isEmpty();
    }

    /** One profile a project: its technical label. */
    @Override
    public String getProfileIdForProject(String technicalLabel, boolean create) {
        return technicalLabel;
    }

    /** The stand-in installs no feature, so there is no profile to switch to. */
    @Override
    public void setProfileKey(String profileKey) {
    }

    /** No feature is permitted, so none is installed or removed: nothing changes. */
    @Override
    public int adaptFeaturesForProject(IProgressMonitor monitor, Project project) {
        return 0;
    }

    /**
     * No feature is installed, and none is needed to open a project with the stand-in. When a project of the logon
     * (its version as read before the logon updates it) is older than the program and the main project is stored in
     * git, the git part's update choice is asked: Migrate goes on with the logon (which migrates the projects), Test
     * on a testing branch stops it for the restart onto that branch, and a cancel stops it.
     */
    @Override
    public boolean checkProjectCompatibility(IProgressMonitor monitor, Project project) throws Exception {
        Version studio = new Version(VersionUtils.getInternalVersion());
        boolean older = false;
        for (String version : ProjectManager.getInstance().getProjectLabelWithOriginVersion().values()) {
            older |= version != null && !version.isBlank()
                    && new Version(VersionUtils.getProductVersionWithoutBranding(version)).compareTo(studio) < 0;
        }
        IGITProviderService git = IGITProviderService.get();
        if (older && git != null && git.isGITProject(project) && IGitUIProviderService.get() != null
                && IGitUIProviderService.get().migrateOption(monitor, VersionUtils.getVersion(), false)) {
            throw new LoginException(1, "restart"); //$NON-NLS-1$
        }
        return true;
    }
}
