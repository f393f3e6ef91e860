/*
 * Reacts to a Git pull by finding which codes jars the pulled changes touch, then refreshing them
 * locally and in Maven. onNotify collects every old and new path, keeps those under a codes-jar
 * type folder of a project from getAllProjects, and reduces each one to a four-segment key:
 * segment 0 is the project, segment 2 is the type name and segment 3 is the label. If any key is
 * found, it unloads all codes-jar resources, resets CodesJarResourceCache and retrieves undeployed
 * codes-jar modules, and only then resolves the keys. Jars that are still found are rebuilt in one
 * batch, and jars that are gone are deleted everywhere.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ILibraryManagerService;
import org.talend.core.model.general.ILibrariesService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.routines.CodesJarInfo;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.utils.CodesJarResourceCache;
import org.talend.designer.maven.tools.CodesJarM2CacheManager;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;

/**
 * Listen when the new version is pulled from remote. It will update/delete the routine codes jar in maven repository.
 */
public class CodesJarUpdatePulledEventListener extends AbstractGitPulledEventListener {

    /**
     * Nothing is handled until the repository factory reports a finished full logon, and onNotify
     * checks this before doing anything else.
     */
    @Override
    public boolean needHandle() {
        return ProxyRepositoryFactory.getInstance().isFullLogonFinished();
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
        
        // Blank paths are dropped, and the set makes a path that appears as both an old and a new
        // path be examined only once.
        Set<Path> allChangedFilePaths = new HashSet<>();

        for (IGitChangedFile entryDelegate : changedFiles) {
            if (StringUtils.isNotBlank(entryDelegate.getNewFilePath())) {
                allChangedFilePaths.add(new Path(entryDelegate.getNewFilePath()));
            }
            if (StringUtils.isNotBlank(entryDelegate.getOldFilePath())) {
                allChangedFilePaths.add(new Path(entryDelegate.getOldFilePath()));
            }

        }
        // A set of IPath keys, so many changed files inside one jar collapse into one key.
        Set<IPath> changedCodesJarPaths = new HashSet<>();
        for (Project project : getAllProjects()) {
            List<Path> parentPaths = getFilterPaths(project.getTechnicalLabel()).stream()
                    .map(s -> new Path(s)).collect(Collectors.toList());
            for (Path filePath : allChangedFilePaths) {
                // .gitkeep files are skipped, so they never mark a jar as changed.
                if (".gitkeep".equals(filePath.lastSegment())) {//$NON-NLS-1$
                    continue;
                }
                // isPrefixOf compares whole segments, so only paths under one of this project's
                // codes-jar type folders match.
                if (parentPaths.stream().anyMatch(p -> p.isPrefixOf(filePath))) {
                    // Deeper files lie inside a jar's folder, and their first four segments name
                    // the jar; for example, p/f/t/J/sub/X.java gives p/f/t/J.
                    if (filePath.segmentCount() > 4) {
                        changedCodesJarPaths.add(filePath.uptoSegment(4));
                    } else if (filePath.segmentCount() == 4) {
                        IPath codesJarPath = filePath.uptoSegment(3);
                        // Example: MyJar_0.1.properties loses its extension to give MyJar_0.1, and
                        // the part before the last underscore, MyJar, is appended; a name without
                        // an underscore is kept whole.
                        String version = StringUtils.substringBeforeLast(filePath.removeFileExtension().segment(3), "_");//$NON-NLS-1$
                        codesJarPath = codesJarPath.append(version);
                        changedCodesJarPaths.add(codesJarPath);
                    }
                }

            }
        }
        if (!changedCodesJarPaths.isEmpty()) {
            // unload all codesjar
            unloadCodesJarResources();
            CodesJarResourceCache.reset();

            // check modules
            checkCodesJarModules();
            
            Set<CodesJarInfo> toUpdate = new HashSet<>();
            // Segment 2, upper-cased, selects the ERepositoryObjectType. A null info means no
            // codes jar with that label is found for the project and type.
            changedCodesJarPaths.forEach(p -> {
                String projectTechName = p.segment(0);
                ERepositoryObjectType type = ERepositoryObjectType.getType(p.segment(2).toUpperCase());
                String label = p.segment(3);
                CodesJarInfo info = CodesJarResourceCache.getCodesJarByLabel(type, projectTechName, label);
                if (info != null) {
                    toUpdate.add(info);
                    // delete from local first, delete from maven will be delay to the update operation(build and
                    // install the new one firstly).
                    IRunProcessService.get().deleteTalendCodesJarProject(info, false);
                } else {
                    // delete both
                    IRunProcessService.get().deleteTalendCodesJarProject(type, projectTechName, label, true);
                    // delete from m2 cache
                    CodesJarM2CacheManager.deleteCodesJarProjectCache(projectTechName, type, label);
                }
            });
            // One batch call covers every jar still found; toUpdate is empty when all the touched
            // jars were deleted.
            CodesJarM2CacheManager.updateCodesJarProject(new NullProgressMonitor(), toUpdate, true, false);
        }
        
    }
    
