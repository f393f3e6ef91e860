/*
 * Supplies Git metadata for repository items: committer email, time and commit id of the newest
 * commit touching an item, whether that commit is pushed, and the project's branch label. In CI
 * mode the repository is opened directly, either from a folder under the workspace's
 * ".repositories" folder matched by project technical label, or from a ".git" at the workspace
 * root. Outside CI mode, lookups go through the handlers cached by GitHandlerFactory. The
 * project-to-repository mapping is built lazily once and kept in a static field.
 */
package org.talend.repository.gitprovider.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefDatabase;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.RevWalkUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.services.IGitInfoService;
import org.talend.core.repository.utils.ItemResourceUtil;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.utils.GITUtil;

public class GitInfoHandler implements IGitInfoService {

    /**
     * Maps a project folder name to the name of the repository folder holding it; built on first
     * lookup and never refreshed, so repositories added later are not seen.
     */
    private static Map<String, String> projectToRepoMap;

    private static Logger logger = Logger.getLogger(GitInfoHandler.class);

    public Map<String, String> getGitInfo(IPath path, Project project) throws Exception {
        return getResultMap(path, project);
    }

    /**
     * The project is resolved through its technical label, so the item's own project is used
     * rather than the current one.
     */
    public Map<String, String> getGitInfo(Property property) throws Exception {
        IPath itemLocationPath = ItemResourceUtil.getItemLocationPath(property);
        String projectTechName = ProjectManager.getInstance().getProject(property).getTechnicalLabel();
        Project project = ProjectManager.getInstance().getProjectFromProjectTechLabel(projectTechName);
        return getResultMap(itemLocationPath, project);
    }

    @Override
    public boolean isPushedToRemote(Property property) throws Exception {
        // Returns false when the item has uncommitted changes or no commit touches it. Otherwise
        // it collects local and remote-tracking refs and returns true only if some ref from which
        // the commit is reachable has a name ending with the handler's remote branch.
        final Project project = ProjectManager.getInstance()
                .getProjectFromProjectTechLabel(ProjectManager.getInstance().getProject(property).getTechnicalLabel());
        final String branchName = GITUtil.getCurrentBranch(project);
        final GitHandler handler = GitHandlerFactory.getHandler(project, branchName);
        // Status and commit lookups take paths relative to the branch's worktree, so the absolute
        // item location is relativized first.
        final String path = ItemResourceUtil.getItemLocationPath(property)
                .makeRelativeTo(handler.getWorktreePath(branchName)).toString();

        if (!handler.getGit().status().addPath(path).call().isClean()) {
            return false;
        }

        RevCommit commit = handler.getRevCommit(Arrays.asList(path));
        if (commit == null) {
            return false;
        }

        RefDatabase refDb = handler.getRepository().getRefDatabase();
        List<Ref> allRefs = new ArrayList<Ref>();
        allRefs.addAll(refDb.getRefsByPrefix(Constants.R_HEADS));
        allRefs.addAll(refDb.getRefsByPrefix(Constants.R_REMOTES));

        try (RevWalk revWalk = new RevWalk(handler.getRepository())) {
            // Only reachability is needed, so commit bodies are not kept in memory.
            revWalk.setRetainBody(false);
            List<Ref> branches = RevWalkUtils.findBranchesReachableFrom(commit, revWalk, allRefs,
                    NullProgressMonitor.INSTANCE);
            return branches.stream().anyMatch(ref -> ref.getName().endsWith(handler.getRemoteBranch()));
        }
    }

    /**
     * Always returns the three keys gitAuthor, gitCommitDate and gitCommitId, each left as an
     * empty string when no commit or committer is found. The map is empty only when path or
     * project is null.
     */
    private Map<String, String> getResultMap(IPath path, Project project) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        String gitAuthor = "";
        String gitCommitDate = "";
        String gitCommitId = "";
        if (path == null || project == null) {
            return map;
        }

        RevCommit revCommit;
        if (ProcessorUtilities.isCIMode()) {
            revCommit = getRevCommitOriginally(path, project.getTechnicalLabel());
        } else {
            revCommit = getRevCommitbyHandler(path, project);
        }

        if (revCommit != null) {
            PersonIdent commiterIdent = revCommit.getCommitterIdent();
            if (commiterIdent != null) {
                gitAuthor = commiterIdent.getEmailAddress();
                // The commit date is stored as epoch milliseconds, e.g. a commit at 1 second past
                // the epoch gives "1000".
                gitCommitDate = String.valueOf(commiterIdent.getWhen().getTime());
            }
            String commitString = String.valueOf(revCommit.getId());
            if (commitString != null) {
                // such as commit 4715366704b3dd88f9d87f697ff7476053f0f749
                String[] split = commitString.split(" ");
                if (split.length >= 4) {
                    gitCommitId = split[1];
                }
            }
        }
        map.put("gitAuthor", gitAuthor);
        map.put("gitCommitDate", gitCommitDate);
        map.put("gitCommitId", gitCommitId);

