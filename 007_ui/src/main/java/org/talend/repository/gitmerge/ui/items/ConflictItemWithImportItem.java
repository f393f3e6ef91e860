/*
 * Resolves a merge conflict for an item held in self, parent and others versions. It does so by
 * writing one side's content over the working file or by deleting files, for the item's conflict
 * files plus any related files. acceptOurs and acceptTheirs each run their inner step in a
 * repository work unit inside a workspace runnable. An exception from the inner step is stored and
 * rethrown once the unit has finished. After resolution the affected folder or files are refreshed
 * in the Eclipse project. The project conflict manager's skipInternalCommit setting decides
 * between plain disk deletes and git handler index operations, and addIndex is skipped entirely
 * when it is set.
 */
package org.talend.repository.gitmerge.ui.items;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.ObjectBox;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

public abstract class ConflictItemWithImportItem extends AbstractConflictItem {

    /**
     * The self version, which may be null. In that case getImportItem falls back to the others
     * version.
     */
    protected ImportItem importItem;

    protected ImportItem importItemParentVersion;

    protected ImportItem importItemOthersVersion;

    private boolean skipCommit = true;

    /**
     * Returns null only when both the self and others versions are null; the parent version is
     * never used here.
     */
    public ImportItem getImportItem() {
        if (importItem != null) {
            return importItem;
        } else {
            return importItemOthersVersion;
        }
    }

    public ImportItem getImportItemSelfVersion() {
        return importItem;
    }

    public void setImportItemSelfVersion(ImportItem importItem) {
        this.importItem = importItem;
    }

    public ImportItem getImportItemParentVersion() {
        return importItemParentVersion;
    }

    public void setImportItemParentVersion(ImportItem importItemParentVersion) {
        this.importItemParentVersion = importItemParentVersion;
    }

    public ImportItem getImportItemOthersVersion() {
        return importItemOthersVersion;
    }

    public void setImportItemOthersVersion(ImportItem importItemOthersVersion) {
        this.importItemOthersVersion = importItemOthersVersion;
    }

