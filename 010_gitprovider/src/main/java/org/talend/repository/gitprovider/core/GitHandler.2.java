package org.talend.repository.gitprovider.core;

import java.io.File;
import java.net.Authenticator;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGitContentService;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.RuleUtil;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;

public class GitHandler extends RemoteHandler {
	
	public static int TIMEOUT = 10000;
		
	protected CredentialsProvider credentialProvider;
		
	protected Git git;
	
	private Set<String> modifiedFiles = Collections.synchronizedSet(new HashSet<String>());
	
	protected IGITUIContentService gitUIContentService ;
	
	private IGitContentService gitContentService;
	
	public volatile boolean hasUnmergedPath = false;
	
	public boolean passwordValidOnce = false;
	
	private Map<String, Map<String, Long>> stash2timestampMap;
	
	private Collection<Object> freezedEditors;
	
	private final Object addIndexLock = new Object();
	
	private Status lastStatus;
	
	private void abortRebase(Git inGit) throws Exception {
        // Only aborts when a rebase is in progress, and any failure is only logged.
        if (inGit.getRepository().getRepositoryState().isRebasing()) {
            try {
				inGit.rebase()
				.setOperation(RebaseCommand.Operation.ABORT)
				.call();
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
        }	
    }
	
	public void resetToBranch(String branchName) throws Exception {
		Repository repo = git.getRepository();
		// HEAD before the reset, used to build the pull event below.
		ObjectId oldId = repo.resolve(Constants.HEAD);
		
		// Clearing MERGE_MSG and MERGE_HEAD keeps the repository from staying in a merging state
		// after the hard reset.
		repo.writeMergeCommitMsg(null);
		repo.writeMergeHeads(null);
		try {
			abortRebase(git);
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
		git.reset().setRef(branchName).setMode(ResetCommand.ResetType.HARD).call();
		// Removes untracked files and directories left after the hard reset.
		git.clean().setCleanDirectories(true).call();

		RevWalk rw = null;
		try {
			ObjectId newId = repo.resolve(Constants.HEAD);
			rw = new RevWalk(repo);
			RevCommit oldCommit = rw.parseCommit(oldId);
			RevCommit newCommit = rw.parseCommit(newId);
			// refresh the workspace projects so they see the reset files
			IProject[] projects = RuleUtil.getProjects(getRepository());
			for (IProject project : projects) {
                try {
                    if (project.exists()) {
                    	project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                    }
                } catch (Exception e) {
                	ExceptionHandler.process(e);
                }
            }			
			// A synthetic merge result from old to new HEAD lets pull listeners handle the reset
			// as if it were a pull.
			MergeResult mr = new MergeResult(newCommit, oldCommit,
					new ObjectId[] { oldCommit, newCommit },
					null,null,null);
			PullResult pr = new PullResult(null, null, mr);
			GitRepositoryFactory gitRepositoryFactory = getGitRepositoryFactory();
            if (gitRepositoryFactory != null) {
                gitRepositoryFactory.firePulledEvent(this,pr);
            }
            try {
				if(!CommonsPlugin.isHeadless()) {
					getRepositoryViewRefresher().scheduleRefresh();
				}
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
			
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
		finally {
			if(rw != null) {
				rw.close();
			}
		}
		
	}
	
	/**
	 * Returns null unless the active provider is a remote factory that delegates to a
	 * GitRepositoryFactory.
	 */
	public GitRepositoryFactory getGitRepositoryFactory() {
		IRepositoryFactory remoteFactory = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider();
		if (remoteFactory instanceof RemoteRepositoryFactory) {
			IRepositoryFactory gitFactory = ((RemoteRepositoryFactory) remoteFactory).getDelegateRepositoryFactory();
			if (gitFactory instanceof GitRepositoryFactory) {
			    return (GitRepositoryFactory) gitFactory;
			}
		}
		return null;
	}

	public void add(Collection<String> filesToCommit) throws Exception{
		if (getMode() == READONLY_MODE) {
			return;
		}
		// Both passes run under one lock so concurrent adds cannot interleave their index writes.
		synchronized(addIndexLock){
			AddCommand add = git.add();

			// Null stages every path. An empty collection stages nothing.
			if (filesToCommit == null) {
				add = add.addFilepattern(".");
				add.call();
			} else {
				if (!filesToCommit.isEmpty()) {
					for (String path : filesToCommit) {
						add = add.addFilepattern(path);
					}
					add.call();
				}
			}
			
			// second pass also stages removals of tracked files
			add = git.add();
			
			if (filesToCommit == null) {
				add = add.addFilepattern(".");
				add.setUpdate(true).call();
			} else {
				if (!filesToCommit.isEmpty()) {
					for (String path : filesToCommit) {
						add = add.addFilepattern(path);
					}
					add.setUpdate(true).call();
				}
			}			
		}
	}
	
	public void reset(Collection<String> filesToReset) throws Exception{
		if (getMode() == READONLY_MODE) {
			return;
		}
		ResetCommand reset = git.reset();
		// With an empty collection no path is added, and JGit then performs a mixed reset of the
		// whole index to HEAD.
		filesToReset.stream().forEach(file->reset.addPath(file));
		reset.call();
	}

	public void replaceWithIndex(IProgressMonitor monitor,
			Collection<String> files) throws CommitException {
		if (getMode() == READONLY_MODE) {
			return;
		}
		CheckoutCommand checkoutCommand = git.checkout();
        for (String path : files) {
            checkoutCommand.addPath(path);
        }

        try {
            checkoutCommand.call();
        } catch (Exception e) {
            throw new CommitException(e);
        }
	}

	public void replaceWithHead(IProgressMonitor monitor,
			Collection<String> files) throws CommitException {
		if (getMode() == READONLY_MODE) {
			return;
		}
		CheckoutCommand checkoutCommand = git.checkout();
        // Restores files from HEAD. replaceWithIndex uses no start point and restores them from
        // the index.
        checkoutCommand.setStartPoint("HEAD");
        for (String path : files) {
            checkoutCommand.addPath(path);
        }

        try {
            checkoutCommand.call();
        } catch (Exception e) {
            throw new CommitException(e);
        }
	}
	
	public boolean stashCreate(String stashMessage) throws Exception {
		RevCommit rev = null;
		
		final Set<String> modifiledFiles = getModifiedFiles();

		// With no modified files nothing is stashed, editors stay unfrozen, and the method returns
		// false.
		if(!modifiledFiles.isEmpty()){
			if (gitContentService!=null && !CommonsPlugin.isHeadless() && ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
				try{
					this.freezedEditors = gitContentService.frezzeEditors(modifiledFiles);
				}catch(Exception e) {
					ExceptionHandler.process(e);
				}
			}	
			
			// Timestamps are recorded before the stash is created, because stashing reverts these
			// files on disk.
			storeFileTimestamps(stashMessage, modifiledFiles);
			
			try{
				rev = Git.wrap(git.getRepository()).stashCreate()
						.setWorkingDirectoryMessage(stashMessage)
						.setIncludeUntracked(true)
						.call();
			}finally{
				// force listeners to re-read the index after the stash
				if(rev!=null){
					git.getRepository().notifyIndexChanged(true);
				}
			}

		}
		// rev is null when JGit found nothing to stash, so false means no stash entry exists.
		return rev!=null;
	}
	
	private void storeFileTimestamps(String stashMessage, final Set<String> modifiledFiles) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		Map<String, Long> path2timestampMap = new HashMap<>();
		// Keyed by stash message, so a second stash with the same message replaces the earlier
		// map.
		stash2timestampMap.put(stashMessage, path2timestampMap);
		for (String pathStr : modifiledFiles) {
			IPath filePath = new Path(pathStr);
			IFile file = null;
			try {
				file = workspaceRoot.getFile(filePath);
			} catch (Exception e) {
				ExceptionHandler.log("Can't find file: " + filePath);
			}
			if (file != null) {
				long fileTimeStamp = file.getLocalTimeStamp();
				// A non-positive value means no usable local timestamp, so the file is left out of
				// the map.
				if (fileTimeStamp <= 0) {
					if(CommonsPlugin.isDebugMode()) {
						ExceptionHandler.process(new Exception("Can't get file timestamp for path: " + pathStr), Priority.WARN);
					}
					continue;
				}
				path2timestampMap.put(pathStr, file.getLocalTimeStamp());
			} else {
				ExceptionHandler.process(new Exception("Can't get file for path: " + pathStr), Priority.WARN);
			}
		}
	}
	
	/**
	 * Stashes are searched in stash-list order, and the first one whose message equals the given
	 * text wins. With duplicate messages only that one is found. Returns -1 when none matches.
	 */
	private int getStashIndex(String stashMessage) throws GitAPIException, InvalidRefNameException {
		Collection<RevCommit> list = git.stashList().call();
		int index = -1;
		int nb = 0;
		for (RevCommit rc : list) {
			if(rc.getFullMessage().equals(stashMessage)){
				index = nb;
				break;
			}
			nb++;
		}
		return index;
	}
	
	/**
	 * Uses the same order and match rule as getStashIndex, so both resolve to the same stash.
	 */
	private RevCommit getStashCommit(String stashMessage) throws GitAPIException, InvalidRefNameException {
		Collection<RevCommit> list = git.stashList().call();
		RevCommit rc;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			rc = (RevCommit) iterator.next();
			if(rc.getFullMessage().equals(stashMessage)){
				return rc;
			}
		}
		return null;
	}

	public boolean stashApply(String stashMessage) throws Exception {
		// A null or empty message returns false without touching the stash list.
		if(stashMessage==null || stashMessage.length()==0){
			return false;
		}
		int index = -1;
		RevCommit stashHeadCommit = null;
		try {
			index = getStashIndex(stashMessage);
			if(index < 0){
				return false;
			}
			stashHeadCommit = getStashCommit(stashMessage);
			
			ObjectReader reader = git.getRepository().newObjectReader();
			CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
			// The first parent of a stash commit is HEAD at stash time, so diffing its tree
			// against the stash tree yields exactly the working-tree changes to write back.
			ObjectId headTree = git.getRepository().resolve(stashHeadCommit.getParent(0).getName()+ "^{tree}");
			oldTreeIter.reset(reader, headTree);
			CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
			newTreeIter.reset(reader, stashHeadCommit.getTree());
			List<DiffEntry> diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
			
			Map<String, Long> path2timestampMap = stash2timestampMap.get(stashMessage);
			if(path2timestampMap==null){
				path2timestampMap = new HashMap<>();
				ExceptionHandler.process(new Exception("Can't get timestamp map for: " + stashMessage), Priority.WARN);
			}
			
			for (DiffEntry entry : diffs) {
				if(entry.getChangeType() != DiffEntry.ChangeType.DELETE){
					// The saved timestamp is looked up by path. A path with no saved entry passes
					// null.
					writeFileContent(entry.getNewPath(), entry.getNewId().toObjectId(), path2timestampMap.get(entry.getOldPath()));
				}else{
					File f = new File(git.getRepository().getWorkTree(), entry.getOldPath());
					if (f.exists()) {
						f.delete();
					}
				}
			}
			
			// the third parent of a stash commit holds the untracked files
			RevWalk revWalk = new RevWalk(reader);
			// A stash made with untracked files has three parents. Without them there are two, and
			// only the tracked changes above are restored.
			if(stashHeadCommit.getParentCount()==3){
				ObjectId untrackedCommit = revWalk.parseCommit(stashHeadCommit.getParent(2));
				RevTree untrackedTree = revWalk.parseTree(untrackedCommit);
				oldTreeIter.reset(reader, untrackedTree);
				// With no old tree set, the diff runs from the index to the untracked tree, so ADD
				// entries are the stashed files the index does not know.
				diffs = git.diff().setNewTree(oldTreeIter).call();
				for (DiffEntry entry : diffs) {
					if(entry.getChangeType() == DiffEntry.ChangeType.ADD){
						writeFileContent(entry.getNewPath(), entry.getNewId().toObjectId(), path2timestampMap.get(entry.getNewPath()));
					}
				}
			}
			
			// Timestamps are dropped only after a complete apply. The stash itself is dropped in
			// the finally block whenever it was found, even if writing the files failed.
			stash2timestampMap.remove(stashMessage);
			
		} finally{
			if(index >= 0){
				try {
					// This drops by position in the stash list, which getStashIndex computed
					// before any file was written.
					git.stashDrop().setStashRef(index).call();
				} catch (GitAPIException e) {
					ExceptionHandler.process(e);
				}
			}
		}

		// Editors are unfrozen only on this path, after a stash was found and applied without an
		// exception.
		if(gitContentService!=null && !CommonsPlugin.isHeadless() 
				&& ProxyRepositoryFactory.getInstance().isFullLogonFinished() 
				&& freezedEditors!=null && !freezedEditors.isEmpty()) {
			try{
				gitContentService.defrezzeEditors(freezedEditors);
				freezedEditors = null;
			}catch(Exception e) {
				ExceptionHandler.process(e);
			}
		}	
		
		return true;
	}
		
	@Deprecated
	public Iterable<PushResult> push(Project project, String branch 
			, IProgressMonitor monitor) throws Exception {
		PullPushResult pullPushResult = pullAndPush(project, branch, monitor);
	
		return pullPushResult.getPushResults();
		
		
	}
	
	/**
	 * push first, if this push failed, try pull, then push again
	 * @param project
	 * @param branch
	 * @param monitor
	 * @return
	 * @throws Exception
	 */
	public PullPushResult pullAndPush(Project project, String branch 
			, IProgressMonitor monitor) throws Exception {
		PullPushResult pullPushResult = new PullPushResult();

        // Outside normal mode, except under JUnit, the user must confirm each pull.
        boolean autoPull = getMode()==NORMAL_MODE || CommonsPlugin.isJUnitTest();
        int attempTimes =0;
        String message = null;
        MultipleMergeResult mergeResults = pullPushResult.getMultipleMergeResult();
        OUTER:
        while(true){
            try {
                while(true){
                    // A null result means the push was skipped (offline, read-only, unmerged paths
                    // or a tag), so the loop ends.
                    Iterable<PushResult> pushResults = pushDirrectly(project, branch, monitor);
                    if(pushResults == null){
                        break;
                    }
                    pullPushResult.setPushResults(pushResults);
                    Iterator<PushResult> pushResultsIter = pushResults.iterator();
                    boolean needPull = false;
                    // retrieve rejection series that require a pull before repushing
                    while(pushResultsIter.hasNext()){
                        PushResult pushResult = pushResultsIter.next();
                        if(pushResult == null){
                            continue;
                        }
                        Collection<RemoteRefUpdate> remoteUpdates = pushResult.getRemoteUpdates();
                        for(RemoteRefUpdate remoteUpdate : remoteUpdates){
                            if(remoteUpdate == null){
                                continue;
                            }
                            RemoteRefUpdate.Status status = remoteUpdate.getStatus();
                            switch(status){
                            case REJECTED_NONFASTFORWARD:
                            case REJECTED_REMOTE_CHANGED:
                                needPull = true;
                                message = status.toString();
                                break;
                            case REJECTED_OTHER_REASON:
                                // attempTimes counts across every retry of this call. From the
                                // fourth REJECTED_OTHER_REASON on, needPull stays false, so the
                                // loop stops.
                                if(++attempTimes > 3){
                                    // prevent repushing forever
                                    break;
                                }
                                message = status.toString();
                                String gitServerMsg = pushResult.getMessages();
                                // If the server sent a message, the rejection is taken as final
                                // and no pull is attempted.
                                if(gitServerMsg == null){
                                    needPull = true;
                                }
                                break;
                            default:
                                break;
                            }
                            if(needPull){
                                break;
                            }
                        }
                        if(needPull){
                            break;
                        }
                    }
                    // after the catch of a rejection series
                    // if needPull then pull
                    if(!needPull){
                        break;
                    }
                    PullResult pullResult = null;
                    if(autoPull){
                        pullResult = update(project,monitor);
                    }else{
                        try {
                            int userChoice = gitUIContentService.askUser(
                                    Messages.getString("GitHandler.push.reject.dialog.title"),
                                    Messages.getString("GitHandler.push.reject.dialog.msg"),
                                    message,
                                    new String[]{
                                        Messages.getString("GitHandler.push.reject.dialog.yes"),
                                        Messages.getString("GitHandler.push.reject.dialog.no")
                                    },
                                    1
                            );
                            if(userChoice == 0){
                                pullResult = update(project,monitor);
                            }else{
                                // If the user declines, the loop ends and the last push results
                                // are returned.
                                break;
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    mergeResults.add(pullResult.getMergeResult());
                    pullPushResult.setPullResult(pullResult);
                }
            } catch (Exception e) {
                if(!CommonsPlugin.isHeadless() && !CommonsPlugin.isJUnitTest()){
                    try {
                        int userChoice = gitUIContentService.askUser(
                                Messages.getString("GitHandler.push.error.dialog.title"), 
                                Messages.getString("GitHandler.push.error.dialog.message"), 
                                e.getMessage(), 
                                new String[] {
                                    Messages.getString("GitHandler.push.error.dialog.yes"),
                                    Messages.getString("GitHandler.push.error.dialog.no"),
                                }, 
                                1
                        );
                        if(userChoice == 0){
                            // retry the push
                            continue OUTER;
                        }else{
                            // This rethrow is caught just below, so e is logged before it
                            // propagates.
                            throw e;
                        }
                    } catch (Exception e1) {
                        ExceptionHandler.process(e1);
                        throw(e);
                    }
                }
                throw(e);
            }
            pullPushResult.setMultipleMergeResult(mergeResults);
            return pullPushResult;
        }
	}

	public Iterable<PushResult> pushDirrectly(Project project, String branch
			, IProgressMonitor monitor) throws Exception {
		Iterable<PushResult> pushResults = null;
		
		// No push while offline, read-only or with unmerged paths. Null tells pullAndPush there is
		// nothing to report.
		if(getMode() == OFFLINE_MODE || getMode() == READONLY_MODE || hasUnmergedPath){
			return pushResults;
		}
		// Branch names under "tags/" are never pushed.
		if(branch.startsWith("tags/")){
			return pushResults;
		}
		
		checkAndSetWorkTree(branch);
		
		Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
		try{
			if(monitor!=null){
				monitor.beginTask(Messages.getString("GitHandler.pushDirrectly", getGitServerUrlFormatted()), -1);
			}
			// The JVM-wide authenticator is cleared for the push and restored in the finally
			// block, even when the push throws.
			Authenticator.setDefault(null);
			PushCommand pushCmd = git.push();
			if(monitor!=null){
				EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(monitor);
				pushCmd = pushCmd.setProgressMonitor(gitPm);
			}
			setCredential(pushCmd);
			// JGit takes this timeout in seconds, so 10000 is about 2.8 hours.
			pushCmd.setTimeout(TIMEOUT);
			
			try{
				pushResults = pushCmd.call();
				this.passwordValidOnce = true;
			}catch(Exception e) {
				if(CommonsPlugin.isHeadless()){
					throw e;
				}else{
					ExceptionHandler.process(e);
					// Stored credentials are reset only if no push has ever succeeded. An
					// exception from the second attempt propagates.
					if (!passwordValidOnce) {
						this.credentialProvider.reset(null);
					}
					pushResults = pushCmd.call();
				}
			}
		} finally {
			Authenticator.setDefault(defaultAuth);
			if(monitor!=null){
				// Clears the task and subtask labels left by the push.
				monitor.beginTask("", -1);
				monitor.subTask("");
			}
		}
			
		return pushResults;
	}
	
	/**
	 * Runs a full status first, so modifiedFiles reflects the whole repository.
	 */
	public boolean haveModifiedFiles() throws Exception {
		status();
		if(modifiedFiles.size()!=0){
			return true;
		}			
		return false;
	}
	public boolean haveModifiedFiles(Project project) throws Exception {
        status(project);
        if(modifiedFiles.size()!=0){
            return true;
        }            
        return false;
    }
	public boolean haveModifiedFiles(IProject project) throws Exception {
        status(project);
        if(modifiedFiles.size()!=0){
            return true;
        }            
        return false;
    }
	public Status lastStatus() throws Exception {
		// The status is computed once and then cached. Only the status overloads without a String
		// path refresh lastStatus.
		if(lastStatus == null){
			status();
		}
		return lastStatus;
	}
	public Status status() throws Exception {
		lastStatus = status((String)null);
		return lastStatus;
	}
	
	public Status status(Project project) throws Exception {
		lastStatus = status(project.getTechnicalLabel());
		return lastStatus;
	}
	
	public Status status(IProject project) throws Exception {
		lastStatus = status(project.getName());
		return lastStatus;
	}
	
	public Status status(String path) throws Exception {
		StatusCommand statusCmd = git.status();
		
		// A null or empty path checks the whole repository.
		if(path!=null && path.length()>0){
			statusCmd = statusCmd.addPath(path);
		}
		
		Status status = statusCmd.call();
		Set<String> files = new HashSet<>();
		files.addAll(status.getMissing());
		files.addAll(status.getAdded());
		files.addAll(status.getUntracked());
		files.addAll(status.getModified());
		files.addAll(status.getChanged());
		files.addAll(status.getRemoved());
		files.addAll(status.getConflicting());
		
		// Clear and refill happen under the set's own lock. Readers synchronizing on it never see
		// it empty in between, even when a path filter narrowed the result.
		synchronized (modifiedFiles) {
			this.modifiedFiles.clear();
			this.modifiedFiles.addAll(files);
		}
		return status;
	}

}
