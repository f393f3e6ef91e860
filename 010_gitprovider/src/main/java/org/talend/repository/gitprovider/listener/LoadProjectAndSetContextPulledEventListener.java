/*
 * Reloads a project's settings after a Git pull modifies its project descriptor or a settings
 * index file, and forces the custom URI mapping to reload when that mapping file appears in the
 * pull. onNotify works project by project. It takes the paths from getFilterPaths and removes the
 * custom URI mapping path from them, so a change to that file alone triggers only the lighter
 * reload. It then scans the changed files for either case before acting.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.ILibrariesService;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;

public class LoadProjectAndSetContextPulledEventListener extends AbstractGitPulledEventListener {

    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        if (!needHandle()) {
            return;
        }

        for (Project project : getAllProjects()) {
            String projectTechName = project.getTechnicalLabel();
            List<String> filterPaths = getFilterPaths(projectTechName);
            String projSettingsCustomUriMap = MergeUtils.getSettingFileRelatedPath(projectTechName, "custom_uri_mapping.json");
            if (filterPaths != null) {
                // The list is copied before the removal, so the list built by getFilterPaths is
                // not changed and a custom URI map edit never counts as a settings change.
                filterPaths = new ArrayList<>(filterPaths);
                filterPaths.remove(projSettingsCustomUriMap);
            }
            boolean isSettingsChanged = false;
            boolean isCustomUriMapChanged = false;
            for (IGitChangedFile entryDelegate : changedFiles) {
                String oldPath = entryDelegate.getOldFilePath();
                String newPath = entryDelegate.getNewFilePath();
                // This is checked for every change type, by old or new path, so an added, deleted
                // or renamed mapping file also counts.
                if (!isCustomUriMapChanged && (StringUtils.equals(projSettingsCustomUriMap, oldPath)
                        || StringUtils.equals(projSettingsCustomUriMap, newPath))) {
                    isCustomUriMapChanged = true;
                }
                switch (entryDelegate.getChangeType()) {
                // Only an in-place modification of a watched file triggers the settings reload;
                // adds, deletes and renames of those files do not. The break leaves only the
                // switch, and falling through to the empty default has no effect.
                case MODIFY:
                    if ((StringUtils.isNotBlank(oldPath) && filterPaths.contains(oldPath))
                            || (StringUtils.isNotBlank(newPath) && filterPaths.contains(newPath))) {
                        isSettingsChanged = true;
                        break;
                    }
                default:
                }
                // The scan ends at the first settings change, so a custom URI map entry later in
                // the collection is not seen for this project.
                if (isSettingsChanged) {
                    break;
                }
            }

            if (isCustomUriMapChanged) {
                // A failure of the custom URI reload is reported but does not stop the project
                // reload below.
                try {
                    ILibrariesService.get().setForceReloadCustomUri();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            if (isSettingsChanged) {
                // The project is reloaded with its workspace project and a flag telling whether it
                // is the main project.
                ProxyRepositoryFactory.getInstance().loadProjectAndSetContext(project, getEclipseProject(project),
                        project.isMainProject());
            }
        }

    }

    @Override
    public List<String> getFilterPaths(String projectTechName) {
        // The paths are relative to the repository root. The project descriptor sits directly
        // under the technical label, and the other files come from the settings location given by
        // MergeUtils.
        List<String> filterPaths = new ArrayList<>();
        String talendProjectPath = projectTechName + "/talend.project";
        filterPaths.add(talendProjectPath);
        filterPaths.add(MergeUtils.getSettingFileRelatedPath(projectTechName, "relationship.index"));
        filterPaths.add(MergeUtils.getSettingFileRelatedPath(projectTechName, "migration_task.index"));
        filterPaths.add(MergeUtils.getSettingFileRelatedPath(projectTechName, "project.settings"));
        filterPaths.add(MergeUtils.getSettingFileRelatedPath(projectTechName, "custom_uri_mapping.json"));

        return filterPaths;
    }

    private IProject getEclipseProject(Project project) {
        // getProject returns a handle by name from the workspace root, and nothing here checks
        // that the project exists.
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        return eclipseProject;
    }

}
