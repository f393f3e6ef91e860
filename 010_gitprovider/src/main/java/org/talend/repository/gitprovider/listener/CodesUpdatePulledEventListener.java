/*
 * Reloads routine and bean code after a Git pull that touches them. needHandle requires a finished
 * full logon and a Git handler for the current project whose mode is not NORMAL_MODE, and onNotify
 * checks it first. onNotify looks for the routines or beans folder name in the old and new paths
 * of the changes. If either is found, it unloads the non-built-in code items of the current and
 * referenced projects, retrieves undeployed code modules, schedules a background resync of the
 * affected kinds and updates the m2 cache status. The resync runs in a job, so the cache status
 * update does not wait for it.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ILibraryManagerService;
import org.talend.core.model.general.ILibrariesService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.codegen.ICodeGeneratorService;
import org.talend.designer.codegen.ITalendSynchronizer;
import org.talend.designer.maven.tools.CodeM2CacheManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.IGitChangedFile;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * Listen to the remote update event, and updates internal codes.
 *
 * When routines are changed by a pull, this listener will listen to the change and update codes accordingly.
 */
public class CodesUpdatePulledEventListener extends AbstractGitPulledEventListener {

    @Override
    public boolean needHandle() {        
        if(!ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            return false;
        }
        GitHandler gitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        if (gitHandler.getMode() == RemoteHandler.NORMAL_MODE) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.gitprovider.core.AbstractGitPulledEventListener#onNotify(org.talend.repository.
     * gitprovider.core.GitHandler, java.util.Collection)
     */
    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        if (!needHandle()) {
            return;
        }

        boolean routineChange = false;
        boolean beanChange = false;
        // Old and new paths of all changes; blank ones are skipped and duplicates collapse.
        Set<String> allChangedFile = new HashSet<>();

        for (IGitChangedFile entryDelegate : changedFiles) {

            if (StringUtils.isNotBlank(entryDelegate.getNewFilePath())) {
                allChangedFile.add(entryDelegate.getNewFilePath());
            }
            if (StringUtils.isNotBlank(entryDelegate.getOldFilePath())) {
                allChangedFile.add(entryDelegate.getOldFilePath());
            }

        }

        // contains finds the folder name anywhere in the path, with no per-project prefix test, so
        // a matching path counts whatever project it lies in.
        for (String changedFile : allChangedFile) {
            // The file name is the text after the last slash, or the whole path when there is no
            // slash; .gitkeep files never set a flag.
            String itemName = changedFile.substring(changedFile.lastIndexOf("/") + 1);//$NON-NLS-1$
            if (".gitkeep".equals(itemName)) {//$NON-NLS-1$
                continue;
            }
            if (!routineChange && changedFile.contains(ERepositoryObjectType.ROUTINES.getFolder())) {
                routineChange = true;
            }
            if (!beanChange && changedFile.contains(ERepositoryObjectType.BEANS.getFolder())) {
                beanChange = true;
            }
            // Once both flags are set neither can change, so the scan stops early.
            if (routineChange && beanChange) {
                break;
            }
        }

        if (routineChange || beanChange) {
            // unload all codes
            unloadCodesResources();

            // check all missing codes jars and re-install
            checkCodesModules();

            // sync codes
            syncCodes(routineChange, beanChange);

            // update m2 cache status
            CodeM2CacheManager.updateAllCacheStatus(false);
        }

    }
    
    /**
     * Runs the resync as a system job (setUser(false)) at LONG priority. The anonymous Job
     * captures both flags, so only the changed kinds are synchronized.
     */
    private void syncCodes(boolean routineChange, boolean beanChange) {
        Job job = new Job("Sync all codes") {//$NON-NLS-1$

            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Without a code generator service the job syncs nothing and ends with OK.
                    if (ICodeGeneratorService.get() == null) {
                        return Status.OK_STATUS;
                    }
                    ITalendSynchronizer talendSynchronizer = ICodeGeneratorService.get().createRoutineSynchronizer();
                    if (routineChange) {
                        talendSynchronizer.syncAllRoutinesForLogOn();
                    }
                    if (beanChange) {
                        talendSynchronizer.syncAllBeansForLogOn();
                    }
                } catch (Exception e) {
                    // Any exception ends the job with an ERROR status that carries the message and
                    // the cause, instead of propagating.
                    return new Status(IStatus.ERROR, "org.talend.core.repository", 1, e.getMessage(), e);
                }
                return Status.OK_STATUS;
            }
        };

        job.setUser(false);
        job.setPriority(Job.LONG);
        job.schedule();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.gitprovider.core.AbstractGitPulledEventListener#getFilterPaths(java. lang.String)
     */
    @Override
    public List<String> getFilterPaths(String projectTechName) {
        List<String> filterPath = new ArrayList<>();
        for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
            StringBuilder builderItem = new StringBuilder();
            builderItem.append(projectTechName);
            builderItem.append("/");//$NON-NLS-1$
            builderItem.append(codeType.getFolder());
            filterPath.add(builderItem.toString());
        }
        return filterPath;
    }

    /**
     * Gathers the needed modules of every code type into a set, so equal modules are retrieved
     * once, then retrieves each one that is not DEPLOYED. Without the registered services, nothing
     * is gathered or retrieved.
     */
    private void checkCodesModules() {
        Set<ModuleNeeded> codesModules = new HashSet<>();
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ILibrariesService.class)) {
            ILibrariesService libService =
                    (ILibrariesService) GlobalServiceRegister.getDefault().getService(ILibrariesService.class);
            for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
                codesModules.addAll(libService.getCodesModuleNeededs(codeType));
            }
        }
        for (ModuleNeeded module : codesModules) {
            if (module.getDeployStatus() != ModuleNeeded.ELibraryInstallStatus.DEPLOYED
                    && GlobalServiceRegister.getDefault().isServiceRegistered(ILibraryManagerService.class)) {
                ILibraryManagerService libManagerService =
                        (ILibraryManagerService) GlobalServiceRegister.getDefault().getService(ILibraryManagerService.class);
                libManagerService.retrieve(module, null, true);
            }

        }
    }

    /**
     * Collects the code items of every code type from the current project and, only when it
     * declares references, from each referenced project, then unloads each one that is not built
     * in.
     */
    private void unloadCodesResources() {
        try {
            List<IRepositoryViewObject> codeObjects = new ArrayList<>();
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
                codeObjects.addAll(factory.getAll(codeType, true));
            }

            Project mainProject = ProjectManager.getInstance().getCurrentProject();
            if (mainProject.getProjectReferenceList().size() > 0) {
                for (Project referencedProject : ProjectManager.getInstance().getAllReferencedProjects()) {
                    for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
                        codeObjects.addAll(factory.getAll(referencedProject, codeType, true));
                    }
                }
            }

            for (IRepositoryViewObject obj : codeObjects) {
                Property property = obj.getProperty();
                // Each code item is expected to be a RoutineItem, since the cast would throw
                // ClassCastException otherwise. Built-in items stay loaded.
                RoutineItem item = ((RoutineItem) property.getItem());
                if (!item.isBuiltIn()) {
                    ProxyRepositoryFactory.getInstance().unloadResources(property);
                }
            }
        } catch (PersistenceException e) {
            // A PersistenceException stops collection or unloading and is reported, not rethrown,
            // so onNotify goes on to the module checks.
            ExceptionHandler.process(e);
        }
    }
}
