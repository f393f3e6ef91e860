/*
 * Reloads joblet components after a Git pull when any pulled change touches a joblet folder of a
 * known project. needHandle allows the work only after the parent check passes, the joblet plugin
 * is loaded, the full logon is finished and the components factory is idle. onNotify then turns
 * each project's folders from getFilterPaths into path prefixes and tests every changed file's
 * path against them. A single match is enough: the remaining projects are skipped and the joblet
 * provider service reloads its components once.
 */
package org.talend.repository.gitprovider.listener;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.IJobletProviderService;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;

public class JobletPulledEventListener extends AbstractGitPulledEventListener {

    /**
     * Each guard returns false early, so no reload is attempted while logon is unfinished or the
     * components factory is still initializing.
     */
    @Override
    public boolean needHandle() {
        if (!super.needHandle()) {
            return false;
        }
        if (!PluginChecker.isJobLetPluginLoaded()) {
            return false;
        }
        if (!ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            return false;
        }
        if (ComponentsFactoryProvider.getInstance().isInitializing()) {
            return false;
        }
        return true;
    }

    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        if (!needHandle()) {
            return;
        }
        boolean hasJobletChanged = false;
        for (Project project : getAllProjects()) {
            // Set by a match in the previous project, this stops the scan once one reload is known
            // to be needed.
            if (hasJobletChanged) {
                break;
            }
            List<String> filterPaths = getFilterPaths(project.getTechnicalLabel());
            List<IPath> parentPaths = new LinkedList<>();
            // The IPath form lets isPrefixOf compare whole segments, so "P/f" matches "P/f/a.item"
            // but not "P/fx/a.item".
            filterPaths.stream().forEach(path -> {
                parentPaths.add(new Path(path));
            });
            for (IGitChangedFile entryDelegate : changedFiles) {
                String diffPath = null;
                // A delete has no new path, so its old path is tested instead. Other change types
                // leave diffPath null and are skipped below.
                switch (entryDelegate.getChangeType()) {
                case ADD:
                case MODIFY:
                case RENAME:
                    diffPath = entryDelegate.getNewFilePath();
                    break;
                case DELETE:
                    diffPath = entryDelegate.getOldFilePath();
                    break;
                default:
                }
                if (!StringUtils.isNotBlank(diffPath)) {
                    continue;
                }
                IPath filePath = new Path(diffPath);
                for (IPath parentPath : parentPaths) {
                    if (parentPath.isPrefixOf(filePath)) {
                        // This break leaves only the prefix loop. The remaining changed files of
                        // this project are still checked, and the outer loop stops before the next
                        // project.
                        hasJobletChanged = true;
                        break;
                    }
                }
            }
        }

        if (hasJobletChanged) {
            IJobletProviderService jobletService = GlobalServiceRegister.getDefault().getService(IJobletProviderService.class);
            // If no joblet provider service is registered, the change is ignored without a reload.
            if (jobletService != null) {
                jobletService.loadComponentsFromProviders();
            }
        }
    }

    @Override
    public List<String> getFilterPaths(String projectTechName) {
        // The routelet type is added when it is defined and not already listed, so its folder is
        // watched too. Each path is the technical label plus the type's folder, so project "P" and
        // folder "f" give "P/f".
        List<ERepositoryObjectType> allTypesOfJoblet = ERepositoryObjectType.getAllTypesOfJoblet();
        if (ERepositoryObjectType.PROCESS_ROUTELET != null && !allTypesOfJoblet.contains(ERepositoryObjectType.PROCESS_ROUTELET)) {
            allTypesOfJoblet.add(ERepositoryObjectType.PROCESS_ROUTELET);
        }

        List<String> paths = new LinkedList<>();
        allTypesOfJoblet.stream().forEach(type -> {
            paths.add(projectTechName + "/" + type.getFolder());
        });

        return paths;
    }

}
