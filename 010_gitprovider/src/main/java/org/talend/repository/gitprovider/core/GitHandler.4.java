package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryBuilder;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.commons.utils.system.EnvironmentUtils;
import org.talend.core.model.general.Project;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.json.JSONException;

public class GitHandler extends RemoteHandler {

    private String originName;

    private String originEmail;

    protected Git git;

    private File baseGitRepositoryPath;

    private boolean isConfigedGit = false;

    private boolean isOpened = false;

    private Collection<String> deletionLockedBranches = new HashSet<>();

    public List<String> getlocalBranchListfromRepository(Project project) throws Exception {
        project.getEmfProject().getUrl();

        Repository repo = getRepository(getRepositoryPathFromUrl(project.getEmfProject()) + File.separator + ".git",
                GITUtil.getCurrentBranch(project));
        Map<String, Ref> localBranches = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_HEADS);
        List<String> list = new ArrayList<>();
        String localBranchPrefix = org.eclipse.jgit.lib.Constants.R_HEADS;
        for (Ref ref : localBranches.values()) {

            String refName = ref.getName();
            String branchName = refName.substring(localBranchPrefix.length());
            // Keeps "main" first and "master" right after it, whatever order the refs arrive in;
            // all other branches follow in ref order.
            if ("main".equals(branchName)) {
                list.add(0, branchName);
            } else if ("master".equals(branchName)) {
                if (list.contains("main")) {
                    list.add(1, branchName);
                } else {
                    list.add(0, branchName);
                }
            } else {
                list.add(branchName);
            }
        }
        return list;
    }

    public List<String> getAllBranchTagListfromRepository(Project project) throws Exception {
        project.getEmfProject().getUrl();

        Repository repo = getRepository(getRepositoryPathFromUrl(project.getEmfProject()) + File.separator + ".git",
                GITUtil.getCurrentBranch(project));
        Map<String, Ref> tagsOld = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_TAGS);
        // Tags are read before and after updateDeleteRefs; only the list read afterwards is
        // reported.
        updateDeleteRefs(project, tagsOld);

        Map<String, Ref> remoteBranches = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_REMOTES);
        repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_HEADS);
        Map<String, Ref> tagsNew = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_TAGS);

        List<String> list = new ArrayList<>();
        String remoteBranchPrefix = "refs/remotes/origin/";
        for (Ref ref : remoteBranches.values()) {

            String branchName = ref.getName();
            if (branchName.contains(remoteBranchPrefix)) {
                branchName = branchName.substring(remoteBranchPrefix.length());
            }
            // Remote entries are reported as "origin/<name>", local ones from
            // getLocalBranchesLogoned, and tags as "tags/<name>".
            list.add("origin/" + branchName);
        }

        List<String> localBranchLogonedList = getLocalBranchesLogoned(project);
        list.addAll(localBranchLogonedList);

        for (Ref ref : tagsNew.values()) {
            String refName = ref.getName();

            if (refName.contains(org.eclipse.jgit.lib.Constants.R_TAGS)) {
                list.add(
                        "tags/" + refName.substring(org.eclipse.jgit.lib.Constants.R_TAGS.length()));
            }

        }
        return list;
    }

    public IProject getEclipseProject(Project project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        return eclipseProject;
    }

    public String getCurrentBranch(Project project) throws JSONException, URISyntaxException, IOException {
        return GITUtil.getCurrentBranch(project);
    }

    private void configGit() throws Exception {

        // Runs at most once per handler and only after git has been built.
        if (git == null || isConfigedGit) {
            return;
        }

        Repository repo = git.getRepository();

        boolean isNeedToSave = false;

        boolean isWindowsSystem = EnvironmentUtils.isWindowsSystem();
        if (isWindowsSystem) {
            String longPathsValue = repo.getConfig().getString("core", null, "longpaths");
            // An existing longpaths value, even "false", is kept; only a missing or blank one is
            // set.
            if (longPathsValue == null || longPathsValue.trim().isEmpty()) {
                repo.getConfig().setString("core", null, "longpaths", Boolean.TRUE.toString());
                isNeedToSave = true;
            }
        }

        String originAutoCRLF = repo.getConfig().getString("core", null, "autocrlf");

        String newCrlf = null;

        // The system property overrides the platform default: "true" on Windows, "input"
        // elsewhere. The value is saved only when it differs from the stored one.
        String customizedCrlf = System.getProperty("talend.studio.git.config.autocrlf");
        if (StringUtils.isNotBlank(customizedCrlf)) {
            newCrlf = customizedCrlf;
            ExceptionHandler.log("talend.studio.git.config.autocrlf: " + customizedCrlf);
        } else {
            if (isWindowsSystem) {
                newCrlf = Boolean.TRUE.toString();
            } else {
                newCrlf = "input";
            }
        }

        if (!StringUtils.equals(originAutoCRLF, newCrlf)) {
            repo.getConfig().setString("core", null, "autocrlf", newCrlf);
            isNeedToSave = true;
            ExceptionHandler.log("Updated autocrlf: " + newCrlf);
        }

        if (isNeedToSave) {
            repo.getConfig().save();
        }
        updateUserEmail();
        isConfigedGit = true;
    }

    void updateUserEmail() throws Exception {
        String user = getAuthorFullName();
        String email = getAuthorEmail();
        // Writes only when both values are present and at least one differs. Because of
        // configReused, this saves the shared base config.
        if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(email)) {
            StoredConfig config = git.getRepository().getConfig();
            if (config != null) {
                String originName = config.getString("user", null, "name");
                String originEmail = config.getString("user", null, "email");
                if (!user.equals(originName) || !email.equals(originEmail)) {
                    setValueToConfig(user, email);
                    config.save();
                }
            }
        }
    }

    protected void checkAndSetWorkTree(String newBranch) throws Exception {
        // DON'T change branch of existing GitHandler.
        if (!getCurrentBranchName().equals(newBranch)) {
            throw new Exception(
                    "DON'T change branch of existing GitHandler, Please use GitHandlerFactory.getHandler instead! Or check the code logic!(Old branch:"
                            + getCurrentBranchName() + ", New branch:" + newBranch + ")");
        }

        initGit(newBranch);
    }

    protected void initGit(String newBranch) throws Exception {
        if (isOpened) {
            return;
        }
        String repositoryPath = getRepositoryPath();

        // Any previous Git instance is closed before being replaced so its repository is released.
        if (git != null) {
            git.close();
        }
        // create a new git object for this current branch
        git = buildGit(repositoryPath, getCurrentBranchName());

        configGit();
    }

    protected void checkoutBranch(Git iGit, String newBranch) throws Exception {
        boolean isOfflineMode = getMode() == RemoteHandler.OFFLINE_MODE;
        String checkBranch = newBranch;
        if (checkBranch.startsWith("branches") || checkBranch.equals("master")
                || checkBranch.equals("main")) {
            // "branches/dev" becomes "dev"; the +1 also drops the slash. "master" and "main" pass
            // through unchanged.
            checkBranch = checkBranch.startsWith("branches")
                    ? checkBranch.substring("branches".length() + 1)
                    : checkBranch;
            String remoteBranch = "";
            remoteBranch = "origin/" + checkBranch;

            // A missing local branch needs a remote-tracking ref. Offline, origin/<name> must
            // already exist; online, a fetch runs first. The local branch is then created from
            // origin/<name>.
            if (iGit.getRepository().getAllRefs().get(org.eclipse.jgit.lib.Constants.R_HEADS + checkBranch) == null) {
                if (isOfflineMode) {
                    if (iGit.getRepository().getAllRefs().get(org.eclipse.jgit.lib.Constants.R_REMOTES + remoteBranch) == null) {
                        throw new Exception(Messages.getString("GitHandler.Exception.checkoutBranch.cannotFindBranch", //$NON-NLS-1$
                                newBranch));
                    }
                } else {
                    fetch(iGit, null);
                }
                createNewBranch(remoteBranch, checkBranch);
            }
            try {
                // When a tag has the same name, the full refs/heads path makes checkout resolve
                // the branch rather than the tag.
                if (getLocalTags().keySet().contains(checkBranch)) {
                    iGit.checkout().setName(org.eclipse.jgit.lib.Constants.R_HEADS + checkBranch).setForceRefUpdate(true).call();
                } else {
                    iGit.checkout().setForceRefUpdate(true).setName(checkBranch).call();
                }

            } catch (CheckoutConflictException e) {
                if (CommonsPlugin.isHeadless()) {
                    throw e;
                }
                boolean success = getGitUIContentService().checkAndCommit(this, null);
                if (success) {
                    iGit.checkout().setForceRefUpdate(true).setName(checkBranch).call();
                } else {
                    throw e;
                }
            }
        } else if (checkBranch.startsWith("tags")) {
            // checkout the tag from remote
            checkBranch = checkBranch.substring("tags".length() + 1);
            if (isOfflineMode) {
                throw new Exception(Messages.getString("GitHandler.Exception.checkoutBranch.cannotFindBranch", //$NON-NLS-1$
                        newBranch));
            } else {
                fetch(iGit, null);
            }

            try {
                iGit.checkout().setForceRefUpdate(true).setName(org.eclipse.jgit.lib.Constants.R_TAGS + checkBranch).call();
            } catch (CheckoutConflictException e) {
                if (CommonsPlugin.isHeadless()) {
                    throw e;
                }
                boolean success = getGitUIContentService().checkAndCommit(this, null);
                if (success) {
                    iGit.checkout().setForceRefUpdate(true).setName(org.eclipse.jgit.lib.Constants.R_TAGS + checkBranch).call();
                } else {
                    throw e;
                }
            }
        }
    }

    protected Git buildGit(String gitPath, String branchName) throws Exception {
        Repository customGitRepository = buildRepository(gitPath, branchName);

        // Recorded as the base directory that syncGitConfigurations() writes back to.
        baseGitRepositoryPath = RepositoryCache.FileKey.lenient(new File(gitPath), FS.DETECTED).getFile();

        Git customGit = Git.wrap(customGitRepository);
        return customGit;
    }

    private Repository buildRepository(String gitRootPath, String branchName) throws Exception {

        Repository customGitRepository = null;

        FS fs = FS.DETECTED;
        File gitRootDir = new File(gitRootPath);

        RepositoryCache.FileKey key = RepositoryCache.FileKey.lenient(gitRootDir, fs);
        File gitDir = key.getFile();

        String workFolder = getTalendGitRepFolderForBranch(gitDir.getCanonicalPath(), branchName);

        // The work tree sits beside the git root, named after the branch; for example, "/ws/p" and
        // "master" give "/ws/p/master".
        String workTreePath = gitRootPath + File.separator + branchName;
        File workTreeDir = new File(workTreePath);
        File gitWorkDir = new File(workFolder);

        customGitRepository = buildRepository(fs, gitDir, gitWorkDir, workTreeDir);

        return customGitRepository;
    }

    private Repository buildRepository(FS fs, File gitDir, File gitWorkDir, File workTreeDir) throws Exception {

        Repository customGitRepository = null;

        String seperator = "/";

        // if customgitRepository doesn't exist, just make a copy of existing
        // git configs into a new folder
        if (!gitWorkDir.exists()) {
            gitWorkDir.mkdirs();

            // copy git configs
            File[] entries = gitDir.listFiles();

            if (entries != null && entries.length > 0) {
                // Skipped entries: "talend" holds the per-branch directories themselves, objects
                // are shared through setObjectDirectory, config is taken from the base by
                // configReused, and a stale index.lock must not be carried over.
                for (File file : entries) {
                    if (file.isDirectory()) {
                        String folderName = file.getName();
                        if ("talend".equals(folderName)) {
                            continue;
                        }
                        if ("objects".equals(folderName)) {
                            // don't copy git objects
                            continue;
                        }
                        if ("logs".equals(folderName)) {
                            continue;
                        }
                    } else {
                        String fileName = file.getName();
                        if ("config".equals(fileName)) {
                            // don't copy config file
                            continue;
                        }

                        if ("index.lock".equals(fileName)) {
                            continue;
                        }
                    }
                    FilesUtils.copyDirectory(file, gitWorkDir);
                }
            }
        } else {
            syncGitConfigurations(gitDir, gitWorkDir);
        }

        // A leftover lock would block every index write in this work tree, so it is removed here,
        // and the build stops if it cannot be.
        File indexLock = new File(gitWorkDir, "index.lock"); //$NON-NLS-1$
        if (indexLock.exists()) {
            boolean deleted = indexLock.delete();
            if (!deleted) {
                throw new Exception("Deleting index.lock failed, please delete it manually");
            }
        }

        boolean isWorkTreeDirExist = workTreeDir.exists();
        // if workTree doesn't exist, just initialise it
        if (!isWorkTreeDirExist) {
            // create work tree dir for new git repository
            workTreeDir.mkdirs();
        }

        // build the custom repository
        String objectsPath = gitDir.getCanonicalPath() + seperator + "objects";
        File objectsDir = new File(objectsPath);

        // The git directory is per branch, but the object directory is the base repository's, so
        // all branches share one object store and nothing is duplicated.
        RepositoryBuilder repoBuilder = new RepositoryBuilder();
        repoBuilder.setFS(fs);
        repoBuilder.setGitDir(gitWorkDir);

        // With mustExist set, the build fails unless the per-branch git directory was prepared
        // above.
        repoBuilder.setMustExist(true);
        repoBuilder.setWorkTree(workTreeDir);

        repoBuilder.setObjectDirectory(objectsDir);

        customGitRepository = repoBuilder.build();

        // reuse origin configs
        configReused(customGitRepository, fs, gitDir);

        return customGitRepository;
    }

    private String getTalendGitRepFolderForBranch(String baseGitDir, String branchName) {
        // For example, "/ws/p/.git" and "master" give "/ws/p/.git/talend/master".
        return baseGitDir + "/talend" + "/" + branchName;
    }

    private void configReused(Repository customGitRepository, FS fs, File gitDir) throws Exception {
        // Swaps the new repository's config file for the base git directory's config via
        // reflection, so every per-branch git directory reads and writes the one shared config.
        // The clear must come before the file swap and load, or entries from the per-branch
        // location would stay mixed in.
        Field repoConfigField = FileRepository.class.getDeclaredField("repoConfig");
        repoConfigField.setAccessible(true);
        FileBasedConfig repoConfig = (FileBasedConfig) repoConfigField.get(customGitRepository);
        repoConfig.clear();

        Field configFile = FileBasedConfig.class.getDeclaredField("configFile");
        configFile.setAccessible(true);
        configFile.set(repoConfig, fs.resolve(gitDir, "config"));

        // Loading only after the file field points at the base config means the per-branch git
        // directory never needs its own config file, which is why the copy step skips it.
        repoConfig.load();
    }

    protected void syncGitConfigurations(File fromDir, File toDir) {
        if (fromDir == null || toDir == null) {
            return;
        }
        List<File> ignoreFileList = new ArrayList<File>();
        ignoreFileList.add(new File(fromDir, "refs/stash"));
        ignoreFileList.add(new File(fromDir, "logs/refs/stash"));

        Collection<File> deletionLockFiles = new HashSet<File>();

        // sync branch ref info between configs
        Collection<String> lockedRefs = new HashSet<>();
        if (deletionLockedBranches != null && !deletionLockedBranches.isEmpty()) {
            for (String deletionLockedBranch : deletionLockedBranches) {
                String localRef = org.eclipse.jgit.lib.Constants.R_HEADS + deletionLockedBranch;
                lockedRefs.add(localRef);
                deletionLockFiles.add(new File(fromDir, localRef));

                String remoteRef = "refs/remotes/origin/" + deletionLockedBranch;
                lockedRefs.add(remoteRef);
                deletionLockFiles.add(new File(fromDir, remoteRef));
            }
        }

        File[] files = fromDir.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String folderName = file.getName();
                    if ("talend".equals(folderName)) {
                        continue;
                    }
                    if ("objects".equals(folderName)) {
                        // don't copy git objects
                        continue;
                    }
                    if ("logs".equals(folderName)) {
                        continue;
                    }
                    syncDirectory(file, toDir, ignoreFileList, deletionLockFiles);
                } else {
                    if (StringUtils.equals("packed-refs", file.getName())
                            && !Boolean.getBoolean("talend.studio.git.ignorePackedRefs")) {
                        try {
                            File tarFile = new File(toDir, file.getName());
                            boolean isTarFileExist = tarFile.exists();
                            if (!isTarFileExist || tarFile.lastModified() != file.lastModified()) {
                                // drop the stash ref and keep the target's locked branches
                                List<String> lines = Files.readAllLines(file.toPath());
                                final Map<String, String> tarRestoreBranchMap = new HashMap<String, String>();
                                // The target is read only when some branches are deletion-locked.
                                // Only then are the target's lines for locked refs and the stash
                                // kept; otherwise the stash ref is simply dropped.
                                if (!lockedRefs.isEmpty() && isTarFileExist) {
                                    Files.readAllLines(tarFile.toPath()).stream().forEach(l -> {
                                        try {
                                            if (l == null || l.startsWith("#")) {
                                                return;
                                            }
                                            // A packed-refs line is "<sha> <refname>". An index of
                                            // 0 means no space, as in a peeled "^<sha>" line, and
                                            // such lines are left alone.
                                            int index = l.indexOf(" ") + 1;
                                            if (index == 0 || l.length() <= index) {
                                                return;
                                            }
                                            String branchName = l.substring(index);

                                            if (lockedRefs.contains(branchName)
                                                    || StringUtils.equals(branchName, org.eclipse.jgit.lib.Constants.R_STASH)) {
                                                tarRestoreBranchMap.put(branchName, l);
                                            }
                                        } catch (Exception e1) {
                                            ExceptionHandler.process(e1);
                                        }
                                    });
                                }
                                lines = lines.stream().filter(l -> {
                                    try {
                                        if (l == null || l.startsWith("#")) {
                                            return true;
                                        }
                                        int index = l.indexOf(" ") + 1;
                                        if (index == 0 || l.length() <= index) {
                                            return true;
                                        }
                                        String branchName = l.substring(index);
                                        if (StringUtils.equals(branchName, org.eclipse.jgit.lib.Constants.R_STASH)) {
                                            return false;
                                        }
                                        // A ref the source still lists wins, so its target line is
                                        // not restored. The source's own stash line is dropped
                                        // before this point, so the target's stash line survives.
                                        tarRestoreBranchMap.remove(branchName);
                                    } catch (Exception e1) {
                                        ExceptionHandler.process(e1);
                                    }
                                    return true;
                                }).collect(Collectors.toList());

                                List<String> newLines = new LinkedList<String>();
                                newLines.addAll(lines);
                                // Restored lines go after the first line so a leading "#
                                // pack-refs" header stays first. For example, source [header, A
                                // refs/heads/x] and restored [B refs/heads/locked] give [header, B
                                // refs/heads/locked, A refs/heads/x].
                                if (1 < newLines.size()) {
                                    newLines.addAll(1, tarRestoreBranchMap.values());
                                } else {
                                    newLines.addAll(tarRestoreBranchMap.values());
                                }

                                Files.write(tarFile.toPath(), newLines, StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                                        StandardOpenOption.TRUNCATE_EXISTING);
                                // Matching the source timestamp makes the next sync skip this file
                                // until the source changes again.
                                tarFile.setLastModified(file.lastModified());
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
    }

    protected void syncGitConfigurations() {
        // Direction is from this branch's git directory back to the base git directory recorded by
        // buildGit.
        syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
    }

    public Collection<String> getDeletionLockedBranches() {
        return deletionLockedBranches;
    }

    /**
     * Copies a file only when the target is missing or not newer, then deletes target entries that
     * no longer exist in the source. Ignored and deletion-locked paths are exempt from that
     * deletion.
     */
    private void syncDirectory(File source, File target, List<File> ignoreFileList, Collection<File> deletionLockedFiles) {
        if (ignoreFileList.contains(source)) {
            return;
        }
        File tarpath = new File(target, source.getName());
        if (source.isDirectory()) {
            tarpath.mkdir();
            for (File element : source.listFiles()) {
                syncDirectory(element, tarpath, ignoreFileList, deletionLockedFiles);
            }
            for (File element : tarpath.listFiles()) {
                File correspondingFileFromSource = new File(source, element.getName());
                if (!ignoreFileList.contains(correspondingFileFromSource)
                        && !deletionLockedFiles.contains(correspondingFileFromSource)
                        && !correspondingFileFromSource.exists()) {
                    deleteFile(element);
                }
            }
        } else {
            // A strictly newer target is kept; equal timestamps are copied again.
            if (tarpath.exists() && source.lastModified() < tarpath.lastModified()) {
                return;
            }
            try {
                InputStream is = new FileInputStream(source);
                OutputStream os = new FileOutputStream(tarpath);
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                is.close();
                os.close();
                tarpath.setLastModified(source.lastModified());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }

    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    deleteFile(subFile);
                }
            }
        }
        file.delete();
    }
}
