/*
 * Connects a project's Eclipse workspace copy to a Git repository and keeps it in step with its
 * remote. At logon, initProjectRepository picks one handler mode from the branch selection and the
 * offline flag: offline, read-only on a tag, normal against the remote, or local. It then opens,
 * clones or migrates the repository and may fetch and merge at once. Later updates go through
 * updateMainAndRefProjects and fetchAndMerge. These fetch the main and referenced projects in
 * parallel jobs, then merge each under a fitting scheduling rule and notify pulled-event listeners
 * loaded from an extension point. State shared across calls includes a static resource-change
 * listener collection, lazily cached static services, the commit strategy and the commit log
 * pattern.
 */
package org.talend.repository.gitprovider.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.OperationCancelException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.extensions.ExtensionImplementationProvider;
import org.talend.commons.utils.workbench.extensions.ExtensionPointLimiterImpl;
import org.talend.commons.utils.workbench.extensions.IExtensionPointLimiter;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.FolderHelper;
import org.talend.core.repository.model.provider.GitContentServiceProviderManager;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.GitFolderHelper;
import org.talend.repository.gitprovider.commits.GitCommitHelper;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.schedulingrule.RuleScheduler;
import org.talend.repository.gitprovider.settings.GitProjectSettingsManager;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.RuleUtil;
import org.talend.repository.model.URIHelper;
import org.talend.repository.remoteprovider.AbstractRemoteProviderRepositoryFactory;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.io.FilesUtils;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;
import org.xml.sax.SAXParseException;

/**
 * Repository factory for Git-backed projects; the static members below are shared by every
 * instance, so listener registration and service lookups happen once per JVM rather than once per
 * factory.
 */
public class GitBaseRepositoryFactory extends AbstractRemoteProviderRepositoryFactory {

	private static Logger log=Logger.getLogger(GitBaseRepositoryFactory.class);
    public static final String GIT = "GIT";

    private static final String PROP_DEFAULT_BRANCH = "talend.studio.git.conf.defaultBranch";

    /**
     * Set from the project URL during a non-offline initProjectRepository and passed to commit in
     * migrateRefProjectSettingForTag; it stays null until such a logon has run.
     */
    protected String commitLogPattern;

    /**
     * Read through getCommitStratey by checkCommitMode, isModified and the tag migration;
     * isModified also copes with it being null by falling back to the factory's handler.
     */
    protected GitCommitAbstractStrategy gitCommitStrategy;

    /**
     * Commit handle
     */
    protected GitCommitHelper gitCommitHandler;

    private boolean revertOrCommitCancelled;
    
    /**
     * Looked up once when the instance is built and kept for the factory's lifetime.
     */
    public final IGITUIContentService service = GitUIContentServiceProviderManager.getGitUIContentService();

    /**
     * Used when a branch selection ends with "branches/" and so names no branch, for example an
     * empty branch part in the stored selection.
     */
    public String getDefaultBranch(Project project) {
        return IGITProviderService.get().getDefaultBranch(project);
    }

    /**
     * Static, so it holds the one listener that addProjectListener registers with the workspace;
     * later logons rebind that listener instead of registering another, and removeProjectListener
     * only disables it.
     */
    private static Collection<GitResourceChangeListener> previousListeners=new ArrayList<>();
    /**
     * Before logon.
     */
    public void beforeLogon(IProgressMonitor monitor, Project project) throws PersistenceException {
        final IProject eclipseProject = getEclipseProject(project);
        configureProject(eclipseProject);
        updateLockStatus();
        handleTalendProject(eclipseProject, project);

    }