        return map;
    }

    /**
     * A DefaultGitHandler's repository root is the worktree itself, while other handlers keep a
     * subfolder per branch. For example, repository path "/r" with branch "dev" gives "/r/dev",
     * and the item path is made relative to that.
     */
    private RevCommit getRevCommitbyHandler(IPath path, Project project) throws Exception {
        String branchName = GITUtil.getCurrentBranch(project);
        GitHandler handler = GitHandlerFactory.getHandler(project, branchName);
        IPath repoPath = null;
        if (handler instanceof DefaultGitHandler) {
            repoPath = new Path(handler.getRepositoryPath());
        } else {
            repoPath = new Path(handler.getRepositoryPath()).append(branchName);
        }
        String repoRelativePath = path.makeRelativeTo(repoPath).toString();
        return handler.getRevCommit(Arrays.asList(repoRelativePath));
    }

    /**
     * Looks up the repository folder mapped to the project, falling back to a ".git" at the
     * workspace root, and returns null when neither exists. It then walks from HEAD for the newest
     * commit touching the path.
     */
    private RevCommit getRevCommitOriginally(IPath path, String projectTechName) throws Exception {
        IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        File repo = getRepo(projectTechName);
        if (repo == null && workspace.append(".git").toFile().exists()) {
            repo = workspace.toFile();
        }
        if (repo == null) {
            if (logger.isTraceEnabled()) {
                logger.trace("Git info is not available for project : " + projectTechName);
            }
            return null;
        } else {
            if (logger.isTraceEnabled()) {
                logger.trace("Git info is available for project: " + projectTechName);
                logger.trace("Git repository directory: " + repo.getAbsolutePath());
            }
        }

        try (Git git = Git.open(repo)) {
            Repository gitRepository = git.getRepository();
            try (RevWalk revWalk = new RevWalk(gitRepository)) {
                revWalk.markStart(revWalk.parseCommit(gitRepository.resolve(Constants.HEAD)));
                // The path is made relative to the workspace root, not to the repository folder
                // that was found.
                String repoRelativePath = path.makeRelativeTo(workspace).toString();
                // A follow filter tracks the path across renames, using the repository's diff
                // configuration for rename detection.
                revWalk.setTreeFilter(FollowFilter.create(repoRelativePath, gitRepository.getConfig().get(DiffConfig.KEY)));
                RevCommitList<RevCommit> list = new RevCommitList<>();
                list.source(revWalk);
                // fillTo(0) loads only up to index 0, so the walk stops after the newest matching
                // commit.
                list.fillTo(0);
                return !list.isEmpty() ? list.get(0) : null;
            }
        }
    }

    /**
     * Returns null when the ".repositories" folder is missing or has no mapping for the project.
     */
    private File getRepo(String projectTechName) {
        IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        File repo = null;
        IPath arrangedRepo = workspace.append(".repositories");
        if (arrangedRepo.toFile().exists()) {
            String repoFolderName = getRepositoryByProject(projectTechName);
            if (repoFolderName != null) {
                repo = arrangedRepo.append(repoFolderName).toFile();
            }
        }
        if (repo == null && logger.isTraceEnabled()) {
            logger.trace("Please setup the original git repository in the folder: " + arrangedRepo.toPortableString());
        }
        return repo;
    }

    /**
     * Each folder directly under ".repositories" that contains ".git" is a repository, and each
     * non-".git" subdirectory in it is treated as a project. For example,
     * ".repositories/repoA/PROJ" maps "PROJ" to "repoA". If two repositories hold the same project
     * name, whichever is listed last wins.
     */
    private static String getRepositoryByProject(String projectTechName) {
        if (projectToRepoMap == null) {
            projectToRepoMap = new HashMap<>();
            File base = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".repositories").toFile();
            File[] repositories = base.listFiles(f -> new File(f, ".git").exists());
            if (repositories != null) {
                for (File repository : repositories) {
                    Stream.of(repository.listFiles(f -> !".git".equals(f.getName()) && f.isDirectory()))
                            .forEach(f -> projectToRepoMap.put(f.getName(), repository.getName()));
                }
            }
        }
        return projectToRepoMap.get(projectTechName);
    }

    @Override
    public String getProjectBranch(Project project) throws Exception {
        File repo = null;
        if (ProcessorUtilities.isCIMode()) {
            IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
            repo = getRepo(project.getTechnicalLabel());
            if (repo == null && workspace.append(".git").toFile().exists()) {
                repo = workspace.toFile();
            }
            if (repo == null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Git info is not available for project : " + project.getTechnicalLabel());
                }
                return null;
            }
        }

        String branch = null;
        if (repo != null) {
            try (Repository repository = Git.open(repo).getRepository();
                    Git git = new Git(repository);
                    RevWalk revWalk = new RevWalk(repository);) {
                branch = repository.getBranch();
                // HEAD counts as detached when it differs from refs/heads/<branch>, including when
                // that ref does not resolve at all.
                boolean detached = !repository.resolve(Constants.HEAD).equals(repository.resolve(Constants.R_HEADS + branch));
                if (detached) {
                    // First check tag related
                    ObjectId headId = repository.resolve(Constants.HEAD);
                    RevCommit headCommit = revWalk.parseCommit(headId);
                    String tagName = null;
                    List<Ref> tagRefs = git.tagList().call();
                    for (Ref tagRef : tagRefs) {
                        // Annotated tags are peeled to the commit they point at; lightweight tags
                        // have no peeled id, so their own object id is compared.
                        Ref peeled = repository.getRefDatabase().peel(tagRef);
                        ObjectId targetId = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId()
                                : tagRef.getObjectId();
                        if (targetId.equals(headCommit.getId())) {
                            tagName = Repository.shortenRefName(tagRef.getName());
                            // The first tag found pointing at HEAD is used, and any others are
                            // ignored.
                            break;
                        }
                    }
                    if (tagName != null) {
                        branch = "tags/" + tagName;
                    }
                } else if (!"main".equals(branch) && !"master".equals(branch)) {
                    branch = "branches/" + branch;
                }
            }
        }

        return branch;
    }

}
