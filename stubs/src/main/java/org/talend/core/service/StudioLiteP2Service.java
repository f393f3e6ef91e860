// Stand-in for the host's licence-backed feature-installation service: no licence is here, so it permits no
// feature, installs none, and finds nothing to adapt or merge in a project.
package org.talend.core.service;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;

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

    /** No feature is installed, and none is needed to open a project with the stand-in. */
    @Override
    public boolean checkProjectCompatibility(IProgressMonitor monitor, Project project) {
        return true;
    }
}
