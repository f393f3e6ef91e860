/*
 * Static helpers for the git merge UI. They cache the plugin bundle, the shared JFace image
 * registry and services looked up from the global register. They find or build folder nodes in the
 * conflict tree, and delete conflict files from disk and from the git index. They also prepare
 * three-way compare inputs and read context-link files from the self and other commits. Refresh
 * and other workspace work goes through runInWorkspaceRunnable, so it shares that method's rule
 * selection and exception passing.
 */
package org.talend.repository.gitmerge.ui.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.log4j.Priority;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.service.ITaCoKitService;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.hadoop.IHadoopClusterService;
import org.talend.core.hadoop.repository.HadoopRepositoryUtil;
import org.talend.core.model.context.link.ContextLinkService;
import org.talend.core.model.context.link.ItemContextLink;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.actions.OpenMergeEditorAction;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictFolderNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictItemNode;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.ui.schedulingrule.GitMergeSchedulingRule;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.schedulingrule.IGitSchedulingRule;
import org.talend.repository.model.IProxyRepositoryFactory;

public class GitMergeUtils {
    /**
     * Filled on the first getBundle call. If the platform returns null, the field stays null and
     * the lookup runs again on every call.
     */
    private static Bundle bundle = null;

    /**
     * Holds the global JFace registry, so every key used here shares one namespace with the rest
     * of the workbench. The pluginId overloads build keys as "pluginId/path".
     */
    private static ImageRegistry imageRegistry;

    /**
     * Stays null while the service is not registered, so each call to getGitMergeUIService checks
     * the register again until it succeeds.
     */
    private static IGitMergeUIService gitMergeUIService;

    private static IHadoopClusterService hadoopClusterService = null;

    /**
     * Filled lazily by getTestContainerProviderService. Because it is public, a caller can also
     * preset it, and the lookup is then skipped.
     */
    public static ITestContainerProviderService testContainerService = null;

    public static Bundle getBundle() {
        if (bundle == null) {
            bundle = Platform.getBundle("org.talend.repository.gitmerge.ui"); //$NON-NLS-1$
        }
        return bundle;
    }

    public static ImageRegistry getImageRegistry() {
        if (imageRegistry == null) {
            imageRegistry = JFaceResources.getImageRegistry();
        }
        return imageRegistry;
    }

    /**
     * Uses this UI bundle's id as the plugin id, so the path is resolved inside this bundle.
     */
    public static ImageDescriptor getImageDiscriptor(String path) {
        return getImageDiscriptor("org.talend.repository.gitmerge.ui", path); //$NON-NLS-1$
    }

    public static ImageDescriptor getImageDiscriptor(String pluginId, String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
    }

    /**
     * Looks up the raw key with no plugin prefix. It does not find images stored by the pluginId
     * overloads: for example, those store "a.b/icons/x.png" for plugin "a.b" and path
     * "icons/x.png".
     */
    @Deprecated
    public static Image getImageFromRegistry(String key) {
        return getImageRegistry().get(key);
    }

    /**
     * Builds the same "pluginId/key" form that the registering overloads use, so lookups and
     * registrations agree.
     */
    public static Image getImageFromRegistry(String pluginId, String key) {
        return getImageRegistry().get(pluginId + "/" + key); //$NON-NLS-1$
    }

    /**
     * Unlike the other deprecated overload, this one prefixes the key with this bundle's id before
     * forwarding.
     */
    @Deprecated
    public static Image getImageFromRegistry(String key, boolean existInPlugin) {
        return getImageFromRegistry("org.talend.repository.gitmerge.ui", key, existInPlugin); //$NON-NLS-1$
    }

    /**
     * Tries the registry first. Only on a miss with existInPlugin true does it build a descriptor
     * from the plugin path and register it. With existInPlugin false, a miss returns null.
     */
    public static Image getImageFromRegistry(String pluginId, String path, boolean existInPlugin) {
        Image image = getImageFromRegistry(pluginId, path);
        if (image == null && existInPlugin) {
            image = getImageFromRegistry(pluginId, path, getImageDiscriptor(pluginId, path));
        }
        return image;
    }

    @Deprecated
    public static Image getImageFromRegistry(String key, ImageDescriptor imageDescriptor) {
        return getImageFromRegistry("org.talend.repository.gitmerge.ui", key, imageDescriptor); //$NON-NLS-1$
    }

