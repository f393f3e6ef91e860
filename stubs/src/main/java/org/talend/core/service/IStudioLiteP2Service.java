// Stand-in for the host's feature-installation service interface (licence-backed). The stand-in registers
// StudioLiteP2Service, which permits and installs no feature.
package org.talend.core.service;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.general.Project;

public interface IStudioLiteP2Service extends IService {

    /** The path, inside a project, of the settings file that lists the features the project requires. */
    String getSettingsFilePath();

    /** Whether the installed features can open projects of the given product versions (project label to version). */
    boolean adaptNewProjectVersion(IProgressMonitor monitor, Map<String, String> projectVersions) throws Exception;

    ValidateMergingFeaturesHook validateMergingFeatures(IProgressMonitor monitor, Project project, Set<String> backupFiles);

    void showMergingFeaturesWizard(ValidateMergingFeaturesHook hook, Project project) throws Exception;

    /** The features the licence permits. */
    Collection<String> getPermittedFeatures(IProgressMonitor monitor) throws Exception;

    /** Offers to install the missing ones of these features; true when none is missing (or all got installed). */
    boolean showMissingFeatureWizard(IProgressMonitor monitor, Set<IInstallableUnitInfo> units, String trigger)
            throws Exception;

    /** A feature, by id. */
    interface IInstallableUnitInfo {

        String getId();
    }

    /** The outcome of checking the features of merged projects. */
    interface ValidateMergingFeaturesHook {

        boolean showWizard();
    }

    /** The feature profile of a project (made when create is true). */
    String getProfileIdForProject(String technicalLabel, boolean create) throws Exception;

    /** The feature profile in use from now on. */
    void setProfileKey(String profileKey);

    /** Installs or removes the features the project requires: 0 nothing changed, 1 a restart is needed, 2 cancelled. */
    int adaptFeaturesForProject(IProgressMonitor monitor, Project project) throws Exception;

    /** Whether the installed features can open the project. */
    boolean checkProjectCompatibility(IProgressMonitor monitor, Project project) throws Exception;

    /** A failure of the feature service; some stop the logon. */
    abstract class AbsStudioLiteP2Exception extends Exception {

        private static final long serialVersionUID = 1L;

        protected AbsStudioLiteP2Exception(String message) {
            super(message);
        }

        public abstract boolean needBreakProcess();
    }

    static IStudioLiteP2Service get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        if (register.isServiceRegistered(IStudioLiteP2Service.class)) {
            return register.getService(IStudioLiteP2Service.class);
        }
        return null;
    }
}
