/*
 * Keeps a local library folder in step with a Subversion repository URL held in static fields,
 * through short-lived SvnHandler instances built by getSvnHandler. The public entry points each
 * store a new handler in the svnHandler field, act on the folder, then dispose the handler. The
 * private helpers (commitFiles in particular) read that field, so they only work while a public
 * method has set it. Changing the working copy follows one pattern: move the plain files into a
 * temp folder, check out or switch, copy back only the files the repository lacks, add and commit
 * those, then clear the temp folder.
 */
package org.talend.repository.svnprovider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.ISVNProviderServiceInCoreRuntime;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;

/**
 * This service implements SVN queries methods (update, checkOuts, relocates, ...).
 */
public class SVNProviderServiceInCoreRuntime implements ISVNProviderServiceInCoreRuntime {

    /**
     * Handler for the current public call; commitFiles reads it, so it must be assigned before any
     * helper that commits runs.
     */
    private SvnHandler svnHandler;

    /**
     * Repository location used for checkout, switch, listing and remote info; together with user
     * and password it is shared by every instance of this class.
     */
    private static String url = null;

    private static String user = null;

    private static String password = null;

    /**
     * Compared by reference in doUpdateAndCommit, where any value other than Boolean.FALSE, null
     * included, forces an update.
     */
    private static Boolean forceLoad = null;

    /**
     * Log message attached to every commit made by commitFiles.
     */
    private static String AUTOCOMMIT = "[auto commit]"; //$NON-NLS-1$

    public static final String TALEND_LIBRARY_PATH = "talend.library.path"; //$NON-NLS-1$