    /**
     * Registers only after a miss, because the JFace registry refuses a second put under a key
     * that is already in use. The registry then creates the image from the descriptor on the
     * following get.
     */
    public static Image getImageFromRegistry(String pluginId, String path, ImageDescriptor imageDescriptor) {
        String pkey = pluginId + "/" + path; //$NON-NLS-1$
        Image image = getImageRegistry().get(pkey);
        if (image == null) {
            registImage(pkey, imageDescriptor);
            image = getImageRegistry().get(pkey);
        }
        return image;
    }

    /**
     * The caller must make sure the key is not already registered. getImageFromRegistry keeps this
     * rule by checking first.
     */
    public static void registImage(String key, ImageDescriptor imageDescriptor) {
        getImageRegistry().put(key, imageDescriptor);
    }

    /**
     * Returns null when the window is null, the workbench is not running, there is no active page,
     * or the page has no perspective.
     */
    public static String getCurrentSelectedPerspectiveId(IWorkbenchWindow wbWindow) {
        String perspId = null;
        if (wbWindow != null && PlatformUI.isWorkbenchRunning()) {
            IWorkbenchPage workbenchPage = wbWindow.getActivePage();
            if (workbenchPage == null) {
                return perspId;
            }
            IPerspectiveDescriptor perspDesc = workbenchPage.getPerspective();

            if (perspDesc != null) {
                perspId = perspDesc.getId();
            }
            return perspId;
        }
        return perspId;
    }

    /**
     * Takes the handler for whatever project ProjectManager reports as current at call time.
     */
    public static GitHandler getDefaultGitHandler() {
        return GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
    }

    public static IGitMergeUIService getGitMergeUIService() {
        if (gitMergeUIService == null && GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault().getService(IGitMergeUIService.class);
        }
        return gitMergeUIService;
    }

