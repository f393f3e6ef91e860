/*
 * After a Git pull, looks for a modified codes pom.xml in any project. If one is found, it unloads
 * the codes resources, fetches codes libraries that are not yet deployed, and clears the codes
 * build cache. needHandle gates the work and is checked again at the start of onNotify.
 * getFilterPaths builds, for each project, the pom paths that each changed file's new path is
 * compared against.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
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
import org.talend.designer.maven.tools.AggregatorPomsHelper;
import org.talend.designer.maven.tools.BuildCacheManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.IGitChangedFile;
import org.talend.repository.remoteprovider.RemoteHandler;

public class CodesPomUpdatePulledEventListener extends AbstractGitPulledEventListener {

    @Override
    public boolean needHandle() {
        // Before the full logon finishes there is no loaded repository to act on, so no pull is
        // handled.
        if (!ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            return false;
        }
        GitHandler gitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        // A Git handler in NORMAL_MODE means no handling is needed, so only the other remote modes
        // get through.
        if (gitHandler.getMode() == RemoteHandler.NORMAL_MODE) {
            return false;
        }
        return true;
    }

    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> diffEntries) throws Exception {
        // onNotify checks the gate again, so it does nothing even if it is called directly.
        if (!needHandle()) {
            return;
        }
        boolean isCodesChanged = false;
        // The labelled loop lets the first matching pom stop both the project loop and the entry
        // loop, so the rest of the diff is not scanned.
        outer: for (Project project : getAllProjects()) {
            List<String> filterPaths = getFilterPaths(project.getTechnicalLabel());
            for (IGitChangedFile entryDelegate : diffEntries) {
                switch (entryDelegate.getChangeType()) {
                // Only MODIFY entries are compared, so an added or deleted pom never starts the
                // refresh.
                case MODIFY:
                    String diffPath = entryDelegate.getNewFilePath();
                    if (diffPath != null && filterPaths.contains(diffPath)) {
                        isCodesChanged = true;
                        break outer;
                    }
                // A MODIFY entry with no match falls through to here and only leaves the switch.
                default:
                    break;
                }
            }
        }

        // Resources are unloaded before modules are checked and the cache is cleared, so later
        // builds read the pulled codes again.
        if (isCodesChanged) {
            unloadCodesResources();
            checkCodesModules();
            BuildCacheManager.getInstance().clearAllCodesCache();
        }
    }

    @Override
    public List<String> getFilterPaths(String projectTechName) {
        AggregatorPomsHelper helper = new AggregatorPomsHelper(projectTechName);
        List<String> filterPath = new ArrayList<>();
        // Each code type gives one path, for example project "P" gives "P/" plus the
        // project-relative portable path of pom.xml in that type's code folder.
        for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
            StringBuilder builder = new StringBuilder();
            builder.append(projectTechName);
            builder.append("/");
            builder.append(helper.getCodeFolder(codeType).getFile("pom.xml")
                    .getProjectRelativePath().toPortableString());
            filterPath.add(builder.toString());
        }
        return filterPath;
    }

    private void checkCodesModules() {
        // A Set keeps a module that several code types share from being retrieved twice.
        Set<ModuleNeeded> codesModules = new HashSet<ModuleNeeded>();
        // If the libraries service is not registered, the set stays empty and nothing is
        // retrieved.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ILibrariesService.class)) {
            ILibrariesService libService = (ILibrariesService) GlobalServiceRegister.getDefault()
                    .getService(ILibrariesService.class);
            for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
                codesModules.addAll(libService.getCodesModuleNeededs(codeType));
            }
        }
        for (ModuleNeeded module : codesModules) {
            // Only modules not marked DEPLOYED are retrieved, and none are retrieved when the
            // library manager service is not registered.
            if (module.getDeployStatus() != ModuleNeeded.ELibraryInstallStatus.DEPLOYED) {
                if (GlobalServiceRegister.getDefault().isServiceRegistered(ILibraryManagerService.class)) {
                    ILibraryManagerService libManagerService = (ILibraryManagerService) GlobalServiceRegister.getDefault()
                            .getService(ILibraryManagerService.class);
                    libManagerService.retrieve(module, null, true, new IProgressMonitor[0]);
                }
            }
        }
    }

    private void unloadCodesResources() {
        try {
            // unload all current project and reference projects for codes job building.
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            List<IRepositoryViewObject> codeObjects = new ArrayList<>();
            // collect all codes
            for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
                codeObjects.addAll(factory.getAll(codeType, true));
            }
            // collect all referenced projects code.
            Project mainProject = ProjectManager.getInstance().getCurrentProject();
            // Referenced projects are scanned only when the current project lists at least one
            // reference.
            if (mainProject.getProjectReferenceList().size() > 0) {
                for (Project referencedProject : ProjectManager.getInstance().getAllReferencedProjects()) {
                    for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodes()) {
                        codeObjects.addAll(factory.getAll(referencedProject, codeType, true));
                    }
                }
            }

            for (IRepositoryViewObject obj : codeObjects) {
                Property property = obj.getProperty();
                // Each code item is treated as a RoutineItem, and built-in ones are left loaded.
                RoutineItem item = (RoutineItem) property.getItem();
                // ignore builtIn routines
                if (!item.isBuiltIn()) {
                    factory.unloadResources(property);
                }
            }
        } catch (PersistenceException e) {
            // A persistence failure stops the unloading of the remaining objects, and onNotify
            // still goes on to check modules and clear the cache.
            ExceptionHandler.process(e);
        }
    }
}
