/*
 * After a Git pull, makes each changed file's project store, in its repository preferences, the
 * branch Git now reports as current, saving only when the stored and current branches are both
 * non-blank and differ. getFilterPaths supplies the project's repository prefs file path as the
 * listener's filter. Preference managers are created lazily and cached per project technical
 * label, so repeated notifications reuse one manager per project.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.talend.core.model.general.Project;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;

public class PreferenceCheckPulledEventListener extends AbstractGitPulledEventListener {

    /**
     * Serves both as the preference qualifier for each manager and as the stem of the prefs file
     * name in the filter path.
     */
    public static final String PLUGIN_ID = "org.talend.repository"; //$NON-NLS-1$

    /**
     * Keyed by project technical label; entries are never removed, so each manager lives as long
     * as this listener.
     */
    private Map<String, ProjectPreferenceManager> projectPreferenceManagerMap = new HashMap<>();

    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        for (IGitChangedFile changedFile : changedFiles) {
            String projectTechnicalLabel = changedFile.getProjectTechnicalLabel();
            Project project = ProjectManager.getInstance().getProjectFromProjectTechLabel(projectTechnicalLabel);
            // Changed files whose label matches no known project are skipped.
            if (project != null) {
                String currentBranch = gh.getCurrentBranch(project);
                ProjectPreferenceManager projectPrefManager = getProjectPreferenceManager(project);
                String branchName = projectPrefManager.getValue("repository.project.branch"); //$NON-NLS-1$
                // A blank value on either side means no write; stored "master" with current "dev"
                // becomes "dev" and is saved, while an exact (case-sensitive) match saves nothing.
                if (StringUtils.isNotBlank(branchName) && StringUtils.isNotBlank(currentBranch) && !branchName.equals(currentBranch)) {
                    projectPrefManager.setValue("repository.project.branch", currentBranch); //$NON-NLS-1$
                    projectPrefManager.save();
                }
            }
        }
    }

    @Override
    public List<String> getFilterPaths(String projectTechName) {
        List<String> filePaths = new ArrayList<String>();

        // filter the .settings/org.talend.repository.prefs
        String path = new StringBuilder(String.valueOf(projectTechName)).append("/").append(".settings").append("/") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(PLUGIN_ID).append(".").append("prefs").toString(); //$NON-NLS-1$ //$NON-NLS-2$

        // For "P1" the single entry is "P1/.settings/org.talend.repository.prefs"; a null name
        // yields a path starting with "null".
        filePaths.add(path);
        return filePaths;
    }

    private ProjectPreferenceManager getProjectPreferenceManager(Project project) {
        String technicalLabel = project.getTechnicalLabel();
        ProjectPreferenceManager preferenceManager = this.projectPreferenceManagerMap.get(technicalLabel);
        if (preferenceManager != null) {
            return preferenceManager;
        }

        ProjectPreferenceManager projectPreferenceManager = new ProjectPreferenceManager(project, PLUGIN_ID);
        this.projectPreferenceManagerMap.put(technicalLabel, projectPreferenceManager);
        return projectPreferenceManager;
    }

}