    /**
     * Builds one prefix per codes-jar type in the form projectTechName/folder, which onNotify uses
     * to select codes-jar paths.
     */
    @Override
    public List<String> getFilterPaths(String projectTechName) {
        return ERepositoryObjectType.getAllTypesOfCodesJar().stream()
                .map(type -> {
                    return projectTechName + "/" + type.getFolder();
                }).collect(Collectors.toList());
    }
    

    /**
     * Nothing is checked without ILibrariesService. Undeployed modules are skipped when no
     * ILibraryManagerService is registered, and the manager is looked up again for each such
     * module.
     */
    private void checkCodesJarModules() {
        ILibrariesService libService = ILibrariesService.get();
        if (libService == null) {
            return;
        }
        for (ModuleNeeded module : libService.getAllCodesJarModuleNeededs()) {
            if (module.getDeployStatus() != ModuleNeeded.ELibraryInstallStatus.DEPLOYED
                    && GlobalServiceRegister.getDefault().isServiceRegistered(ILibraryManagerService.class)) {
                ILibraryManagerService libManagerService =
                        (ILibraryManagerService) GlobalServiceRegister.getDefault().getService(ILibraryManagerService.class);
                libManagerService.retrieve(module, null, true);
            }

        }
    }
    
    /**
     * Collects every codes jar and each jar's inner codes, first for the current project and then,
     * only if it declares references, for each referenced project. It then unloads each collected
     * property.
     */
    private void unloadCodesJarResources() {
        try {
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            List<IRepositoryViewObject> codeJarObjects = new ArrayList<>();
            for (ERepositoryObjectType codesJarType : ERepositoryObjectType.getAllTypesOfCodesJar()) {
                List<IRepositoryViewObject> allCodesJar = factory.getAllCodesJars(codesJarType);
                codeJarObjects.addAll(allCodesJar);
                for(IRepositoryViewObject codeJar: allCodesJar) {
                    codeJarObjects.addAll(factory.getAllInnerCodes(CodesJarInfo.create(codeJar.getProperty())));
                }
            }

            Project mainProject = ProjectManager.getInstance().getCurrentProject();
            if (mainProject.getProjectReferenceList().size() > 0) {
                for (Project referencedProject : ProjectManager.getInstance().getAllReferencedProjects()) {
                    for (ERepositoryObjectType codeType : ERepositoryObjectType.getAllTypesOfCodesJar()) {
                        List<IRepositoryViewObject> allCodesJar = factory.getAllCodesJars(referencedProject, codeType);
                        codeJarObjects.addAll(allCodesJar);
                        for(IRepositoryViewObject codeJar: allCodesJar) {
                            codeJarObjects.addAll(factory.getAllInnerCodes(CodesJarInfo.create(codeJar.getProperty())));
                        }
                    }
                }
            }

            // Unloading starts only after collection finishes, so a PersistenceException while
            // collecting leaves everything loaded. The exception is reported and not rethrown.
            for (IRepositoryViewObject obj : codeJarObjects) {
                factory.unloadResources(obj.getProperty());
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }
}