    /**
     * Initializes the repository of the given project for the selected branch.
     */
    public void initProjectRepository(Project project, String branchForMainProject) throws PersistenceException {
        // Resolves the branch, chooses exactly one handler mode, aligns the Eclipse project with
        // the checkout folder, obtains the repository by opening, migrating or cloning it,
        // optionally fetches and merges, and records the branch in preferences; any exception
        // leaves as a PersistenceException.
        updateTechnicalProjectName(project);
        String branchSelection = "";
        boolean offlineMode = getRepositoryContext().isOffline();
        // A selection such as "branches/" carries no branch name, so the project's default branch
        // is used instead.
        branchSelection = checkAndGetCurrentBranch(project);

        if (branchSelection.endsWith("branches/")) {
            branchSelection = getDefaultBranch(project);
        }
        boolean onTag = false, onRemote = false, onLocal = false;
        String repositoryPath = null;
        String branch = "";

        try {

            // Online, a "tags/..." selection means read-only on a tag, while "branches/...",
            // "master" or "main" go through checkLogonMode to choose local or normal; offline
            // leaves all three flags false and the offline branch below handles it.
            if (!offlineMode && branchSelection.startsWith("tags/")) {
                onTag = true;
            } else if (!offlineMode && (branchSelection.startsWith("branches/")
                    || branchSelection.equals("master")||"main".equals(branchSelection))) {
                int logonMode = checkLogonMode(project, branchSelection);
                if (logonMode == RemoteHandler.LOCAL_MODE) {
                    onLocal = true;
                } else if (logonMode == RemoteHandler.NORMAL_MODE) {
                    onRemote = true;
                }
            }

            branch = branchSelection;

            // The branch is registered on the project manager before any handler is requested,
            // presumably so handler creation sees the chosen branch.
            ProjectManager.getInstance().setMainProjectBranch(project, branch);
            GitHandler gh = null;
            //oldModeHandler is used for auto migrate
            GitHandler oldModeHandler = null;
            GitHandlerFactory.resetUserEmailSetting();

            // The checkout folder depends on whether standard mode is active, so the same project
            // and branch can map to different folders in the two layouts.
            String checkoutProjectPath=GITUtil.getProjectPath(project,branchSelection,GITUtil.isStandardMode());
            IProject eclipseProject = getEclipseProject(project);
            try {
                // The existing Eclipse project is realigned when it points elsewhere, or always in
                // standard mode; if the checkout folder exists the project is relinked to it,
                // otherwise, only when online, the project is deleted with deleteContent false so
                // files on disk are kept and it can be recreated later.
                if (eclipseProject.exists()
                        && (!StringUtils.equals(eclipseProject.getLocation().toPortableString(), checkoutProjectPath)||GITUtil.isStandardMode())) {
                	File workfolder = new File(checkoutProjectPath);
                	if(workfolder.exists()) {
                		GITUtil.adjustEclipseProject(project.getTechnicalLabel(),getEclipseProject(project) , checkoutProjectPath);
                	}
                	else {
                		if(!offlineMode) {
                			eclipseProject.delete(false,true, null);
                		}
                	}
                }
            }catch (Exception e1) {
            	ExceptionHandler.process(e1);
            }
            // Strategies are computed here for the current project state and again at the end once
            // the repository is open.
            computeStrategies(eclipseProject, project);

            // In each mode, a standard-mode handler with no repository on disk also gets a handler
            // in the other layout; that second handler is what the online path can migrate from.
            if (offlineMode) {
                gh = GitHandlerFactory.getHandler(project, RemoteHandler.OFFLINE_MODE);
                if(gh.isStandardMode() && !gh.existedRepository())
                	oldModeHandler = GitHandlerFactory.getHandler(project, RemoteHandler.OFFLINE_MODE, false,!gh.isStandardMode());

                getRepositoryContext().setEditableAsReadOnly(true);
            } else if (onTag) {
                gh = GitHandlerFactory.getHandler(project, RemoteHandler.READONLY_MODE, false);
                if(gh.isStandardMode() && !gh.existedRepository())
                	oldModeHandler = GitHandlerFactory.getHandler(project, RemoteHandler.OFFLINE_MODE, false,!gh.isStandardMode());
                getRepositoryContext().setEditableAsReadOnly(true);
                ProjectManager.getInstance().setMainProjectBranch(project, branch);
            } else if (onRemote) {
                int mode = RemoteHandler.NORMAL_MODE;
                // A user who is read-only on the project, or a forced read-only context,
                // downgrades the handler to READONLY_MODE and marks editable items read-only.
                if (isUserReadOnlyOnCurrentProject() || getRepositoryContext().isForceReadOnly()) {
                    mode = RemoteHandler.READONLY_MODE;
                    getRepositoryContext().setEditableAsReadOnly(true);
                } else {
                    getRepositoryContext().setEditableAsReadOnly(false);
                }
                gh = GitHandlerFactory.getHandler(project, mode, false);
                if(gh.isStandardMode() && !gh.existedRepository())
                	oldModeHandler = GitHandlerFactory.getHandler(project, mode, false,!gh.isStandardMode());
            } else if (onLocal) {
                int mode = RemoteHandler.LOCAL_MODE;
                if (isUserReadOnlyOnCurrentProject() || getRepositoryContext().isForceReadOnly()) {
                    mode = RemoteHandler.READONLY_MODE;
                    getRepositoryContext().setEditableAsReadOnly(true);
                } else {
                    getRepositoryContext().setEditableAsReadOnly(false);
                }
                gh = GitHandlerFactory.getHandler(project, mode, false);
                if(gh.isStandardMode() && !gh.existedRepository())
                	oldModeHandler = GitHandlerFactory.getHandler(project, mode, false,!gh.isStandardMode());
            }
            // A handler factory failure is surfaced here as the original exception, and the outer
            // catch then wraps it.
            if (gh==null && GitHandlerFactory.getException()!=null) {
                	throw GitHandlerFactory.getException();
            }

            repositoryPath = gh.getRepositoryPathFromUrl(project.getEmfProject());
            ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());

            // Offline mode never deletes or recreates the Eclipse project, so it is only relinked
            // to the checkout folder.
            if(gh.getMode()==RemoteHandler.OFFLINE_MODE && (!StringUtils.equals(eclipseProject.getLocation().toPortableString(), checkoutProjectPath)||gh.isStandardMode())) {
            	GITUtil.adjustEclipseProject(project.getTechnicalLabel(),getEclipseProject(project) , checkoutProjectPath);
            }
            if (!offlineMode) {
                ProjectManager.getInstance().setCurrentBranchURL(project, projectUrl.toUrl());

                // An existing repository is opened; otherwise an old-layout repository is migrated
                // into the new layout; failing both, the branch is cloned. The clone drops the
                // prefix, for example "branches/dev" becomes "dev" and "tags/v1" becomes "v1",
                // while "master" is passed unchanged.
                boolean existedRepository = gh.existedRepository();
                if (existedRepository) {
                    gh.open();
                } else if(oldModeHandler!=null && oldModeHandler.existedRepository() && !oldModeHandler.isStandardMode()) {
                	autoMigrate(oldModeHandler,gh,project,eclipseProject,checkoutProjectPath);
                	existedRepository = true;
                }else {
                    String initialBranch = branch;
                    if (branch.startsWith("branches/")) {
                    	initialBranch = branch.substring("branches/".length());
                    } else if (branch.startsWith("tags/")) {
                    	initialBranch = branch.substring("tags/".length());
                    }
                    gh = gh.clone(project, repositoryPath, initialBranch);
                }
				// A missing checkout folder while the work tree lists modified files whose first
				// path segment equals the technical label means the project folder was removed
				// locally; headless logon fails, and the UI asks to commit and fails if that is
				// cancelled.
				File projectFolder = new File(checkoutProjectPath); // has project been checkout?
				if (!projectFolder.exists()) { // probably the project is deleted
					boolean deleted = false;
					try {
						gh.status();
					    for(String filePath : gh.getModifiedFiles().toArray(new String[0])) {
					    	String paths[] = filePath.split("/");
					    	if(project.getTechnicalLabel().equals(paths[0])) {
								deleted = true;
							    break;
					    	}
					    }
					} catch (Exception e) {
						 ExceptionHandler.process(e);
					}
					if (deleted) {
						log.info("Project " + project.getTechnicalLabel() + " deletion detected.");
						if (CommonsPlugin.isHeadless()) {
							throw new PersistenceException("Project " + project.getTechnicalLabel() + " deletion detected.");
						} else {
						    boolean  success= gh.getGitUIContentService().checkAndCommit(gh, null);
						    if(!success ) {
						    	 throw new PersistenceException(
				                            Messages.getString("GitBaseRepositoryFactory.cancel")); //$NON-NLS-1$

						    }
						}
					}
				}
                commitLogPattern = projectUrl.getCommitLogPattern();

                // An empty Eclipse project is created at the checkout path when none exists or the
                // current one sits elsewhere; the folder is created first so the project has a
                // location.
                if (!eclipseProject.exists() || eclipseProject.exists()&& !checkoutProjectPath.equals(eclipseProject.getLocation().toString())) {
                    if (!new File(checkoutProjectPath).exists()) {
                    FilesUtils.createFoldersIfNotExists(checkoutProjectPath);
                    }
                    createNewEmptyProject(project, getEclipseProject(project), checkoutProjectPath);
                }
                // The logon update runs only for an already existing repository in normal mode,
                // and only when updating at logon is not disabled.
                if (existedRepository && gh.getMode() == RemoteHandler.NORMAL_MODE && !getRepositoryContext().isNoUpdateWhenLogon()) {

                    // The shared record of updated handlers ensures each handler is fetched and
                    // merged at logon at most once while the record lasts.
                    Set<Object> updatedHandlers = ProjectManager.getInstance().getUpdatedRemoteHandlerRecords();
                    if (!updatedHandlers.contains(gh)) {
                        updatedHandlers.add(gh);
                        if(gh.needUpdate()) {
                    	IProgressMonitor pm =new NullProgressMonitor();
                        FetchResult fetchResult = gh.fetch(pm);
                        // No backup feature files are passed here, unlike fetchAndMerge; the merge
                        // runs under whatever job rule the calling thread holds.
                        merge(pm,fetchResult,Job.getJobManager().currentRule(),gh,null);
                    	}
                    }
                }
            }

            // Preferences store the branch without its "branches/" prefix, flagged local for local
            // and offline logons; a tag logon stores nothing.
            String branchTemp = branch;
            if (branchTemp.startsWith("branches/")) {
                branchTemp = branch.substring("branches/".length());
            }

            if (onLocal || offlineMode) {
                gh.saveBranchNameIntoPreference(project, branchTemp, true);
            } else if (onRemote) {
                gh.saveBranchNameIntoPreference(project, branchTemp, false);
            }

            // Opening problems are logged and do not abort logon.
            if (eclipseProject != null && eclipseProject.exists() && !eclipseProject.isOpen()) {
            	try {
            		eclipseProject.open(new NullProgressMonitor());
            	}catch (Exception e) {
            		ExceptionHandler.process(e);
            	}
            }
            computeStrategies(eclipseProject, project);
        } catch (Exception e) {
            // Every exception, PersistenceException included, is wrapped here, so callers see the
            // original failure as the cause.
            throw new PersistenceException(e);
        }
	}

	/**
	 * Depth-first search for branch folders: a folder holding a file named "index" is one branch,
	 * whose name is its path relative to talendDir with separators turned to "/". For example
	 * talendDir/branches/dev/index gives "branches/dev". Once a folder matches, its subfolders are
	 * not searched; dir is expected to be an existing directory.
	 */
	private static void getAllBranches(Set<String> branches, File dir, File talendDir) {
		File[] files = dir.listFiles();
		boolean foundBranch = false;
		for (File f : files) {
			if (f.isFile() && StringUtils.equals(f.getName(), "index")) {
				String branch = f.getPath().substring(talendDir.getPath().length() + 1,
						f.getPath().length() - "index".length() - 1);
				branch = branch.replace(File.separator, "/");
				foundBranch = true;
				branches.add(branch);
				break;
			}
		}
		if (!foundBranch) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllBranches(branches, f, talendDir);
				}
			}
		}
	}
	/**
	 * Label used only in migration log messages.
	 */
	private static String getModeString(GitHandler gh) {
		return gh.isStandardMode()?"Stardard":"Multiple work tree";
	}
	/**
	 * Moves an old-layout repository into the new layout. Each old branch is first registered as a
	 * read-only handler. For every handler in the opposite mode to gh, the method migrates its
	 * logon branches, stashes uncommitted work and merges that handler's stash log and ref into
	 * the base repository. The base repository is then copied without the per-branch subtree, the
	 * stash files are removed from the old base, and gh is opened.
	 */
	private void autoMigrate(GitHandler oldModeHandler, GitHandler gh, Project project, IProject eclipseProject, String checkoutProjectPath)
			throws Exception {
		String oldModeLogMsg=getModeString(oldModeHandler);
		String newModeLogMsg=getModeString(gh);

		log.info("switching git mode, from " + oldModeLogMsg + " to " + newModeLogMsg);
		if (!oldModeHandler.isStandardMode()) {
			File talendDir = new File(oldModeHandler.getBaseGitRepoDir(), "talend");
			log.info("talendDir: " + talendDir);
			Set<String> oldBranches = new HashSet<>();
			getAllBranches(oldBranches, talendDir, talendDir);
			log.info("oldBranches: " + oldBranches);
			// Only the effect of creating these read-only handlers on the factory is used; the
			// returned handlers are discarded before getHandlers is iterated.
			for (String oldBranch : oldBranches) {
				GitHandlerFactory.getHandler(project.getEmfProject(), RemoteHandler.READONLY_MODE, oldBranch, false,
						!gh.isStandardMode());
			}
			Collection<GitHandler> handlers = GitHandlerFactory.getHandlers();
			for (GitHandler hd : handlers) {
			    // Selects handlers whose mode is the opposite of the new handler's mode, that is,
			    // the handlers of the layout being migrated away from.
			    if(hd.isStandardMode()==!gh.isStandardMode()) {
					autoMigrateLogonBranches(project, (DefaultGitHandler) gh, hd);

					log.info("oldModeHandler and git repo existed, copy git repo");
					String stashKey = hd.getStashKey(hd.getRepository());
					// Stashing needs a non-empty work tree, an existing head ref and local
					// changes; an older stash under the same key is dropped first so stashCreate
					// starts from a single entry.
					if (!hd.isWorktreeEmpty()
							&& hd.refHeadExists(hd.getCurrentBranchName())
							&& !hd.status().isClean()) {
						if (hd.stashExists(stashKey)) {
							log.info("autoMigrate, stash key exists: " + stashKey);
							hd.stashDelete(stashKey);
						}
						hd.stashCreate(stashKey);
					}

					// The branch's stash log and ref are moved to the base repository's own
					// locations so they remain usable after the per-branch subtree is left behind.
					if (hd.stashExists(stashKey)) {
						File stashLogFile = Paths.get(hd.getBaseGitRepoDir().getPath(), "talend",
								hd.getCurrentBranchName(), "logs", "refs/stash").toFile();
						File targetStashFile = Paths.get(hd.getBaseGitRepoDir().getPath(), "logs",
								"refs/stash").toFile();
						mergeStashFile(stashLogFile, targetStashFile);

						File stashFile = Paths.get(hd.getBaseGitRepoDir().getPath(), "talend",
								hd.getCurrentBranchName(), "refs/stash").toFile();
						File targetFile = Paths.get(hd.getBaseGitRepoDir().getPath(), "refs/stash")
								.toFile();
						mergeStashFile(stashFile, targetFile);
					}
					hd.syncGitConfigurations();
			    }
			}
		}

		try {

			final String baseGitRepoPath = oldModeHandler.getBaseGitRepoDir().getAbsolutePath();
			// Rejects the subtree folder itself and anything whose path below the base repository
			// contains that folder as a segment; for example base/objects/... is copied while
			// base/<subtree>/branches/dev/index is not.
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.getName().equals("talend")
							|| pathname.getAbsolutePath()
									.substring(baseGitRepoPath.length())
									.contains(File.separator + "talend" + File.separator)) {
						return false;
					} else {
						return true;
					}
				}
			};

			// The final argument keeps file dates on the copies.
			FileUtils.copyDirectory(oldModeHandler.getBaseGitRepoDir(),
					gh.getBaseGitRepoDir(),filter,true);

		} catch (Exception ex) {
			// Copy failures are logged and rethrown, which aborts the logon.
			log.error(ex.getMessage(), ex);
			throw ex;
		}

		// The stash files merged into the old base are removed again after the copy; failures here
		// are only logged since the new repository already holds them.
		try {
			File targetStashFile = Paths.get(oldModeHandler.getBaseGitRepoDir().getPath(), "logs", "refs/stash")
					.toFile();
			File targetFile = Paths.get(oldModeHandler.getBaseGitRepoDir().getPath(), "refs/stash").toFile();
			if (targetStashFile.exists()) {
				targetStashFile.delete();
				log.info("cleaned targetStashFile: " + targetStashFile);
			}
			if (targetFile.exists()) {
				targetFile.delete();
				log.info("cleaned targetFile: " + targetFile);
			}

		} catch (Exception e) {
			CommonExceptionHandler.process(e);
		}
		gh.open();
		log.info("auto migration done for project: " + project.getTechnicalLabel());
	}

	/**
	 * Copies the old handler's logged-on branches into the new handler's preferences, skipping any
	 * already recorded there; the local flag is computed against the old layout.
	 */
	private static void autoMigrateLogonBranches(Project project, DefaultGitHandler gh, GitHandler oldModeHandler)
			throws PersistenceException, JSONException {
		List<String> branches = oldModeHandler.getLocalBranchesLogoned(project);
		List<String> branchesStandard = gh.getLocalBranchesLogoned(project);
		for (String branch : branches) {
			if (!branchesStandard.contains(branch)) {
				boolean isLocal = GITUtil.isLocal(project, branch, oldModeHandler.isStandardMode());
				gh.saveBranchNameIntoPreference(project, branch, isLocal);
				log.info("migrated logon branches for project: " + project.getTechnicalLabel() + ", branch: " + branch
						+ ", isLocal: " + isLocal);
			}
		}
	}

	/**
	 * Missing source is a no-op and a missing target becomes a plain copy; otherwise each source
	 * line absent from the target, as read before any appending, is appended with "\n". For
	 * example, target [a, b] and source [b, c] yields [a, b, c].
	 */
	private static void mergeStashFile(File srcFile, File targetFile) throws IOException {
		if (!srcFile.exists()) {
			return;
		}
		if (targetFile.exists()) {
			List<String> existingLines = FileUtils.readLines(targetFile);
			List<String> newLines = FileUtils.readLines(srcFile);
			for (String line : newLines) {
				if (!existingLines.contains(line)) {
					FileUtils.write(targetFile, line + "\n", true);
				}
			}
		} else {
			FileUtils.copyFile(srcFile, targetFile);
		}
	}

    /**
     * With a listener already known, it is rebound to this project, the current project's handler
     * and this factory, and then re-enabled; otherwise a new one is created, registered with the
     * workspace and remembered. Either way only one listener is ever registered through here.
     */
    protected void addProjectListener(IProject project) throws Exception {
        Project genProject = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(genProject, false);
        if (previousListeners != null && !previousListeners.isEmpty()) {
            for (GitResourceChangeListener listener : previousListeners) {
                listener.setProject(project);
                listener.setGitHandler(gitHandler);
                listener.setRepositoryFactory(this);
                listener.setShouldWork(true);
            }
            return;
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        GitResourceChangeListener listener = new GitResourceChangeListener();
        listener.setProject(project);
        listener.setGitHandler(gitHandler);
        listener.setRepositoryFactory(this);
        listener.setShouldWork(true);
        workspace.addResourceChangeListener(listener);
        previousListeners.add(listener);
    }

    /**
     * The listener stays registered with the workspace; clearing its handler and project and
     * turning it off is what stops it reacting between logons.
     */
    protected void removeProjectListener(IProject project) {
        if (previousListeners != null && !previousListeners.isEmpty()) {
            for (GitResourceChangeListener listener : previousListeners) {
                listener.setGitHandler(null);
                listener.setProject(null);
                listener.setShouldWork(false);
            }
            return;
        }
    }

    /**
     * Opens the project if needed, logging any failure, and mutes the listener before mapping the
     * project to the Git provider; a mapping failure aborts logon as a PersistenceException.
     */
    private void configureProject(IProject project) throws PersistenceException {
        if (!project.isOpen()) {
            try {
            	project.open(new NullProgressMonitor());
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
        removeProjectListener(project);

        try {
            RepositoryProvider.map(project, "org.talend.repository.gitprovider.GitRepositoryProvider");
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * The listener is attached only after the superclass logon work, and a failure is rethrown
     * unchecked because this override cannot throw checked exceptions.
     */
    @Override
    public void afterLogon(IProgressMonitor monitor) {
        super.afterLogon(monitor);

        Project project = ProjectManager.getInstance().getCurrentProject();

        try {
            addProjectListener(getEclipseProject(project));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decides whether the project is logged on in local mode or in normal mode.
     */
    private int checkLogonMode(Project project, String branch) throws PersistenceException, JSONException {
        if (CommonsPlugin.isHeadless()) {
            return RemoteHandler.NORMAL_MODE;
        } else if (IGITNavigatorService.get().isLegacyMode()) {
            return RemoteHandler.NORMAL_MODE;
        } else if (project.equals(ProjectManager.getInstance().getCurrentProject())) {
            if (getRepositoryContext().isNoUpdateWhenLogon()) {
                return RemoteHandler.LOCAL_MODE;
            }
        } else if (GITUtil.isLocal(project, branch)) {
            return RemoteHandler.LOCAL_MODE;
        }
        return RemoteHandler.NORMAL_MODE;
    }

	/**
	 * Runs the logon in its own forced transaction with the update manager off, then rethrows any
	 * captured persistence error before any login error.
	 */
	public void logOnProject(final IProgressMonitor monitor, final Project project)
			throws PersistenceException, LoginException {
		String log = this.messageHelper.getLogOnProjectMsg(project);

		RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {

			public void run() throws PersistenceException, LoginException {
				logOnProjectDelegate(monitor, project);
			}

		};
		repositoryWorkUnit.setAvoidUpdate(true); // no use update manager
		repositoryWorkUnit.setForceTransaction(true); // use it in a alone
														// transaction

		executeRepositoryWorkUnit(repositoryWorkUnit);
		repositoryWorkUnit.throwPersistenceExceptionIfAny();
		repositoryWorkUnit.throwLoginExceptionIfAny();
	}

	/**
	 * Offline logon never creates the empty project.
	 */
	private void createNewEmptyProject(Project project, IProject eclipseProject, String projectPath)
			throws PersistenceException {
		if (getRepositoryContext().isOffline()) {
			return;
		}

		GITUtil.createNewEmptyProject(project, eclipseProject, projectPath);
	}

	/**
	 * Updates the main and referenced projects from their remotes.
	 */
	protected void updateMainAndRefProjects(RepositoryWorkUnit workUnit) throws PersistenceException {
		// The in-progress flag is set only when not already set, and cleared in finally only by
		// the call that set it, so nested calls leave an outer operation's flag alone.
		boolean originalOperationInProgress = false;
		try {
            originalOperationInProgress = hasOperationInProgress();
		    if (!originalOperationInProgress) {
		        setOperationInProgress(true, workUnit);
		    }
			Project mainProject = getRepositoryContext().getProject();

			String branchName = checkAndGetCurrentBranch(mainProject);
			boolean onTag = branchName.startsWith("tags/");
			GitHandler mainGitHandler = GitHandlerFactory.getHandler(mainProject);
			// A local-mode handler with a logged-on project does no network update and only
			// reconciles deleted refs against its local tags.
			if (mainGitHandler.getMode() == RemoteHandler.LOCAL_MODE && isLoggedOnProject()) {
				Map<String, Ref> tagsOld = mainGitHandler.getRepository().getRefDatabase()
						.getRefs("refs/tags/");
				mainGitHandler.updateDeleteRefs(mainProject, tagsOld);
				return;
			}

			if (mainGitHandler.getMode() == RemoteHandler.OFFLINE_MODE
					|| mainGitHandler.getMode() == RemoteHandler.LOCAL_MODE || onTag) {
				// fetch on logon, not here
				return;
			}
            
			fetchAndMerge(new NullProgressMonitor());

		} catch (PersistenceException e) {
            throw e;
		} catch (Exception e) {
			throw new PersistenceException(e);
		} finally {
		    if (!originalOperationInProgress) {
	            setOperationInProgress(false);
		    }
		}
	}
	
	/**
	 * Fetches in parallel, then merges one by one. Handlers are gathered with the main project
	 * first, then referenced projects needing update with duplicates skipped. Their
	 * required-feature temp files are also collected. A standard-mode main handler whose mode is
	 * -1 ends the call at once, and errors while checking a handler are logged and that handler
	 * skipped.
	 */
	public void fetchAndMerge(IProgressMonitor pm) throws PersistenceException {
		try {
			Project mainProject = getRepositoryContext().getProject();
			GitHandler mainGitHandler = GitHandlerFactory.getHandler(mainProject);

			if (mainGitHandler.isStandardMode()) {
				if(mainGitHandler.getMode()==-1) {
					return;
				}
			}
			List<Project> refProjects = ProjectManager.getInstance().getAllReferencedProjects();

			List<GitHandler> handlers = new ArrayList<>();
			try {
				if(mainGitHandler.needUpdate()) {
				handlers.add(mainGitHandler);
				}
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
			Set<String> backupFiles = new HashSet<>();
			Set<String> backupFilesMainProject = mainGitHandler.requiredFeatureTempFile();
			if (backupFilesMainProject != null && !backupFilesMainProject.isEmpty()) {
				backupFiles.addAll(backupFilesMainProject);
			}
			for (Project refProject : refProjects) {
				try {
					GitHandler gitHandler = GitHandlerFactory.getHandler(refProject);
					if (gitHandler.needUpdate() && !handlers.contains(gitHandler)) {
						handlers.add(gitHandler);
						Set<String> backupFilesPerProject = gitHandler.requiredFeatureTempFile();
						if (backupFilesPerProject != null && !backupFilesPerProject.isEmpty()) {
							backupFiles.addAll(backupFilesPerProject);
						}
					}
				} catch (Exception e) {
					ExceptionHandler.process(e);
				}
			}
			List<Job> fetchJobs = new ArrayList<>(handlers.size());
			// Synchronized because the fetch jobs write into it from their own threads; a failed
			// fetch leaves no entry, so its merge receives a null fetch result.
			final Map<GitHandler, FetchResult> fetchResultMap = Collections.synchronizedMap(new HashMap<>());
			
			for (GitHandler handler : handlers) {
				Job fetchJob = new Job(Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.fetch",
						handler.getGitServerUrlFormatted())) { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						try {
							FetchResult fetchResult = handler.fetch(monitor);
							fetchResultMap.put(handler, fetchResult);
						} catch (Exception e) {
							ExceptionHandler.process(e);
						}
						return Status.OK_STATUS;
					}
				};
				// Fetch jobs run without a scheduling rule so they can overlap each other and the
				// caller.
				fetchJob.setRule(null);
				fetchJob.setUser(false);
				fetchJob.schedule();
				fetchJobs.add(fetchJob);
			}
			if (pm != null) {
				pm.beginTask(Messages.getString("GitBaseRepositoryFactory.waitFetchFinish"), IProgressMonitor.UNKNOWN);
			}
			// Jobs are awaited in order, and cancellation is checked only between waits, so an
			// already running wait is not interrupted.
			for (Job fetchJob : fetchJobs) {
				if (pm != null && pm.isCanceled()) {
					throw new PersistenceException(
							Messages.getString("GitBaseRepositoryFactory.waitFetchFinish.cancel")); //$NON-NLS-1$
				}
				waitingFinish(fetchJob);
			}
			if (pm != null) {
				pm.beginTask("", IProgressMonitor.UNKNOWN);
			}
			ISchedulingRule currentRule = Job.getJobManager().currentRule();
			// Merging walks the list backwards, so referenced projects are merged before the main
			// project, which was added first.
			for (int i = handlers.size() - 1; i >= 0; i--) {
				GitHandler handler = handlers.get(i);
				// Any handler not in normal mode must pass canMerge against its remote branch, or
				// the whole update stops with OperationCancelException.
				if (handler.getMode() != GitHandler.NORMAL_MODE) {
					boolean canMerge = handler.canMerge(pm, handler.getRemoteBranch());
					if (!canMerge) {
						throw new OperationCancelException("Can't merge");
					}
				}
				if (pm != null) {
					if (pm.isCanceled()) {
						throw new PersistenceException(Messages.getString("GitBaseRepositoryFactory.merging.cancel")); //$NON-NLS-1$
					}
					pm.beginTask(Messages.getString("GitBaseRepositoryFactory.merging",
							handler.getGitServerUrlFormatted()), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				}
				merge(pm,fetchResultMap.get(handler),currentRule,handler,backupFiles);
				if (pm != null) {
					pm.beginTask("", IProgressMonitor.UNKNOWN);
				}
			}
		} catch (PersistenceException e) {
			throw e;
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}
	
	/**
	 * With no current rule, or a current rule that contains the repository's rule, the merge runs
	 * inline on this thread. Otherwise it runs in a job holding the repository's rule, with a rule
	 * scheduler set to avoid deadlock. This thread waits for the job and rethrows any exception it
	 * recorded.
	 */
	private void merge(IProgressMonitor pm,FetchResult fetchResult,ISchedulingRule currentRule, GitHandler handler, Set<String> backupFiles) throws Exception {
		ISchedulingRule newSchedulingRule = null;
		if (currentRule != null) {
			newSchedulingRule = currentRule;
			ISchedulingRule schedulingRule = RuleUtil.getRule(handler.getRepository());
			if (newSchedulingRule.contains(schedulingRule)) {
				newSchedulingRule = currentRule;
			} else {
				newSchedulingRule = schedulingRule;
			}
		}
		if (newSchedulingRule == currentRule) {
			doMerge(fetchResult, handler, pm, backupFiles);
		} else {
			GitSchedulingRuleManager.getInstance().updateRuleScheduler(newSchedulingRule, new RuleScheduler() {

				@Override
				protected boolean needToAvoidDeadLock() {
					return true;
				}
			});
			GitSchedulingRuleManager.getInstance().updateShedulingRuleThread(newSchedulingRule, null);

			// Array slot lets the job hand its exception back to the waiting thread.
			final Exception[] excpt = new Exception[1];

			Job updateJob = new Job(Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.merge",
					handler.getGitServerUrlFormatted())) { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					try {
						doMerge(fetchResult, handler, monitor, backupFiles);
					} catch (Exception e) {
						excpt[0] = e;
					}
					return Status.OK_STATUS;
				}
			};
			updateJob.setRule(newSchedulingRule);
			updateJob.setUser(false);
			updateJob.schedule();
			waitingFinish(updateJob);

			if (excpt[0] != null) {
				throw excpt[0];
			}
		}
	}
	
	/**
	 * Runs the merge as one workspace operation with AVOID_UPDATE under the default Git rule. It
	 * merges the remote branch, then refreshes every project mapped to the repository. Finally it
	 * wraps the fetch and merge results in a PullResult named "origin" and notifies pulled-event
	 * listeners. In the UI an already up-to-date merge ends before refresh and notification;
	 * headless runs always notify.
	 */
	private void doMerge(final FetchResult fetchResult , final GitHandler handler, final IProgressMonitor monitor, final Set<String> backupFiles)
			throws Exception {

		// IWorkspaceRunnable.run may only throw CoreException, so other failures are carried out
		// through this slot and rethrown after the workspace run returns.
		final Exception[] expt = new Exception[1];
		IWorkspaceRunnable action = new IWorkspaceRunnable() {

			public void run(IProgressMonitor pm) throws CoreException {
				try {
					// report progress on the caller's monitor
					pm = monitor;
					if (pm != null) {
						pm.beginTask(
								Messages.getString("GitBaseRepositoryFactory.doMerge", handler.getGitServerUrlFormatted()),
								IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					}
					MergeResult mergeResult= handler.merge(handler.getRemoteBranch(),pm);
					if (mergeResult.getMergeStatus() == MergeResult.MergeStatus.ALREADY_UP_TO_DATE && (!CommonsPlugin.isHeadless())) {
						return;
					}
					IProject[] projects = RuleUtil.getProjects(handler.getRepository());
					for (IProject project : projects) {
						try {
							if (project.exists()) {
								// Each project refresh failure is logged on its own so the
								// remaining projects still refresh.
								project.refreshLocal(IProject.DEPTH_INFINITE, pm);
							}
						} catch (Exception e) {
							ExceptionHandler.process(e);
						}
					}
					PullResult pullResult = new PullResult(fetchResult,"origin",mergeResult);
					if (pullResult != null) {
						if (pm != null) {
							pm.beginTask(Messages.getString("GitBaseRepositoryFactory.updateProjectSettings"),
									IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						}
						// Attaches the required-feature temp files gathered before the merge so
						// listeners can compare against the state before it.
						pullResult.addFilesBeforeMerged("required.features", backupFiles);
						firePulledEvent(handler, pullResult);
					}

				} catch (Exception e1) {
					expt[0] = e1;
				} finally {
					if (pm != null) {
						pm.beginTask("", IProgressMonitor.UNKNOWN);
					}
				}
			}

		};
		ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
				.getDefaultGitSchedulingRule(Job.getJobManager().currentRule());
		IProgressMonitor ipm = monitor;
		// The workspace run gets a monitor even when the caller passed none; the runnable itself
		// still uses the caller's possibly null monitor.
		if (ipm == null) {
			ipm = new NullProgressMonitor();
		}
		ResourcesPlugin.getWorkspace().run(action, rule, IWorkspace.AVOID_UPDATE, ipm);
		if (expt[0] != null) {
			throw expt[0];
		}
	}

    /**
     * Strategies are recomputed only when the manual-commit setting no longer matches the current
     * strategy; recomputation failures are logged.
     */
    protected void checkCommitMode() {
        GitProjectSettingsManager settingManager = GitProjectSettingsManager.instance();
        GitCommitAbstractStrategy commitStrategy = getCommitStratey();
        if (settingManager.useManualCommitMode() == commitStrategy.useManualCommit()) {
            return;
        } else {
            try {
                Project project = ProjectManager.getInstance().getCurrentProject();
                IProject eclipseProject = getEclipseProject(project);
                computeStrategies(eclipseProject, project);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }
    
	/**
	 * Volatile so job threads see the change made by the UI thread while it waits on a job.
	 */
	private volatile boolean forbidUIThreadRWUCall = false;

	protected boolean isForbidUIThreadRWUCall() {
		return forbidUIThreadRWUCall;
	}

	protected void setForbidUIThreadRWUCall(boolean forbid) {
		this.forbidUIThreadRWUCall = forbid;
	}
	
    /**
     * The flag is raised only when the calling thread is the UI thread of a non-headless run, and
     * is cleared in finally even if the wait fails.
     */
    private void waitingFinish(Job job) throws Exception {
        boolean isInUIThread = (!CommonsPlugin.isHeadless() && Display.getCurrent() != null);
        try {
            if (isInUIThread) {
                setForbidUIThreadRWUCall(true);
            }

            MergeUtils.waitingFinish(job);
        } finally {
            if (isInUIThread) {
                setForbidUIThreadRWUCall(false);
            }
        }
    }

	/**
	 * Updates the main and referenced projects.
	 * @throws PersistenceException
	 */
	protected void doInitialize() throws PersistenceException {
		updateMainAndRefProjects(null);
	}

	/**
	 * Create the .gitignore file of the project.
	 * 
	 * @param eclipseProject
	 * @throws CoreException
	 */
	protected void createGitIgnoreFile(IProject eclipseProject) throws CoreException {
		GITUtil.createGitIgnoreFile(eclipseProject);
	}

	protected String getViewDescriptionPrefix() {
		return GIT;
	}

	/**
	 * The project URL holds a JSON object, and its "location" value is returned; a null project
	 * yields an empty string.
	 */
	protected String getLocation(Project project) throws JSONException {
		String location = "";
		if (project != null) {
			String url = project.getEmfProject().getUrl();
			JSONObject jsonObj = new JSONObject(url);
			location = jsonObj.getString("location");
		}
		return location;
	}
	/**
	 * Null means no listener was contributed, which lets both fire methods skip their loops.
	 */
	private static List<IGitPulledEventListener> pullEventListeners = null;

	static{
        initAllListeners();
    }

    /**
     * Instantiates the class attribute of each contribution; a contribution that fails to load
     * becomes null, and an empty result is stored as null.
     */
    private static void initAllListeners() {
        if (pullEventListeners == null) {
            final IExtensionPointLimiter actionExtensionPoint = new ExtensionPointLimiterImpl(
                    "org.talend.repository.gitprovider.pulledEventListener", "listener");
            ExtensionImplementationProvider<IGitPulledEventListener> provider = new ExtensionImplementationProvider<IGitPulledEventListener>(
                    actionExtensionPoint) {

                @Override
                protected IGitPulledEventListener createImplementation(IExtension extension,
                        IExtensionPointLimiter extensionPointLimiter, IConfigurationElement configurationElement) {
                    try {
                        IGitPulledEventListener listener = (IGitPulledEventListener) configurationElement
                                .createExecutableExtension("class"); //$NON-NLS-1$
                        return listener;
                    } catch (CoreException e) {
                        return null;
                    }

                }
            };
            pullEventListeners = provider.createInstances();
            if (pullEventListeners != null && pullEventListeners.isEmpty()) {
                pullEventListeners = null;
            }
        }
    }

	/**
	 * Each listener's failure is logged separately so later listeners are still notified.
	 */
	public void firePulledEvent(GitHandler gh, PullResult pullResult) throws Exception {
        if (pullEventListeners != null) {
            for (IGitPulledEventListener listener : pullEventListeners) {
                try {
                    listener.onNotify(gh, pullResult);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Uses the same listeners as firePulledEvent but the changed-files overload of onNotify.
     */
    public void fireFileChangedEvent(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        if (pullEventListeners != null) {
            for (IGitPulledEventListener listener : pullEventListeners) {
                try {
                    listener.onNotify(gh, changedFiles);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    protected FolderHelper getFolderHelper(org.talend.core.model.properties.Project emfProject) {
        return GitFolderHelper.createInstance(emfProject, null);
    }

    /**
     * The marker is added only when the folder ended up existing and has no marker yet; a creation
     * failure is logged rather than failing folder creation.
     */
    @Override
    protected void createFolder(IFolder folder) throws PersistenceException {
        super.createFolder(folder);
        if (folder.exists()) {
            // create marker file so that the folder is kept by git
            IFile file = folder.getFile(".gitkeep");
            if (!file.exists()) {
                try {
                    file.create(new ByteArrayInputStream(new byte[0]), true, null);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    public boolean isOnTag(Project project) {
        String branch = ProjectManager.getCurrentBranchLabel(project);
        return branch.startsWith("tags/");
    }

    /**
     * Uses the commit strategy's handler when there is one, else the current project's handler. It
     * resolves the argument to a workspace resource and makes its location relative to the work
     * tree. That path is then looked up in the handler's modified files. For example
     * /repo/P/x.item under work tree /repo checks "P/x.item"; unknown types, missing resources and
     * any exception give false.
     */
    public boolean isModified(Object propertyObj) {
        try {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            GitHandler gitHandler = Optional.ofNullable(getCommitStratey()).map(s -> s.getGitCommitHelper())
                    .map(h -> h.getGitHandler()).orElse(null);
            if (gitHandler == null) {
                gitHandler = GitHandlerFactory.getHandler(currentProject);
            }
            Object o = null;
            if (propertyObj instanceof Property) {
            	Property property = (Property)propertyObj;
                // Folder items have no own file, so their folder is located through the folder
                // helper's full path.
                if (property.getItem() instanceof FolderItem) {
                    FolderItem folderItem = (FolderItem) property.getItem();
                    FolderHelper folderHelper = getFolderHelper(currentProject.getEmfProject());
                    o = ResourceUtils.getProject(currentProject).getFolder(folderHelper.getFullFolderPath(folderItem));
                } else {
                    Resource resource = property.eResource();
                    if (resource == null) {
                        // maybe deleted
                        return false;
                    }
                    o = URIHelper.getFile(resource.getURI());
                }
            } else if (propertyObj instanceof IResource) {
                o = (IResource) propertyObj;
            }
            if (o == null) {
                return false;
            }
            IPath fullPath = ((IResource) o).getLocation();

            String rootPathStr = gitHandler.getRepository().getWorkTree().getAbsolutePath();
            IPath rootPath = new Path(rootPathStr);
            return gitHandler.getModifiedFiles().contains(fullPath.makeRelativeTo(rootPath).toPortableString());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    /**
     * In normal mode a bare branch name is read as a remote-tracking branch, for example "dev"
     * becomes "origin/dev"; names starting with "origin/" or "branches/", and any branch in other
     * modes, are returned unchanged.
     */
    public String getUp2dateProjectRefBranch(ProjectReference up2dateProjectRef) {
        GitHandler gitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject(), false);
        String up2dateProjectBranch = up2dateProjectRef.getBranch();
        if (gitHandler.getMode() == RemoteHandler.NORMAL_MODE && !up2dateProjectBranch.startsWith("origin/")
                && !up2dateProjectBranch.startsWith("branches/")) {
            up2dateProjectBranch = "origin/" + up2dateProjectBranch;
        }
        return up2dateProjectBranch;
    }

	/**
	 * Static caches shared by all instances.
	 */
	private static IGitMergeUIService gitMergeUIService;
	private static IGitContentService gitContentService;

	/**
	 * When the service is not registered the result is null and the lookup is tried again on the
	 * next call.
	 */
	protected IGitMergeUIService getGitMergeUIService() {
		if (gitMergeUIService != null) {
			return gitMergeUIService;
		}
		if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
			gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
					.getService(IGitMergeUIService.class);
		}
		return gitMergeUIService;
	}


    /**
     * A null result is not cached, so the provider is asked again on the next call.
     */
    protected IGitContentService getGitContentService() {
        if (gitContentService != null) {
            return gitContentService;
        }
        gitContentService = GitContentServiceProviderManager.getGitContentService();
        return gitContentService;
    }

	/**
	 * Reports false when the merge service is absent or fails.
	 */
	protected boolean isMerging() {
		boolean isMerging = false;
		try {
			IGitMergeUIService mergeUIService = getGitMergeUIService();
			if (mergeUIService != null) {
				isMerging = mergeUIService.isMerging();
			}
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
		return isMerging;
	}

    /**
     * Commit strategy getter
     */
    public GitCommitAbstractStrategy getCommitStratey() {
        return gitCommitStrategy;
    }

    /**
     * Online only: opens or clones the branch's repository and reads the reference-projects
     * settings blob from the HEAD commit tree; null when offline or when that path is absent. The
     * walks are closed in finally on every path.
     */
    public byte[] getReferenceSettingContent(Project project, String branch) throws PersistenceException {
        if (!getRepositoryContext().isOffline()) {
            if (branch.endsWith("branches/")) {
                branch = getDefaultBranch(project);
            }

            GitHandler gh = GitHandlerFactory.getHandler(project, branch, false);
            RevWalk revWalk = null;
            TreeWalk treeWalk = null;
            try {
               
				String repositoryPath = gh.getStoreLocation();
                boolean existedRepository = gh.existedRepository();

				if (existedRepository) {
					gh.open();
				} else {
					gh = gh.clone(project, repositoryPath, ProjectManager.getCleanBranchName(branch));
				}

                Repository repo = gh.getRepository();
                ObjectId lastCommitId = repo.resolve("HEAD"); //$NON-NLS-1$
                revWalk = new RevWalk(repo);
                RevCommit commit = revWalk.parseCommit(lastCommitId);
                RevTree tree = commit.getTree();

                treeWalk = new TreeWalk(repo);
                treeWalk.addTree(tree);
                treeWalk.setRecursive(true);
                treeWalk.setFilter(
                        PathFilter.create(project.getTechnicalLabel() + "/.settings/reference_projects.settings"));
                if (treeWalk.next()) {
                    ObjectId objectId = treeWalk.getObjectId(0);
                    ObjectLoader loader = repo.open(objectId);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    loader.copyTo(out);
                    return out.toByteArray();
                }
            } catch (Exception e) {
                throw new PersistenceException(e);
            } finally {
                if (revWalk != null) {
                    revWalk.close();
                }
                if (treeWalk != null) {
                    treeWalk.close();
                }
            }
        }
        return null;
    }
    
    @Override
    public boolean isUserReadOnlyOnCurrentProject() {
    	// The provider's read-only mode overrides whatever the superclass would decide.
    	if (IGITProviderService.get().isReadOnlyMode()) {
    		return true;
    	} 
        return super.isUserReadOnlyOnCurrentProject();
    }

    /**
     * Walks commits that touched the project descriptor and writes each version to a temporary
     * file. Commits without that content, or whose content fails XML parsing, are skipped. The
     * first parseable version replaces the project's descriptor and the method returns true. Other
     * merge errors are rethrown, and false means no usable version was found.
     */
    protected boolean recoverLastUsableProject(Project project) throws Exception {
        GitHandler handler = GitHandlerFactory.getHandler(project);

        String talendProjectPath = project.getTechnicalLabel() + "/talend.project";
        // The system property sets the history depth, defaulting to -1 when unset.
        int depth = Integer.getInteger("talend.studio.git.recoverProject.log.depth", -1);
        Iterable<RevCommit> commitsLog = handler.getCommitsLog(Arrays.asList(talendProjectPath), depth);

        // get the last valid content
        IProgressMonitor monitor = new NullProgressMonitor();

        for (RevCommit commit : commitsLog) {
            Map<String, ObjectStream> streamMap = null;
            try {
                streamMap = handler.getContentStreamsFor(monitor, commit, Arrays.asList(talendProjectPath));
                ObjectStream objStream = streamMap.get(talendProjectPath);
                if (objStream == null) {
                    continue;
                }

                File file = Files.createTempFile("talend.project", null).toFile();
                file.deleteOnExit();
                FileUtils.copyInputStreamToFile(objStream, file);
                try {
                    MergeUtils.loadDom(file);
                } catch (MergeException e) {
                    if (e.getCause() instanceof SAXParseException) {
                        continue;
                    }
                    throw e;
                }

                Files.copy(file.toPath(), ProjectManager.getInstance().getResourceProject(project.getEmfProject())
                        .getFile("talend.project").getLocation().toFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

                return true;
            } finally {
                // Each commit's streams are closed in finally, including on skip and on rethrow,
                // with close failures only logged.
                Optional.ofNullable(streamMap).ifPresent(map -> {
                    map.values().forEach(stream -> {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    });
                });
            }

        }

        return false;
    }

    /**
     * Adds the reference-projects settings to a tag. It branches from the tag under a time-stamped
     * temporary name and copies the settings file from the tag's checkout. It then stages and
     * commits the file and creates a tag with the tag's bare name from the temporary branch. The
     * temporary branch is deleted at the end.
     */
    protected void migrateRefProjectSettingForTag(Project mainProject, List<ProjectReference> projectReferenceList)
            throws Exception {
        GitHandler gh = GitHandlerFactory.getHandler(mainProject, RemoteHandler.NORMAL_MODE, false);
        String tagName = ProjectManager.getInstance().getMainProjectBranch(mainProject);
        String clearTagName = tagName;
        if (clearTagName.startsWith("tags/")) {
            clearTagName = clearTagName.substring("tags/".length());
        }
        String clearBranchName = "MRPSFT_" + System.currentTimeMillis();
        String tempBranch = "branches/" + clearBranchName;
        gh.createNewBranch(tagName, clearBranchName, false);
        GitHandler newGh = GitHandlerFactory.getHandler(mainProject, tempBranch, true);
        String fileName = copyRefProjectSettingToBranch(mainProject, tagName, tempBranch, newGh);
        // add index for the new file
        newGh.addIndex(mainProject, getRelatedRefProjectSettingFilePath(fileName, tempBranch));
        String commitMsg = "Migrate reference project setting for tag branch";
        // start commit wizard to see whether the commit message need to update
        GitCommitAbstractStrategy commitStrategy = newGh.getGitRepositoryFactory().getCommitStratey();
        // A custom log or manual commit mode needs a user-edited message, so headless runs fail
        // here while the UI opens the commit wizard for the staged file.
        if (isCustomLog() || commitStrategy.useManualCommit()) {
            if (CommonsPlugin.isHeadless()) {
                // headless mode
                throw new Exception(
                        Messages.getString("GitBaseRepositoryFactory.error.cmd.tag.migration", tagName));
            } else {
                commitStrategy.launchCommitWizard(newGh,
                        Arrays.asList(getRelatedRefProjectSettingFilePath(fileName, tempBranch)));
                commitMsg = commitStrategy.getCommitMessage();
            }
        }
        newGh.commit(commitLogPattern, commitMsg, null);

        // after git commit, create a new tag
        newGh.createNewTag(clearBranchName, clearTagName, true, null);
        // delete the temp branch
        gh.deleteBranch(clearBranchName);
    }

    /**
     * Copies only when the target is absent, logging otherwise; the target path is returned in
     * both cases for staging.
     */
    private String copyRefProjectSettingToBranch(Project mainProject, String sourceBranch, String targetBranch,
            GitHandler newGh) throws Exception {
        String sourcePath = newGh.getProjectPath(mainProject, sourceBranch)
                + "/.settings/reference_projects.settings";
        String destPath = newGh.getProjectPath(mainProject, targetBranch)
                + "/.settings/reference_projects.settings";
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            FileUtils.copyFile(new File(sourcePath), new File(destPath));
        } else {
            log.error(
                    "Migrate reference project setting for tag branch, the target file existed. "
                            + "The target path is:" + destPath);
        }
        return destPath;
    }

    /**
     * Returns the part after the first occurrence of the branch name plus one separator; for
     * example ".../branches/B/P/.settings/x" with "branches/B" gives "P/.settings/x". A path
     * without the branch name is returned unchanged.
     */
    private String getRelatedRefProjectSettingFilePath(String fullFilePath, String branchName) {
        if (fullFilePath.indexOf(branchName) >= 0) {
            return fullFilePath.substring(fullFilePath.indexOf(branchName) + branchName.length() + 1);
        }
        return fullFilePath;
    }


}