    /**
     * Samples at most the first 512 bytes and lets TextStatistics judge them. Any error, including
     * a missing file, is logged at WARN and gives false.
     */
    public static boolean isTextFile(File file) {
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        int bytesToTest = 512;
        try {
            inputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(inputStream);
            bufferedInputStream.mark(bytesToTest);

            TextStatistics stats = new TextStatistics();
            byte[] buffer = new byte[1024];
            int m = bufferedInputStream.read(buffer, 0, Math.min(bytesToTest, buffer.length));
            // Each pass requests min(bytes still wanted, 1024). Because 512 is below the buffer
            // size, the buffer never limits a read. For a 300-byte file, the first read asks for
            // 512 and gets 300. The second read asks for 212 and gets -1, which ends the loop.
            for (int n = 0; m != -1 && n < bytesToTest; n += m, // jump forward by the amount of read data each time
                    m = bufferedInputStream.read(buffer, 0, Math.min(bytesToTest - n, buffer.length))) {

                stats.addData(buffer, 0, m);
            }
            if (stats.isMostlyAscii() || stats.looksLikeUTF8()) {
                return true;
            }
        } catch (Throwable e) {
            ExceptionHandler.process(e, Priority.WARN);
            return false;
        } finally {
            // Closing the buffered wrapper also closes the file stream. The later close of the
            // file stream is then a no-op.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Throwable e) {
                    ExceptionHandler.process(e, Priority.WARN);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    ExceptionHandler.process(e, Priority.WARN);
                }
            }
        }
        // Reached when the sample is neither mostly ASCII nor shaped like UTF-8.
        return false;
    }

    /**
     * Closes every editor whose input is a Talend compare input, passing false so that unsaved
     * changes are dropped without a prompt.
     */
    public static void closeAllCompareEditors(IWorkbenchPage page) {
        IEditorReference[] editorRefs = page.getEditorReferences();
        if (editorRefs != null && editorRefs.length != 0) {
            for (IEditorReference editorRef : editorRefs) {
                // Passing false means editors that were not yet created are not restored just to
                // be inspected.
                IEditorPart part = editorRef.getEditor(false);
                // editors that were never restored have no part yet
                if (part != null && part.getEditorInput() instanceof ITalendCompareEditorInput) {
                    page.closeEditor(part, false);
                }
            }
        }
    }

    /**
     * Resolves the Eclipse project through the current project's git handler, then delegates the
     * refresh.
     */
    public static void refreshCurrentProject(final IProgressMonitor progressMonitor) throws Exception {
        Project project = ProjectManager.getInstance().getCurrentProject();
        IProject eProject = GitHandlerFactory.getHandler(project).getEclipseProject(project);
        refreshProject(progressMonitor, eProject);
    }

    /**
     * Does nothing for a null project. Otherwise it refreshes the whole tree at infinite depth
     * under the default git scheduling rule.
     */
    public static void refreshProject(final IProgressMonitor progressMonitor, final IProject eProject) throws Exception {
        if (eProject != null) {
            Callable<Void> refreshProjectCallable = new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    eProject.refreshLocal(IResource.DEPTH_INFINITE, progressMonitor);
                    return null;
                }
            };
            // Skips the refresh and the rule acquisition when the workspace already matches the
            // file system.
            if (!eProject.isSynchronized(IResource.DEPTH_INFINITE)) {
                runInWorkspaceRunnable(refreshProjectCallable, GitSchedulingRuleManager.getInstance()
                        .getDefaultGitSchedulingRule(), progressMonitor);
            }
        }
    }

    public static IHadoopClusterService getHadoopClusterService() {
        return HadoopRepositoryUtil.getHadoopClusterService();
    }

    public static ITestContainerProviderService getTestContainerProviderService() {
        if (testContainerService == null
                && GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
            testContainerService = ((ITestContainerProviderService) GlobalServiceRegister.getDefault().getService(
                    ITestContainerProviderService.class));
        }

        return testContainerService;
    }

    /**
     * Always resolves the newest version of the item id, so items of older versions are never
     * returned.
     */
    public static Item getItemById(IProxyRepositoryFactory proxyRepositoryFactory, Project project, String itemId)
            throws Exception {
        IRepositoryViewObject repoViewObj = proxyRepositoryFactory.getLastVersion(project, itemId);
        return repoViewObj.getProperty().getItem();
    }

    /**
     * Filters out the test container type. That type constant can be null, for example when test
     * containers are not available, which is why it is checked before use.
     */
    public static List<ERepositoryObjectType> getAllTypesOfProcessWithoutTestContainer() {
        List<ERepositoryObjectType> allTypesOfProcessWithoutTestContainer = ERepositoryObjectType.getAllTypesOfProcess();
        if (ERepositoryObjectType.TEST_CONTAINER != null
                && allTypesOfProcessWithoutTestContainer.contains(ERepositoryObjectType.TEST_CONTAINER)) {
            allTypesOfProcessWithoutTestContainer.remove(ERepositoryObjectType.TEST_CONTAINER);
        }
        return allTypesOfProcessWithoutTestContainer;
    }

    /**
     * Walks the path one segment at a time, matching only folder children by display label and
     * recursing into the first match. An empty path returns the given folder. On a miss it either
     * builds every remaining segment under the current folder or returns null. Example: with a/b
     * already present, "a/b/c" finds a, then b, misses c, and creates c under b.
     */
    public static ConflictFolderNode getForderForPath(IProgressMonitor progressMonitor, ConflictFolderNode folder,
            IPath path, boolean createIfNotExist) throws Exception {
        int segementCount = path.segmentCount();
        if (segementCount == 0) {
            return folder;
        }
        String folderName = path.segment(0);
        List<AbstractConflictUIItem> children = folder.getChildren();
        if (children != null && !children.isEmpty()) {
            Iterator<AbstractConflictUIItem> iter = children.iterator();
            while (iter.hasNext()) {
                // Checks for cancellation before each child, so a large folder can be abandoned
                // partway. The user-cancel message is thrown as a plain Exception.
                if (progressMonitor != null && progressMonitor.isCanceled()) {
                    throw new Exception(Messages.getString("mergeManager.exception.userCanceled")); //$NON-NLS-1$
                }
                AbstractConflictUIItem uiItem = iter.next();
                // Labels are compared with equals, so the match is exact and case-sensitive.
                if (!(uiItem instanceof ConflictFolderNode) || !folderName.equals(uiItem.getDisplayLabel())) {
                    continue;
                }
                if (segementCount == 1) {
                    return (ConflictFolderNode) uiItem;
                } else {
                    return getForderForPath(progressMonitor, (ConflictFolderNode) uiItem, path.removeFirstSegments(1),
                            createIfNotExist);
                }
            }
        }
        if (createIfNotExist) {
            return buildParentGeneralUIItems(progressMonitor, path, folder);
        }
        return null;
    }

    /**
     * Creates one new folder per segment without checking the existing children, so calling it
     * directly can add duplicate siblings. getForderForPath calls it only after a miss. It returns
     * the deepest new node: "x/y" creates x under parent and y under x, and returns y.
     */
    public static ConflictFolderNode buildParentGeneralUIItems(IProgressMonitor progressMonitor, IPath path,
            ConflictFolderNode parent) throws Exception {
        if (progressMonitor != null && progressMonitor.isCanceled()) {
            throw new Exception(Messages.getString("mergeManager.exception.userCanceled")); //$NON-NLS-1$
        }
        int segCount = path.segmentCount();
        if (segCount == 0) {
            return parent;
        }
        ConflictFolderNode folderNode = new ConflictFolderNode();
        folderNode.setParent(parent);
        // The parent's children list must be non-null here, because the new node is added to it
        // directly.
        parent.getChildren().add(folderNode);
        folderNode.setIcon(getFolderImage());
        folderNode.setDisplayLabel(path.segment(0));
        if (segCount == 1) {
            return folderNode;
        }
        return buildParentGeneralUIItems(progressMonitor, path.removeFirstSegments(1), folderNode);
    }

    public static Image getFolderImage() {
        return CoreImageProvider.getImage(ERepositoryObjectType.FOLDER);
    }

    /**
     * The workflow constant can be null when MDM types are not present, and then nothing counts as
     * a workflow. The comparison is by identity.
     */
    public static boolean isWorkflow(ERepositoryObjectType repObjType) {
        if (repObjType == null || MergeUIConstants.MDMRepoObjTypes.REPO_TYPE_WORKFLOW == null) {
            return false;
        }
        return repObjType == MergeUIConstants.MDMRepoObjTypes.REPO_TYPE_WORKFLOW;
    }

    /**
     * Updates the git index for the paths first, then deletes each file that still exists on disk.
     * Files that are already missing count as deleted. Every file is attempted before a single
     * exception reports that some could not be removed.
     */
    public static void deleteAndAddIndex(GitHandler gitHandler, List<String> paths, List<File> files) throws Exception {
        gitHandler.deleteAndAddIndex(paths, true);
        if (files != null && !files.isEmpty()) {
            boolean isAllDeleted = true;
            Iterator<File> fileIter = files.iterator();
            while (fileIter.hasNext()) {
                File file = fileIter.next();
                if (file.exists() && !file.delete()) {
                    isAllDeleted = false;
                }
            }
            if (!isAllDeleted) {
                throw new Exception("Some files can't be deleted");
            }
        }
    }

    /**
     * Collects both the conflict files and the related files of the item. Each disk path is formed
     * by concatenating the self-version root string with the file's conflict path. The conflict
     * path itself goes to the git index.
     */
    public static void deleteConflictItem(ProjectConflictManager projConflictManager, AbstractConflictItem conflictItem)
            throws Exception {
        List<ConflictFile> allRelatedFiles = new ArrayList<>();
        List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
        if (conflictFiles != null && !conflictFiles.isEmpty()) {
            allRelatedFiles.addAll(conflictFiles);
        }
        conflictFiles = conflictItem.getRelatedFiles();
        if (conflictFiles != null && !conflictFiles.isEmpty()) {
            allRelatedFiles.addAll(conflictFiles);
        }
        GitHandler gitHandler = projConflictManager.getGitHandler();
        List<String> filePathsToDelete = new LinkedList<>();
        List<File> filesToDelete = new LinkedList<>();
        Iterator<ConflictFile> iter = allRelatedFiles.iterator();
        String worktreeRootPath = projConflictManager.getSelfVersionFilePathRootStr(new NullProgressMonitor());
        while (iter.hasNext()) {
            ConflictFile conflictFile = iter.next();
            String filePath = worktreeRootPath + conflictFile.getConflictPath();
            File theirFile = new File(filePath);
            filePathsToDelete.add(conflictFile.getConflictPath());
            filesToDelete.add(theirFile);
        }
        if (!filePathsToDelete.isEmpty()) {
            // In this mode only the disk files are removed and the git index is left untouched. An
            // IOException from deleteIfExists stops the loop and propagates, leaving the later
            // files in place.
            if (projConflictManager.skipInternalCommit()) {
                for (File file : filesToDelete) {
                    java.nio.file.Files.deleteIfExists(file.toPath());
                }
                return;
            }
            deleteAndAddIndex(gitHandler, filePathsToDelete, filesToDelete);
        }
    }

    /**
     * Reloads through the item's property, so the item must have one.
     */
    public static void reloadItem(IProxyRepositoryFactory proxyRepositoryFactory, Item item) throws Exception {
        proxyRepositoryFactory.reload(item.getProperty());
    }

    /**
     * Returns the array in the order ancestor, left, right. Ancestor stays null when the
     * parent-version file is absent or missing on disk. Left is resolved against the given
     * project's location. Ancestor and right are resolved against the current main project, so
     * those files are expected under that project's location. The self and other files must be
     * non-null.
     */
    public static ITypedElement[] getThreeWayCompareTypedElement(IProject project, ConflictFile conflictFile) throws Exception {
        ITypedElement ancestor = null;
        File ancestorFile = conflictFile.getSelfParentVersionFile();
        ITypedElement left = null;
        File leftFile = conflictFile.getSelfVersionFile();
        ITypedElement right = null;
        File rightFile = conflictFile.getOthersVersionFile();
        ProjectManager instance = ProjectManager.getInstance();

        IProject mainProject = instance.getResourceProject(instance.getCurrentProject().getEmfProject());
        IPath otherVersionBasePath = mainProject.getLocation();
        IPath ourVersionBasePath = project.getLocation();
        if (ancestorFile != null && ancestorFile.exists()) {
            IPath ancestorPath = new Path(ancestorFile.getAbsolutePath());
            ancestorPath = ancestorPath.makeRelativeTo(otherVersionBasePath);
            IFile ancestorIFile = mainProject.getFile(ancestorPath);
            ancestor = SaveableCompareEditorInput.createFileElement(ancestorIFile);
        }
        IPath leftPath = Path.fromOSString(leftFile.getAbsolutePath());
        leftPath = leftPath.makeRelativeTo(ourVersionBasePath);
        IFile leftIFile = project.getFile(leftPath);
        left = SaveableCompareEditorInput.createFileElement(leftIFile);
        IPath rightPath = Path.fromOSString(rightFile.getAbsolutePath());
        rightPath = rightPath.makeRelativeTo(otherVersionBasePath);
        IFile rightIFile = mainProject.getFile(rightPath);
        right = SaveableCompareEditorInput.createFileElement(rightIFile);

        ITypedElement[] typeElements = new ITypedElement[3];
        typeElements[0] = ancestor;
        typeElements[1] = left;
        typeElements[2] = right;
        return typeElements;
    }

    /**
     * Uses the default git scheduling rule when the caller gives none.
     */
    public static <V> V runInWorkspaceRunnable(final Callable<V> callable, final IProgressMonitor monitor) throws Exception {
        return runInWorkspaceRunnable(callable, GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(), monitor);
    }

    /**
     * Runs the callable as one workspace operation and returns its value. IWorkspaceRunnable.run
     * may throw only CoreException, so any exception from the callable is captured and rethrown
     * after the run finishes. The result is meaningful only when no exception is thrown.
     */
    public static <V> V runInWorkspaceRunnable(final Callable<V> callable, ISchedulingRule schedulingRule,
            final IProgressMonitor monitor) throws Exception {
        final ObjectBox<Exception> excpt = new ObjectBox<>();
        excpt.value = null;
        ISchedulingRule rule = null;
        // An IGitSchedulingRule is kept as it is, and a Resource is wrapped in
        // GitMergeSchedulingRule. Any other non-null rule is passed on unchanged. Every non-null
        // result then goes through the manager's getDefaultGitSchedulingRule(rule). A null rule
        // stays null, and the workspace then acquires no rule.
        if (schedulingRule instanceof IGitSchedulingRule) {
            rule = schedulingRule;
        } else if (schedulingRule instanceof Resource) {
            rule = new GitMergeSchedulingRule((Resource) schedulingRule);
        } else if (schedulingRule != null) {
            rule = schedulingRule;
        }
        if (rule != null) {
            rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(rule);
        }
        final ISchedulingRule finalRule = rule;
        final ObjectBox<V> result = new ObjectBox<>();
        IWorkspaceRunnable action = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor pm) throws CoreException {
                if (finalRule != null) {
                    // Registers the thread that is actually running under the rule, which is known
                    // only inside run.
                    GitSchedulingRuleManager.getInstance().updateShedulingRuleThread(finalRule, Thread.currentThread());
                }
                try {
                    result.value = callable.call();
                } catch (Exception e) {
                    excpt.value = e;
                }
            }
        };
        // The workspace run needs a monitor, so a null argument is replaced by a
        // NullProgressMonitor.
        IProgressMonitor newMonitor = monitor;
        if (newMonitor == null) {
            newMonitor = new NullProgressMonitor();
        }
        try {
            // AVOID_UPDATE batches resource change notifications until the operation ends, instead
            // of sending them during the callable.
            ResourcesPlugin.getWorkspace().run(action, rule, IWorkspace.AVOID_UPDATE, newMonitor);
        } catch (Exception e) {
            // An exception from the callable takes precedence over one raised by the workspace run
            // itself.
            if (excpt.value == null) {
                excpt.value = e;
            }
        }
        if (excpt.value != null) {
            throw excpt.value;
        }
        return result.value;
    }

    public static IProject getEclipseProject(Project project) {
        return getEclipseProject(project.getTechnicalLabel());
    }

    /**
     * The workspace root returns a project handle even when no such project exists, so callers may
     * need to check exists().
     */
    public static IProject getEclipseProject(String projectName) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        return workspace.getRoot().getProject(projectName);
    }

    /**
     * Tries, in order, the active workbench window's shell and the display's active shell. Next
     * comes the first open shell whose title contains "TALEND" in any case, then the first open
     * shell. It returns null only when there are no shells at all.
     */
    public static Shell getShell() {
        Shell shell = null;
        if (PlatformUI.isWorkbenchRunning()) {
            final IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
                if (workbenchWindow != null) {
                    shell = workbenchWindow.getShell();
                    if (shell != null) {
                        return shell;
                    }
                }
            }
        }
        shell = Display.getDefault().getActiveShell();
        if (shell != null) {
            return shell;
        }
        Shell[] shells = Display.getDefault().getShells();
        if (shells != null && shells.length > 0) {
            for (Shell iShell : shells) {
                String label = iShell.getText();
                if (label != null && label.toUpperCase().contains("TALEND")) { //$NON-NLS-1$
                    return iShell;
                }
            }
            return shells[0];
        }
        return shell;
    }

    /**
     * The callable returns the refresh exception instead of throwing it, and this method rethrows
     * it, so the caller sees the same failure. The resource must be a Resource instance for the
     * cast to work. The cast routes it to the wrapping branch that creates a
     * GitMergeSchedulingRule.
     */
    public static void refreshLocal(final IResource resource, final int depth, final IProgressMonitor monitor) throws Exception {
        Callable<Exception> refreshLocalCallable = new Callable<Exception>() {

            @Override
            public Exception call() throws Exception {
                Exception excpt = null;
                try {
                    resource.refreshLocal(depth, monitor);
                } catch (Exception e) {
                    excpt = e;
                }
                return excpt;
            }
        };
        Exception excpt = runInWorkspaceRunnable(refreshLocalCallable, (Resource) resource, monitor);
        if (excpt != null) {
            throw excpt;
        }
    }

    /**
     * Canonicalizes the work tree path, converts it to the portable forward-slash form and appends
     * the separator. For example, a work tree at C:\ws\repo becomes "C:/ws/repo" followed by the
     * separator.
     */
    public static String getGitRootDirectoryStr(Repository repository) throws Exception {
        String gitRootDirectoryStr = new org.eclipse.core.runtime.Path(repository.getWorkTree().getCanonicalPath())
                .toPortableString();
        gitRootDirectoryStr = gitRootDirectoryStr + MergeUIConstants.getDirrectorySeperator();
        return gitRootDirectoryStr;
    }

    /**
     * The try-with-resources closes the file, because getCRCCode leaves its input stream open.
     */
    public static String getFileCRCCode(File file) throws Exception {
        try (FileInputStream fileinputstream = new FileInputStream(file)) {
            return getCRCCode(fileinputstream);
        }
    }

    /**
     * Reads the stream byte by byte to its end, updating the checksum as it goes. The result is
     * lowercase hex with no leading zeros: a CRC of 0x0000abcd gives "abcd", so results are not
     * fixed-width. The caller owns and closes the stream.
     */
    public static String getCRCCode(InputStream is) throws Exception {
        CRC32 crc32 = new CRC32();
        CheckedInputStream checkedinputstream = new CheckedInputStream(is, crc32);
        while (checkedinputstream.read() != -1)
            ;
        return Long.toHexString(crc32.getValue());
    }

    /**
     * Returns the node and all of its descendants depth-first, with each parent before its
     * children. A null root gives an empty collection.
     */
    public static Collection<AbstractConflictUIItem> readAllConflictUIItems(AbstractConflictUIItem uiItem) {
        Collection<AbstractConflictUIItem> uiItems = new LinkedList<>();
        Set<AbstractConflictUIItem> recordedSet = new HashSet<>();
        readAllConflictUIItems(uiItems, uiItem, recordedSet);
        return uiItems;
    }

    private static void readAllConflictUIItems(Collection<AbstractConflictUIItem> uiItems, AbstractConflictUIItem parent,
            Set<AbstractConflictUIItem> recordedSet) {
        if (parent == null) {
            return;
        }
        // A node seen before is skipped, as judged by equals and hashCode. A node shared by
        // several parents, or one reached through a cycle, is therefore listed once and the
        // recursion ends.
        if (recordedSet.contains(parent)) {
            return;
        }
        uiItems.add(parent);
        recordedSet.add(parent);
        for (AbstractConflictUIItem child : parent.getChildren()) {
            readAllConflictUIItems(uiItems, child, recordedSet);
        }
    }

    /**
     * Opens the editor only for ConflictItemNode items that can be compared. A failure is shown in
     * an error dialog on getShell() and gives false, so this must run on the UI thread.
     */
    public static boolean openInCompareEditor(AbstractConflictUIItem uiItem) {
        if (!(uiItem instanceof ConflictItemNode)) {
            return false;
        }
        if (!uiItem.canCompare()) {
            return false;
        }
        try {
            OpenMergeEditorAction.getInstance().openEditor((ConflictItemNode) uiItem);
            return true;
        } catch (Exception e) {
            ExceptionMessageDialog dialog = new ExceptionMessageDialog(getShell(),
                    Messages.getString("gitConflictTreeComposite.openEditor.exception.title"), null, //$NON-NLS-1$
                    Messages.getString("gitConflictTreeComposite.openEditor.exception.message"), //$NON-NLS-1$
                    MessageDialog.ERROR,
                    new String[] { Messages.getString("gitConflictTreeComposite.openEditor.exception.button.ok") }, 0, e); //$NON-NLS-1$
            dialog.open();
            return false;
        }
    }

    /**
     * Takes the canonical path of each self-version file. A file whose path cannot be resolved is
     * logged and left out, so the list can be shorter than the input.
     */
    public static List<IPath> getFullPaths(Collection<ConflictFile> allConflictFiles) {
        final List<IPath> paths = new ArrayList<>();
        allConflictFiles.stream().forEach(cf -> {
            try {
                paths.add(new org.eclipse.core.runtime.Path(cf.getSelfVersionFile().getCanonicalPath()));
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        });
        return paths;
    }

    /**
     * For each leaf of each commit item, adds both its conflict files and its related files.
     * Duplicates are kept. Both lists must be non-null, because they are passed straight to
     * addAll.
     */
    public static Collection<ConflictFile> getAllConflictFiles(Collection<AbstractCommitUIItem> uiItems) {
        List<ConflictFile> cfList = new LinkedList<>();
        uiItems.stream().forEach(uiItem -> {
            Collection<AbstractCommitUIItem> leafNodes = MergeUtils.getAllCommitUIItemLeafNode(uiItem);
            leafNodes.stream().forEach(leafNode -> {
                AbstractConflictUIItem conflictUIItem = leafNode.getConflictUIItem();
                if (conflictUIItem == null) {
                    // Returning inside the lambda skips only this leaf, not the remaining ones.
                    return;
                }
                AbstractConflictItem conflictItem = conflictUIItem.getConflictItem();
                if (conflictItem == null) {
                    return;
                }
                cfList.addAll(conflictItem.getConflictFiles());
                cfList.addAll(conflictItem.getRelatedFiles());
            });
        });
        return cfList;
    }

    /**
     * Loads the context link stored for the self-version item in the self-version commit. The file
     * path is "<technical label>/.settings/links/" plus the link file name derived from the item
     * id. A missing item, property, commit or file gives null, and any exception is logged and
     * also gives null.
     */
    public static ItemContextLink readSelfVersionContextLink(AbstractConflictItem conflictItem) {
        try {
            Object selfVersion = null;
            // A Talend conflict item supplies the self version loaded through import; other items
            // use their plain self version.
            if (conflictItem instanceof TalendConflictItem) {
                selfVersion = ((TalendConflictItem) conflictItem).getSelfVersionItemFromImport();
            } else {
                selfVersion = conflictItem.getSelfVersionItem();
            }
            if (!(selfVersion instanceof Item) || ((Item) selfVersion).getProperty() == null) {
                return null;
            }
            String linksFolder = conflictItem.getProjectConflictManager().getConflictProject().getTechnicalLabel()
                    + "/.settings/links/"; //$NON-NLS-1$
            ITalendRevCommit talendRevCommit = conflictItem.getProjectConflictManager().getSelfVersionCommit();
            if (talendRevCommit == null) {
                return null;
            }
            String linkFilePath = linksFolder + ContextLinkService.getLinkFileName(((Item) selfVersion).getProperty().getId());
            List<String> fileList = new ArrayList<>();
            fileList.add(linkFilePath);
            Map<String, ITalendObjectId> filesMap = talendRevCommit.getObjectMap(null, fileList);
            if (filesMap == null || !filesMap.containsKey(linkFilePath)) {
                return null;
            }
            ITalendObjectId talendObject = filesMap.get(linkFilePath);
            if (talendObject == null) {
                return null;
            }
            return ContextLinkService.getInstance().doLoadContextLinkFromFile(talendObject.getContentStream(null));
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
        return null;
    }

    /**
     * Same lookup as readSelfVersionContextLink, except that the item comes from the other version
     * and the file is read from the other-version commit.
     */
    public static ItemContextLink readOtherVersionContextLink(AbstractConflictItem conflictItem) {
        try {
            Object otherVersion = conflictItem.getOthersVersionItem();
            if (!(otherVersion instanceof Item) || ((Item) otherVersion).getProperty() == null) {
                return null;
            }
            String linksFolder = conflictItem.getProjectConflictManager().getConflictProject().getTechnicalLabel()
                    + "/.settings/links/"; //$NON-NLS-1$
            ITalendRevCommit talendRevCommit = conflictItem.getProjectConflictManager().getOthersVersionCommit();
            if (talendRevCommit == null) {
                return null;
            }
            String linkFilePath = linksFolder + ContextLinkService.getLinkFileName(((Item) otherVersion).getProperty().getId());
            List<String> fileList = new ArrayList<>();
            fileList.add(linkFilePath);
            Map<String, ITalendObjectId> filesMap = talendRevCommit.getObjectMap(null, fileList);
            if (filesMap == null || !filesMap.containsKey(linkFilePath)) {
                return null;
            }
            ITalendObjectId talendObject = filesMap.get(linkFilePath);
            if (talendObject == null) {
                return null;
            }
            return ContextLinkService.getInstance().doLoadContextLinkFromFile(talendObject.getContentStream(null));
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
        return null;
    }

    /**
     * True only for a generic type that TaCoKit does not claim. A missing service counts as not
     * TaCoKit. So does a service call that throws, which is logged, so a generic type then counts
     * as tcompv0.
     */
    public static boolean isTcompv0(ERepositoryObjectType repoType) {
        if (repoType == null) {
            return false;
        }
        boolean isTacokit = false;
        try {
            isTacokit = Optional.ofNullable(ITaCoKitService.getInstance()).map(s -> s.isTaCoKitType(repoType))
                    .orElse(false);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        if (repoType.isGenericType() && !isTacokit) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null type, for a missing service, and when the service call throws,
     * which is logged.
     */
    public static boolean isTacokit(ERepositoryObjectType repoType) {
        if (repoType == null) {
            return false;
        }
        boolean isTacokit = false;
        try {
            isTacokit = Optional.ofNullable(ITaCoKitService.getInstance()).map(s -> s.isTaCoKitType(repoType))
                    .orElse(false);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return isTacokit;
    }
}