    /**
     * Only the first file decides the target: its parent folder, taken relative to the Eclipse
     * project location, and the other files' folders are not checked. Example: with the project at
     * /ws/p and a first file at /ws/p/process/a.item, the folder "process" is refreshed
     * recursively. A first file at /ws/p/talend.project gives a zero-segment path.
     */
    protected void refreshFiles(List<ConflictFile> rFiles, IProgressMonitor monitor) throws Exception {
        if (rFiles == null || rFiles.isEmpty()) {
            return;
        }
        ConflictFile cf = rFiles.get(0);
        IPath localFilePath = new Path(cf.getSelfVersionFile().getAbsolutePath());
        localFilePath = localFilePath.removeLastSegments(1);
        IProject eclipseProject = getProjectConflictManager().getEclipseProject();
        IPath projectPath = eclipseProject.getLocation();
        // If the first file lies outside the project, nothing is refreshed and no error is raised.
        if (!projectPath.isPrefixOf(localFilePath)) {
            return;
        }
        IPath relativePath = localFilePath.makeRelativeTo(projectPath);
        // files directly under the project root are refreshed one by one, otherwise their common folder
        if (relativePath.segmentCount() == 0) {
            Iterator<ConflictFile> cfIter = rFiles.iterator();
            while (cfIter.hasNext()) {
                ConflictFile cFile = cfIter.next();
                IPath localFile = new Path(cFile.getSelfVersionFile().getAbsolutePath());
                IPath rPath = localFile.makeRelativeTo(projectPath);
                eclipseProject.getFile(rPath).refreshLocal(IResource.DEPTH_INFINITE, monitor);
            }
        } else {
            eclipseProject.getFolder(relativePath).refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
    }

    /**
     * RepositoryWorkUnit.run may only throw LoginException or PersistenceException. Any other
     * failure from acceptOursInner is therefore kept in the box and rethrown from the callable
     * after executeRepositoryWorkUnit returns.
     */
    @Override
    public void acceptOurs(final IProgressMonitor monitor) throws Exception {
        final Callable<Boolean> acceptOursCallable = new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                final ObjectBox<Exception> excpt = new ObjectBox<>();
                excpt.value = null;
                RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(getProjectConflictManager().getConflictProject(),
                        "AcceptOurs") {

                    @Override
                    protected void run() throws LoginException, PersistenceException {
                        try {
                            acceptOursInner(monitor);
                        } catch (Exception e) {
                            excpt.value = e;
                        }
                    }

                };
                // The unit avoids lock updates and is given an empty set of files to commit.
                repositoryWorkUnit.setAvoidUpdateLocks(true);
                repositoryWorkUnit.setSpecifiedCommitFiles(Collections.EMPTY_SET);
                getProjectConflictManager().getProxyRepositoryFactory().executeRepositoryWorkUnit(repositoryWorkUnit);
                if (excpt.value != null) {
                    throw excpt.value;
                }
                return Boolean.TRUE;
            }

        };
        GitMergeUtils.runInWorkspaceRunnable(acceptOursCallable, monitor);
    }

    /**
     * Ours is taken as the result for the conflict files and related files together. If our side
     * has no file, each file is deleted. Otherwise our blob's content overwrites each working
     * file, and files that exist only on their side are deleted. Deletes run directly on disk when
     * internal commits are skipped, and otherwise through the git handler's deleteAndAddIndex.
     */
    protected void acceptOursInner(IProgressMonitor monitor) throws Exception {
        ConflictType cType = getConflictType();
        List<ConflictFile> filesToAccept = new LinkedList<>();
        filesToAccept.addAll(getConflictFiles());
        List<ConflictFile> rFiles = getRelatedFiles();
        if (rFiles != null && !rFiles.isEmpty()) {
            filesToAccept.addAll(rFiles);
        }

        // Joined to each conflict path by plain string concatenation to locate the working file.
        String selfVersionFilePathRootStr = getProjectConflictManager().getSelfVersionFilePathRootStr(monitor);

        // The cast requires the manager to be a ProjectConflictManager; any other implementation
        // fails here with ClassCastException.
        GitHandler gitHandler = ((ProjectConflictManager) getProjectConflictManager()).getGitHandler();

        // In these three cases our side holds no file. For ADDED_BY_THEM, accepting ours therefore
        // removes the file their branch added.
        if (cType == ConflictType.ADDED_BY_THEM || cType == ConflictType.BOTH_DELETED || cType == ConflictType.DELETED_BY_US) {

            Iterator<ConflictFile> iter = filesToAccept.iterator();
            List<String> files = new ArrayList<>(filesToAccept.size());
            List<File> filesToDelete = new LinkedList<>();
            while (iter.hasNext()) {
                ConflictFile conflictFile = iter.next();
                String conflictPath = conflictFile.getConflictPath();
                files.add(conflictPath);
                String filePath = selfVersionFilePathRootStr + conflictPath;
                File theirFile = new File(filePath);
                filesToDelete.add(theirFile);
            }
            // Deletion happens on disk only, and a file that is already absent is ignored by
            // deleteIfExists.
            if (skipInternalCommit()) {
                for (File file : filesToDelete) {
                    Files.deleteIfExists(file.toPath());
                }
            } else {
                gitHandler.deleteAndAddIndex(files, true);
            }
        } else {

            // Both sides may hold content. Each file is written from our blob, or queued for
            // deletion if only theirs exists, and the deletions run after the loop.
            List<String> filePathsToDelete = new LinkedList<>();
            List<File> filesToDelete = new LinkedList<>();
            Iterator<ConflictFile> iter = filesToAccept.iterator();
            while (iter.hasNext()) {
                ConflictFile conflictFile = iter.next();

                InputStream selfVersionStream = null;
                try {
                    ITalendObjectId ourObjId = conflictFile.getSelfVersionObjectId();
                    // Our content overwrites the working file; FileUtils creates missing parent
                    // folders.
                    if (ourObjId != null) {
                        selfVersionStream = ourObjId.getContentStream(monitor);
                        FileUtils.copyInputStreamToFile(selfVersionStream, conflictFile.getSelfVersionFile());
                    } else {
                        String conflictPath = conflictFile.getConflictPath();
                        ITalendObjectId theirObjId = conflictFile.getOthersVersionObjectId();

                        // Only their side has the file, so accepting ours removes it. A file with
                        // neither object id is left untouched.
                        if (theirObjId != null) {
                            String filePath = selfVersionFilePathRootStr + conflictPath;
                            File theirFile = new File(filePath);
                            if (theirFile != null) {
                                filePathsToDelete.add(conflictPath);
                                filesToDelete.add(theirFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                    throw e;
                }
            }
            if (!filePathsToDelete.isEmpty()) {
                if (skipInternalCommit()) {
                    for (File file : filesToDelete) {
                        Files.deleteIfExists(file.toPath());
                    }
                } else {
                    GitMergeUtils.deleteAndAddIndex(gitHandler, filePathsToDelete, filesToDelete);
                }
            }
        }
        // The refresh covers every accepted file, including deleted ones, so the workspace matches
        // the new disk state.
        refreshFiles(filesToAccept, monitor);
    }

    @Override
    public void acceptTheirs(final IProgressMonitor monitor) throws Exception {
        final Callable<Boolean> acceptTheirsCallable = new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                final ObjectBox<Exception> excpt = new ObjectBox<>();
                excpt.value = null;
                RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(getProjectConflictManager().getConflictProject(),
                        "AcceptTheirs") {

                    @Override
                    protected void run() throws LoginException, PersistenceException {
                        try {
                            acceptTheirsInner(monitor);
                        } catch (Exception e) {
                            excpt.value = e;
                        }
                    }

                };
                repositoryWorkUnit.setAvoidUpdateLocks(true);
                repositoryWorkUnit.setSpecifiedCommitFiles(Collections.EMPTY_SET);
                getProjectConflictManager().getProxyRepositoryFactory().executeRepositoryWorkUnit(repositoryWorkUnit);
                if (excpt.value != null) {
                    throw excpt.value;
                }
                return Boolean.TRUE;
            }

        };
        GitMergeUtils.runInWorkspaceRunnable(acceptTheirsCallable, monitor);
    }

    /**
     * Mirrors acceptOursInner toward their side. In the delete-all case the file removed is
     * getSelfVersionFile itself rather than a path built from a root string. In the mixed case
     * their blob overwrites the working file, and files that exist only on our side are deleted.
     */
    protected void acceptTheirsInner(IProgressMonitor monitor) throws Exception {
        ConflictType cType = getConflictType();

        List<ConflictFile> filesToAccept = new LinkedList<>();
        filesToAccept.addAll(getConflictFiles());
        List<ConflictFile> rFiles = getRelatedFiles();
        if (rFiles != null && !rFiles.isEmpty()) {
            filesToAccept.addAll(rFiles);
        }

        GitHandler gitHandler = ((ProjectConflictManager) getProjectConflictManager()).getGitHandler();

        // In these three cases their side holds no file. For DELETED_BY_THEM, accepting theirs
        // removes our copy.
        if (cType == ConflictType.ADDED_BY_US || cType == ConflictType.BOTH_DELETED || cType == ConflictType.DELETED_BY_THEM) {
            Iterator<ConflictFile> iter = filesToAccept.iterator();
            List<String> files = new ArrayList<>(filesToAccept.size());
            List<File> filesToDelete = new LinkedList<>();
            while (iter.hasNext()) {
                ConflictFile conflictFile = iter.next();
                files.add(conflictFile.getConflictPath());
                filesToDelete.add(conflictFile.getSelfVersionFile());
            }
            if (skipInternalCommit()) {
                for (File file : filesToDelete) {
                    Files.deleteIfExists(file.toPath());
                }
            } else {
                gitHandler.deleteAndAddIndex(files, true);
            }
        } else {
            List<String> filePathsToDelete = new LinkedList<>();
            List<File> filesToDelete = new LinkedList<>();
            Iterator<ConflictFile> iter = filesToAccept.iterator();
            while (iter.hasNext()) {
                ConflictFile conflictFile = iter.next();
                InputStream othersVersionStream = null;
                try {
                    ITalendObjectId theirObjId = conflictFile.getOthersVersionObjectId();
                    if (theirObjId != null) {
                        othersVersionStream = theirObjId.getContentStream(monitor);
                        FileUtils.copyInputStreamToFile(othersVersionStream, conflictFile.getSelfVersionFile());
                    } else {
                        ITalendObjectId ourObjId = conflictFile.getSelfVersionObjectId();
                        // Only our side has the file, so matching theirs means deleting it. A file
                        // with neither object id is skipped.
                        if (ourObjId != null) {
                            File ourFile = conflictFile.getSelfVersionFile();
                            if (ourFile != null) {
                                filePathsToDelete.add(conflictFile.getConflictPath());
                                filesToDelete.add(ourFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                    throw e;
                }
            }
            // Deletions run only after every file has been handled; an exception in the loop
            // leaves them undone.
            if (!filePathsToDelete.isEmpty()) {
                if (skipInternalCommit()) {
                    for (File file : filesToDelete) {
                        Files.deleteIfExists(file.toPath());
                    }
                } else {
                    GitMergeUtils.deleteAndAddIndex(gitHandler, filePathsToDelete, filesToDelete);
                }
            }
        }
        refreshFiles(filesToAccept, monitor);
    }

    /**
     * Stages the conflict and related paths, with conflict files first. Nothing is staged when
     * internal commits are skipped.
     */
    @Override
    public void addIndex() throws Exception {
        if (skipInternalCommit()) {
            return;
        }
        GitHandler gitHandler = ((ProjectConflictManager) getProjectConflictManager()).getGitHandler();

        List<String> files = new LinkedList<>();
        for (ConflictFile conflictFile : getConflictFiles()) {
            files.add(conflictFile.getConflictPath());
        }
        List<ConflictFile> relatedConflictFiles = getRelatedFiles();
        if (relatedConflictFiles != null && !relatedConflictFiles.isEmpty()) {
            for (ConflictFile conflictFile : relatedConflictFiles) {
                files.add(conflictFile.getConflictPath());
            }
        }
        gitHandler.add(files);
    }

    /**
     * Restores the conflict and related paths from the index through the git handler. Unlike
     * addIndex, this runs whatever the skipInternalCommit setting is.
     */
    public void replaceWithIndex(IProgressMonitor monitor) throws Exception {
        List<ConflictFile> conflictFiles = new LinkedList<>();
        conflictFiles.addAll(getConflictFiles());
        List<ConflictFile> rFiles = getRelatedFiles();
        if (rFiles != null && !rFiles.isEmpty()) {
            conflictFiles.addAll(rFiles);
        }

        List<String> files = new LinkedList<>();
        conflictFiles.stream().forEach((cf) -> {
            files.add(cf.getConflictPath());
        });

        ((ProjectConflictManager) getProjectConflictManager()).getGitHandler().replaceWithIndex(monitor, files);
    }

    /**
     * Restores the same set of paths as replaceWithIndex, taken from HEAD instead, and it likewise
     * ignores skipInternalCommit.
     */
    public void replaceWithHead(IProgressMonitor monitor) throws Exception {
        List<ConflictFile> conflictFiles = new LinkedList<>();
        conflictFiles.addAll(getConflictFiles());
        List<ConflictFile> rFiles = getRelatedFiles();
        if (rFiles != null && !rFiles.isEmpty()) {
            conflictFiles.addAll(rFiles);
        }

        List<String> files = new LinkedList<>();
        conflictFiles.stream().forEach((cf) -> {
            files.add(cf.getConflictPath());
        });

        ((ProjectConflictManager) getProjectConflictManager()).getGitHandler().replaceWithHead(monitor, files);
    }

    /**
     * The superclass unload runs first, outside the try block, so its exceptions still propagate.
     * A failure while clearing the self import item is only logged as a warning. The two methods
     * below follow the same pattern for the other and parent versions.
     */
    @Override
    public void unloadSelfVersionResource() {
        super.unloadSelfVersionResource();
        ImportItem selfImportItem = getImportItemSelfVersion();
        try {
            if (selfImportItem != null) {
                selfImportItem.clear();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e, Priority.WARN);
        }
    }

    @Override
    public void unloadOtherVersionResource() {
        super.unloadOtherVersionResource();
        ImportItem theirImportItem = getImportItemOthersVersion();
        try {
            if (theirImportItem != null) {
                theirImportItem.clear();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e, Priority.WARN);
        }
    }

    @Override
    public void unloadSelfParentVersionResource() {
        super.unloadSelfParentVersionResource();
        ImportItem parentImportItem = getImportItemParentVersion();
        try {
            if (parentImportItem != null) {
                parentImportItem.clear();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e, Priority.WARN);
        }
    }

    /**
     * Asks the manager on every call, so a changed setting takes effect at the next operation.
     */
    private boolean skipInternalCommit() {
        return getProjectConflictManager().skipInternalCommit();
    }

}
