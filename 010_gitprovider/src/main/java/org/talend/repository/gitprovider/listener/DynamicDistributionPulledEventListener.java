/*
 * Reloads dynamic distributions after a Git pull when a pulled change lies under a
 * dynamic-distribution path of a project from getAllProjects. Added and modified files are matched
 * by their new path, deleted files by their old path, and other change types are ignored. The scan
 * stops at the first match, and the reload goes through IGITProviderService, when it is
 * registered, with a null argument.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.hadoop.BigDataBasicUtil;
import org.talend.core.model.general.Project;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;

public class DynamicDistributionPulledEventListener extends AbstractGitPulledEventListener {

    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        if (!needHandle()) {
            return;
        }

        // Set by the first match; both the change loop and the project loop break on it, so later
        // changes and projects are not examined.
        boolean isDynamicDistrChanged = false;
        for (Project project : getAllProjects()) {
            List<String> filterPaths = getFilterPaths(project.getTechnicalLabel());
            for (IGitChangedFile entryDelegate : changedFiles) {
                switch (entryDelegate.getChangeType()) {
                case ADD:
                    if (!filterPaths.isEmpty()) {
                        String diffPath = entryDelegate.getNewFilePath();
                        if (diffPath != null) {
                            for (String path : filterPaths) {
                                // A plain string prefix test, so the filter P/dist also matches
                                // P/distX/file.
                                if (diffPath.startsWith(path)) {
                                    isDynamicDistrChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case MODIFY:
                    if (!filterPaths.isEmpty()) {
                        String diffPath = entryDelegate.getNewFilePath();
                        if (diffPath != null) {
                            for (String path : filterPaths) {
                                if (diffPath.startsWith(path)) {
                                    isDynamicDistrChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case DELETE:
                    if (!filterPaths.isEmpty()) {
                        // For deletions only the old path is tested.
                        String delPath = entryDelegate.getOldFilePath();
                        if (delPath != null) {
                            for (String path : filterPaths) {
                                if (delPath.startsWith(path)) {
                                    isDynamicDistrChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // Any change type other than ADD, MODIFY and DELETE leaves the flag unchanged.
                default:
                }
                if (isDynamicDistrChanged) {
                    break;
                }
            }
            if (isDynamicDistrChanged) {
                break;
            }
        }
        if (isDynamicDistrChanged) {
            // Without a registered IGITProviderService, a detected change leads to no reload.
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IGITProviderService.class)) {
                IGITProviderService gitService =
                        (IGITProviderService) GlobalServiceRegister.getDefault().getService(IGITProviderService.class);
                gitService.reloadDynamicDistributions(null);
            }
        }

    }

    @Override
    public List<String> getFilterPaths(String projectTechName) {
        List<String> filterPaths = new ArrayList<>();
        Collection<String> dynamicDistributionPaths = BigDataBasicUtil.getDynamicDistributionPaths();
        if (!dynamicDistributionPaths.isEmpty()) {
            for (String file : dynamicDistributionPaths) {
                String pathInProject = projectTechName + "/" + file; //$NON-NLS-1$
                filterPaths.add(pathInProject);
            }
        } else {
            return filterPaths;
        }

        return filterPaths;
    }

}