    /**
     * Get the SVN handler.
     *
     * @return The SVN handler.
     */
    public static SvnHandler getSvnHandler() {

        // A new handler is built on each call, so callers own it and must dispose it; on
        // PersistenceException the error is reported and null is returned, which every caller here
        // checks.
        try {
            ProjectUrl projectUrl = null;
            projectUrl = ProjectUrlHelper.fromProject(ProjectManager.getInstance().getCurrentProject().getEmfProject());

            IPath svnStateLocation = SvnActivator.getDefault().getStateLocation();

            // The read-only mode is chosen when the repository context is editable-as-read-only;
            // otherwise the normal mode is used.
            int mode = SvnHandler.NORMAL_MODE;

            // check if it is in readOnly mode
            if (ProxyRepositoryFactory.getInstance().getRepositoryContext().isEditableAsReadOnly()) {
                mode = SvnHandler.READONLY_MODE;
            }

            SvnHandler svnHandler = SvnHandlerFactory.getSvnHandler(mode, user, password, projectUrl.getCommitLogPattern(),
                    svnStateLocation.toPortableString());
            return svnHandler;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.talend.core.ISVNProviderServiceInCoreRuntime#isInSvn(java.lang.String)
     */
    public boolean isInSvn(String filePath) {
        boolean debugSvnAccess = CommonsPlugin.isDebugMode();

        svnHandler = getSvnHandler();
        if (svnHandler != null) {
            // When the path is a working copy, needToRelocate may switch it to the configured URL
            // before the answer is returned.
            boolean flag = svnHandler.isInSvn(filePath);

            if (flag) {
                needToRelocate(filePath, svnHandler);
            } else {
                if (debugSvnAccess) {
                    System.out.println("## Svnlib in isInSvn method , the path: "//$NON-NLS-1$
                            + filePath + " it is not in svn");//$NON-NLS-1$
                }
            }
            svnHandler.dispose();
            return flag;

        } else {
            return false;
        }
    }

    /**
     * Instance flag that limits the relocation check to the first isInSvn call that finds a
     * working copy, even if that check later fails.
     */
    private boolean testRelocateDone = false;

    private void needToRelocate(String filePath, SvnHandler svnHandler) {
        if (testRelocateDone) {
            return;
        }
        testRelocateDone = true;
        boolean debugSvnAccess = CommonsPlugin.isDebugMode();
        String localUrl = null;
        String distantUrl = null;
        try {
            Info info = svnHandler.info(filePath);
            localUrl = info.getUrl();
            distantUrl = svnHandler.info(url).getUrl();
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
        // If either info lookup failed, a URL stays null and nothing is moved; the comparison
        // ignores case, so two URLs differing only in letter case count as equal.
        if (localUrl == null || distantUrl == null || localUrl.equalsIgnoreCase(distantUrl)) {
            // both the same, no need to switch.
            return;
        }

        // start relocate
        File temp = getTmpFolder();
        // move all sources from libs to tmp
        movejar(new File(filePath), temp);
        boolean switched = true;
        // The jars have already been moved out, so a failed switch can fall back to deleting the
        // folder and doing a fresh checkout at the head revision (-1) without losing them.
        try {
            svnHandler.doSwitch(filePath, url, null, true);
        } catch (ClientException e) {
            try {
                // delete the svn folder and checkOut
                FileUtils.deleteDirectory(new File(filePath));
                svnHandler.checkOut(url, -1L, filePath);
            } catch (IOException e1) {
                switched = false;
                ExceptionHandler.process(e1);
            } catch (ClientException e1) {
                switched = false;
                ExceptionHandler.process(e1);
            }

        }
        // Only when the fallback checkout also fails is the folder recreated and the moved files
        // put back; the temp folder is then left in place.
        if (!switched) {
            // put the sources back into the lib folder
            File libFolder = new File(filePath);
            libFolder.mkdirs();
            movejar(temp, libFolder);
            return;
        }

        // check jar files and commit
        copyJarsAndCommitIfNeeded(temp, new File(filePath));

        svnHandler.dispose();

        // clean tmp
        deleteFile(temp);

        if (debugSvnAccess) {
            System.out.println("## Svnlib doSwitch , the new Repository Path: "//$NON-NLS-1$
                    + url);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.talend.core.ISVNProviderServiceInCoreRuntime#doUpdateAndCommit(java.lang.String)
     */
    public boolean doUpdateAndCommit(String filePath) {
        // Returns true only when an update was run; the scan for files to commit happens either
        // way.
        svnHandler = getSvnHandler();
        boolean haveSvnUpdate = false;
        if (svnHandler != null) {
            SvnEclipseHandler svnEclipseHandler = new SvnEclipseHandler(svnHandler);
            try {

                Info localInfo = svnHandler.info(filePath);
                Info remoteInfo = svnHandler.info(localInfo.getUrl());

                // Example: local last-changed revision 10 and remote 12 triggers an update, and so
                // does forceLoad being null or TRUE even when the revisions are equal.
                if (localInfo.getLastChangedRevision() < remoteInfo.getLastChangedRevision() || forceLoad != Boolean.FALSE) {
                    svnEclipseHandler.update(filePath);
                    haveSvnUpdate = true;
                }

                // Check if there are any libs that need commit.
                List<File> needCommits = new ArrayList<File>();
                // Get all libs locally.
                File localLibFolder = new File(filePath);
                File[] localJarNames = localLibFolder.listFiles();
                // Get all lib projects remotely.
                DirEntry[] entrys = svnHandler.list(url);

                // A local entry is queued for commit when no remote entry of url has exactly the
                // same name; names ending in ".svn" are skipped.
                for (File localJarName : localJarNames) {
                    if (localJarName.getName().endsWith(".svn")) { //$NON-NLS-1$
                        // .svn files do not need to compare and commit.
                        continue;
                    }

                    boolean flag = false;
                    for (DirEntry dir : entrys) {
                        if (localJarName.getName().equals(dir.getPath())) {
                            flag = true;
                            break;
                        }
                    }
                    // If this local lib does not exist remotely.
                    if (flag == false) {
                        // It needs to commit.
                        needCommits.add(localJarName);
                    }
                }
                // For all libs that need to commit.
                commitFiles(needCommits);
            } catch (ClientException e) {
                ExceptionHandler.process(e);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            } finally {
                // The handler is disposed here on success and on failure alike.
                svnHandler.dispose();
            }
        }
        return haveSvnUpdate;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.talend.core.ISVNProviderServiceInCoreRuntime#createFolderAndLinkToSvn(java.lang.String)
     */
    public void createFolderAndLinkToSvn(String filePath) {
        boolean debugSvnAccess = CommonsPlugin.isDebugMode();
        svnHandler = getSvnHandler();
        if (svnHandler != null) {
            File libFolder = new File(filePath);
            // An existing folder is left untouched, whether or not it is a working copy; only a
            // missing folder is created and checked out at the head revision.
            if (!libFolder.exists()) {
                libFolder.mkdir();
                try {
                    svnHandler.checkOut(url, -1L, filePath);
                    if (debugSvnAccess) {
                        System.out.println("## Svnlib in createFolderAndLinkToSvn method, checkout from: "//$NON-NLS-1$
                                + url);
                    }

                } catch (ClientException e) {
                    ExceptionHandler.process(e);
                }
            }
            svnHandler.dispose();
        }
    }

    /**
     * get a tmp folder in case of copy source jar files.
     *
     * @return
     */
    private File getTmpFolder() {
        // Uses mkdir rather than mkdirs, so the parent of libsCopy must already exist.
        String tmpFold = getTmpFolderPath();
        File f = new File(tmpFold);
        if (!f.exists()) {
            f.mkdir();
        }
        return f;
    }

    /**
     * get the tmp folder path
     *
     * @return
     */
    private String getTmpFolderPath() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        String tmpFolder;
        // Resolves to the project's "temp" folder; if anything in that lookup throws, the JVM
        // working directory is used instead, and "/libsCopy" is appended in both cases.
        try {
            IProject physProject = ResourceModelUtils.getProject(project);
            tmpFolder = physProject.getFolder("temp").getLocation().toPortableString();//$NON-NLS-1$
        } catch (Exception e) {
            tmpFolder = System.getProperty("user.dir");//$NON-NLS-1$
        }
        tmpFolder += "/libsCopy";//$NON-NLS-1$
        return tmpFolder;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.talend.core.ISVNProviderServiceInCoreRuntime#synToSvn(java.lang.String)
     */
    public void synToSvn(String filePath) {
        svnHandler = getSvnHandler();
        if (svnHandler != null) {
            File libFolder = new File(filePath);
            File temp = getTmpFolder();
            // move all sources from libs to tmp
            movejar(libFolder, temp);
            // Checks out over the now file-free folder, then copies back only the moved files the
            // checkout did not bring and commits them.
            try {
                svnHandler.checkOut(url, -1L, filePath);
                // check jar files and commit
                copyJarsAndCommitIfNeeded(temp, libFolder);
                svnHandler.dispose();

                // clean tmp
                deleteFile(temp);
            } catch (ClientException e) {
                ExceptionHandler.process(e);
                // put the sources back into the lib folder
                movejar(temp, libFolder);
                svnHandler.dispose();
            }
        }
    }

    /**
     * delete the tmp file.
     *
     * @param temp
     */
    private void deleteFile(File temp) {
        // Depth-first: the contents of each subfolder are removed before the subfolder, and the
        // given folder is deleted last; a plain file or an unreadable folder just gets a direct
        // delete.
        File[] files = temp.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFile(file);
                } else {
                    file.delete();
                }
            }
        }
        temp.delete();
    }

    /**
     * move the source files to the target folder.
     *
     * @param sourceFolder
     * @param targetFolder
     */
    private void movejar(File sourceFolder, File targetFolder) {
        // Copies only regular files, so subfolders such as the .svn admin folder stay behind.
        // Originals are deleted after all copies are attempted, and only for files whose copy
        // succeeded; a file that failed to copy stays in the source.
        File[] sourceFils = sourceFolder.listFiles();
        List<File> copied = new ArrayList<File>();
        for (File file : sourceFils) {
            String targetPath = targetFolder.getAbsolutePath() + File.separatorChar + file.getName();
            File targetFile = new File(targetPath);
            try {
                if (!file.isDirectory()) {
                    FilesUtils.copyFile(file, targetFile);
                    copied.add(file);
                }
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
        for (File file : copied) {
            // delete source files only,not .svn files.
            if (!file.isDirectory()) {
                file.delete();
            }
        }
    }

    /**
     * Returns the new copies in the target folder, not the sources. Example: source {a.jar, b.jar}
     * and target {a.jar} copy b.jar only and return [target/b.jar]; a failed copy is reported and
     * left out of the result.
     */
    private List<File> compareAndCopyjar(File sourceFolder, File targetFolder) {
        File[] sources = sourceFolder.listFiles();
        File[] targets = targetFolder.listFiles();
        List<File> needCopy = new ArrayList<File>();
        // only copy it not exists
        List<File> ret = new ArrayList<File>();
        // for all source
        for (File source : sources) {
            // ignore .svn
            if (source.getName().endsWith(".svn")) { //$NON-NLS-1$
                continue;
            }
            // check if exists in targets
            boolean find = false;
            for (File target : targets) {
                if (source.getName().equals(target.getName())) {
                    find = true;
                    break;
                }
            }
            // if not find, will be copied and commit.
            if (!find) {
                needCopy.add(source);
            }
        }
        // copy the needed jar
        for (File file : needCopy) {
            String path = targetFolder.getAbsolutePath() + File.separatorChar + file.getName();
            File target = new File(path);
            try {
                FilesUtils.copyFile(file, target);
                // only commit the new from source.
                ret.add(target);
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
        return ret;
    }

    private void commitFiles(List<File> filesToCommit) {
        boolean debugSvnAccess = CommonsPlugin.isDebugMode();
        try {
            // An empty list does nothing and leaves the handler undisposed.
            if (filesToCommit.size() > 0) {
                String[] needToCommit = new String[filesToCommit.size()];
                for (int i = 0; i < filesToCommit.size(); i++) {
                    File needCommitJar = filesToCommit.get(i);
                    // add it before commit.
                    if (!svnHandler.singleStatus(needCommitJar.getAbsolutePath(), false).isManaged()) {
                        svnHandler.add(needCommitJar.getAbsolutePath());
                        if (debugSvnAccess) {
                            System.out.println("## Svnlib in synProjectLib method, add: "//$NON-NLS-1$
                                    + needCommitJar.getAbsolutePath());
                        }
                    }
                    needToCommit[i] = needCommitJar.getAbsolutePath();
                }
                // commit all files
                Map map = new HashMap();

                // All paths go into a single commit with the AUTOCOMMIT message and an empty map;
                // the handler is then disposed.
                svnHandler.commit(needToCommit, AUTOCOMMIT, map);
                if (debugSvnAccess) {
                    for (String commitJar : needToCommit) {
                        System.out.println("## Svnlib in synProjectLib method commit: "//$NON-NLS-1$
                                + commitJar);
                    }
                }
                svnHandler.dispose();
            }
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Copies the files that exist in the source folder but not in the target, then commits only
     * those copies.
     */
    private void copyJarsAndCommitIfNeeded(File sourceFile, File targetFile) {

        // only commit the new source
        List<File> needCommits = compareAndCopyjar(sourceFile, targetFile);

        commitFiles(needCommits);

    }
}
