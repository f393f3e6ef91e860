package org.talend.repository.gitprovider.core;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCache;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGitContentService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.services.IGitCommitService;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

@SuppressWarnings({ "restriction", "nls" })
public class GitHandler extends RemoteHandler{

    /**
	 * Name of branch.
	 */
	protected String currentBranchName;
    
	private GitInfoResolver gitInfo;

	protected Git git;

	/**
	 * For UI service.
	 */
	protected IGITUIContentService gitUIContentService;
	
    private IGitContentService gitContentService;

	private IGitCommitService gitCommitService;

	private PullResult result;

	protected CredentialsProvider credentialProvider;

	//check current GitHandler is opened.
	private boolean isOpened = false;
	
	
	protected void saveNewCreateBranchObjectId(Project project, String branchName,
            AnyObjectId id) throws PersistenceException {
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        String projectLocation = getProjectLocation(project);
        // A null id is stored as an empty string.
        prefManipulator.setNewCreateBranchObjectId(projectLocation, project.getTechnicalLabel(), branchName, id == null ? "" : id.getName());
    }
	public String getModeName(){
	    int mode = getMode();
	    if(mode == LOCAL_MODE){
	        return "(Local Mode)";
	    }
	    if(mode == NORMAL_MODE){
	        return "(Remote Mode)";
	    }
	    if(mode == READONLY_MODE){
	        return "(Readonly Mode)";
	    }
	    // Any mode other than local, normal or readonly is reported as offline.
	    return "(Offline Mode)";
	}

	

	public PullResult getResult(){
		return result;
	}
	
	public void setResult(PullResult result) {
		this.result = result;
	}
	
    /*
     * Deprecated: delegates to pullAndPushCommits and returns only its push results.
     */
    @Deprecated
    @Override
    public Iterable<PushResult> pushCommits(Project project) throws Exception {
        Iterable<PushResult> pushResults = null;
        PullPushResult pullPushResult = pullAndPushCommits(project);
        if (pullPushResult != null) {
            pushResults = pullPushResult.getPushResults();
        }
        return pushResults;
    }
	@Override
	public PullPushResult pullAndPushCommits(Project project) throws Exception {
	    // No progress monitor is passed.
	    return pullAndPushCommits(project,null);
	}

    @Override
    public PullPushResult pullAndPushCommits(Project project, IProgressMonitor pm) throws Exception {
        PullPushResult pullPushResult = new PullPushResult();
        String currentBranch = getCurrentBranch(project);
        String currentBranchName = currentBranch;
        // Branch names may carry a "branches/" prefix. It is removed before building ref names, so
        // "branches/dev" becomes "dev".
        if (currentBranch.startsWith("branches/")) {
            currentBranchName = currentBranch.substring("branches/".length());
        }
        // Only local mode pulls or pushes. A remote-tracking ref under origin means the branch is
        // already published, so the code pulls first and then pushes. Without that ref, the branch
        // is pushed as a new one. Any other mode returns an empty result.
        if ((getMode() == LOCAL_MODE) && (git.getRepository().findRef("refs/remotes/origin/" + currentBranchName) != null)) {
           pullPushResult = pullAndPush(project, currentBranch, pm);
        } else if(getMode() == LOCAL_MODE && (git.getRepository().findRef("refs/remotes/origin/" + currentBranchName) == null)){
        	// push local commits online
        	Iterable<PushResult> pushResults = pushBranch(project, currentBranchName, pm);
        	pullPushResult.setPushResults(pushResults);
        }
        return pullPushResult;
    }
    
    /**
     * Returns false when the local branch has commits that the remote branch does not have.
     */
    @Override
	public boolean canSwitch(String branchDisplay,String branch) throws RevisionSyntaxException,
			AmbiguousObjectException, IncorrectObjectTypeException, IOException, NoHeadException,
			GitAPIException {
		if (git == null) {
		    return false;
		}
		String remoteBranch = "refs/remotes/" + branchDisplay;
		String localBranch = "refs/heads/" + branch;
		AnyObjectId until = git.getRepository().resolve(localBranch);
		// If the local or the remote ref cannot be resolved, there is nothing to compare, so
		// switching is allowed.
		if (until == null) {
		    return true;
		}
		AnyObjectId since = git.getRepository().resolve(remoteBranch);
		if(since == null){
		    return true;
		}
		// addRange(since, until) lists commits reachable from the local head but not from the
		// remote head. Any such commit means the local branch is ahead.
		Iterable<RevCommit> iterable = git.log().addRange(since, until).call();
		if (iterable.iterator().hasNext()) {
		    return false;
		}
		return true;
    }
    
	@Override
    public boolean isMerging() throws Exception {
        boolean isMerging = false;
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            IGitMergeUIService gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                    .getService(
                            IGitMergeUIService.class);
            isMerging = gitMergeUIService.isMerging();
            }
        return isMerging;
    }

	@Override
	public Iterable<RevCommit> getCommitsRange(Project project, String branchDisplay, String branch) 
	        throws RevisionSyntaxException, AmbiguousObjectException, IncorrectObjectTypeException,
			IOException, NoHeadException, GitAPIException {
		String remoteBranch = "refs/remotes/" + branchDisplay;
		String localBranch = "refs/heads/" + branch;
		AnyObjectId since = git.getRepository().resolve(remoteBranch);
		AnyObjectId until = git.getRepository().resolve(localBranch);
		Iterable<RevCommit> iterable = git.log().addRange(since, until).call();
        return iterable;
    }
	
	 @Override
	public boolean canPush(Project project) throws JSONException, URISyntaxException, IOException {
        List<String> propertyList = new ArrayList<String>();
        String branch = getCurrentBranch(project);
        String branchName = branch;
        if (branch.startsWith("branches/")) {
            branchName = branch.substring("branches/".length());
        }
        // If the branch has no origin counterpart, or the mode is local, pushing is allowed
        // without checking locks.
        AnyObjectId since = git.getRepository().resolve("origin/" + branchName);
        if (since == null) {
                return true;
        }
        if (LOCAL_MODE == getMode()) {
           return true;
        }
        AnyObjectId until = git.getRepository().resolve(branchName);
        // DisabledOutputStream makes the formatter only scan for changed paths. No patch text is
        // written.
        DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE);
        diffFormatter.setRepository(git.getRepository());
        List<DiffEntry> entries = diffFormatter.scan(since, until);
        for (DiffEntry entry : entries) {
            // For a deleted file JGit reports the new path as /dev/null. It does not end with
            // ".properties", so deletions are never checked against locks.
            String itemPath = entry.getNewPath();
            if (itemPath.endsWith(".properties")) {
                propertyList.add(itemPath);
            }
        }
        List<ILockBean> lockStatusFromWebapp = ProxyRepositoryFactory.getInstance().getAllRemoteLocks();
        // A missing lock list is raised as an error rather than read as "nothing locked".
        if(lockStatusFromWebapp == null) {
        	throw new IOException(Messages.getString("GitHandler.Exception.cannotGetAllRemoteLocks"));
        }
        int length = lockStatusFromWebapp.size();
        boolean canPush = true;
        for (String itemPath : propertyList) {
        	Property property = getProperty(itemPath);
        	if(property == null){
        		return true;
        	}
            for(int i = 0; i < length; i++) {
            	ILockBean jo = lockStatusFromWebapp.get(i);
            	// An item counts as locked when either its display name or its id matches a remote
            	// lock.
            	if(property.getDisplayName().equals(jo.getItemLabel()) || property.getId().equals(jo.getItemId())){
                	return false;
                }
            }
        }
        return canPush;
    }
	
	private Property getProperty(String itemPath) throws IOException{
		XMIResourceImpl impl = new XMIResourceImpl(URI.createURI("tempResource"));
		Project project = getCurrentProject();
		IProject iproject = getEclipseProject(project);
		// Diff paths start with the project folder name and a separator, and both are stripped.
		// For example, "P/process/a.properties" becomes "process/a.properties" for project "P".
		IResource file = iproject.findMember(itemPath.substring(iproject.getName().length() + 1));
		if(file == null){
			return null;
		}
		// The stream is closed in finally. A load failure gives null instead of an exception.
		FileInputStream inputStream = new FileInputStream(file.getLocation().toFile());
		try {
		    ((Resource) impl).load(inputStream, Collections.emptyMap());
		} catch (Exception e) {
		    return null;
		} finally {
		    inputStream.close();
		}
		return (Property) EcoreUtil.getObjectByType(((Resource) impl).getContents(),PropertiesPackage.eINSTANCE.getProperty());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean checkIllegalCharacter(String target){
    	// The name is valid only if it forms a legal ref under refs/heads. A true result means the
    	// name is illegal.
    	return !Repository.isValidRefName("refs/heads/" + target);
	}
	
	@Override
	public void resetAction(Project project) throws Exception {
        String branch = getCurrentBranch(project);
        String localBranch = branch;
        if (branch.startsWith("branches/")) {
            localBranch = branch.substring("branches/".length());
        }
        // The reset target is the tracking branch from the git config. If that ref is not present
        // locally, a plain reset is done instead.
        BranchConfig branchConfig = new BranchConfig(getRepository().getConfig(), localBranch);
        String remoteBranch = branchConfig.getRemoteTrackingBranch();
        if(git.getRepository().findRef(remoteBranch) != null){      		
        	resetToBranch(remoteBranch);
        }else {
        	reset();
        }
	}

	@Override
	public Map<String, Ref> getLocalTags() throws IOException {
		return git.getRepository().getRefDatabase().getRefs("refs/tags/");
	}
	
	@Override
	public void deleteAndAddIndex(Collection<String> files,boolean deleteFile) throws Exception{
	    // When deleteFile is false, entries are removed from the index only and the working-tree
	    // files stay on disk.
	    RmCommand rm = git.rm().setCached(!deleteFile);
	     Iterator<String> fileIter = files.iterator();
        while (fileIter.hasNext()) {
            String filePath = fileIter.next();
            rm.addFilepattern(filePath);
        }
	    rm.call();
	}
	
	public boolean containResourceFile(Status status,String resoucePath) throws NoWorkTreeException, JSONException, URISyntaxException, IOException{
	    String rootPath = getRepository().getWorkTree().getAbsolutePath();
	    // resoucePath must lie under the work tree. The root path and one separator are removed to
	    // get the repository-relative path that Status uses. For example, "/ws/repo/a/b.item" with
	    // root "/ws/repo" becomes "a/b.item".
	    String filepath = resoucePath.substring(rootPath.length()+1);
	    if (status.getConflicting().contains(filepath)){
            return true;
        }
        if (status.getAdded().contains(filepath)){
            return true;
        }
        if (status.getChanged().contains(filepath)){
            return true;
        }
        if (status.getMissing().contains(filepath)){
            return true;
        }
        if (status.getRemoved().contains(filepath)){
            return true;
        }
        if (status.getUntracked().contains(filepath)){
            return true;
        }
        if (status.getModified().contains(filepath)){
            return true;
        }
	    
	    return false;
	}
	
	@Override
	public void saveBranchNameIntoPreference(Project project, String branch, boolean isLocal) throws PersistenceException, JSONException {
	    GITUtil.saveBranchNameIntoPreference(project, branch, isLocal);
	}

	public List<String> getLocalBranchesLogoned(Project project) throws PersistenceException, JSONException {
		List<String> list = new ArrayList<String>();
		PreferenceManipulator prefManipulator = new PreferenceManipulator();
		// A project without a URL has no preference key, so the result is an empty list.
		if (project.getEmfProject().getUrl() != null) {
			String projectUrl = getProjectLocation(project);
			String projectName = project.getTechnicalLabel();
			JSONObject json = prefManipulator.getLogonLocalBranchStatus(projectUrl, projectName);
			if(json == null){
			    return list;
			}
			// getNames returns null for an object without keys, which is treated the same as a
			// missing object.
			String [] names = JSONObject.getNames(json);
			if (names == null) {
				return list;
			}
			list.addAll(Arrays.asList(names));
			prefManipulator.setLogonLocalBranchStatus(projectUrl, projectName, json);
		}
		return list;
	}
	
	protected String getProjectLocation(Project p) throws PersistenceException{
		return GITUtil.getProjectLocationKey(p, isStandardMode());
	}
	
	public Collection<String> getTestingBranches() throws Exception {
        Collection<String> testingBranches = new HashSet<String>();
        IEclipsePreferences localPref = getLocalPref();
        String repositoryId = getTestingBranchesRepositoryId();

        // An absent key reads as "{}", so an unknown repository yields an empty set.
        String jsonStr = localPref.get(repositoryId, "{}");
        JSONObject json = new JSONObject(jsonStr);
        if (json.has("testingBranches")) {
            JSONArray jsonArray = json.getJSONArray("testingBranches");
            for (int i = 0; i < jsonArray.length(); i++) {
                String branch = jsonArray.getString(i);
                testingBranches.add(branch);
            }
            return testingBranches;
        }
        return testingBranches;
    }

    public void saveTestingBranches(Collection<String> testingBranches) throws Exception {
        IEclipsePreferences localPref = getLocalPref();
        String repositoryId = getTestingBranchesRepositoryId();

        String jsonStr = localPref.get(repositoryId, "{}");
        JSONObject json = new JSONObject(jsonStr);

        // A null or empty collection removes the key instead of storing an empty array.
        if (testingBranches != null && !testingBranches.isEmpty())  {
            JSONArray jsonArr = new JSONArray(testingBranches);
            json.put("testingBranches", jsonArr);
        } else {
            json.remove("testingBranches");
        }

        localPref.put(repositoryId, json.toString());
        // flush writes the node to the preference store. Without it the change stays in memory.
        localPref.flush();
    }
    
    /**
     * Preference key derived from the hash of the cleaned git server URL.
     * @return
     */
    protected String getTestingBranchesRepositoryId() {
        // The preference key depends only on the cleaned server URL, so all projects on one server
        // share one testing-branch list. If the hash is Integer.MIN_VALUE, Math.abs returns it
        // unchanged and the key keeps a minus sign.
        return String.valueOf(Math.abs(getGitServerUrlClean().hashCode()));
    }
    
    private IEclipsePreferences getLocalPref() {
        return InstanceScope.INSTANCE.getNode("org.talend.repository.gitprovider");
    }
    
    public void deleteBranchFromPrefs(Project project, String branch) throws PersistenceException {
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        if (project.getEmfProject().getUrl() != null) {
            String projectUrl = getProjectLocation(project);
            String projectName = project.getTechnicalLabel();
            JSONObject json = prefManipulator.getLogonLocalBranchStatus(projectUrl, projectName);
            if (json != null) {
                json.remove(branch);
                prefManipulator.setLogonLocalBranchStatus(projectUrl, projectName, json);
            }
        }
        try {
            IEclipsePreferences localPref = getLocalPref();
            String repositoryId = getTestingBranchesRepositoryId();

            String jsonStr = localPref.get(repositoryId, "{}");
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("testingBranches")) {
                JSONArray jsonArray = json.getJSONArray("testingBranches");
                // Testing branches are stored under their clean name, so the clean form is what
                // gets removed.
                String cleanBranchName = ProjectManager.getCleanBranchName(branch);
                jsonArray.remove(cleanBranchName);

                // An emptied array drops the key, which matches how saveTestingBranches stores an
                // empty list.
                if (jsonArray.length() <= 0) {
                    json.remove("testingBranches");
                } else {
                    json.put("testingBranches", jsonArray);
                }

                localPref.put(repositoryId, json.toString());
                localPref.flush();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
    
    public boolean checkIfSameWithRemoteBranch(String compareBranch, String target) throws Exception {
        List<String> remoteBranchList = getRemoteBranchs();
        for(String remoteBranch : remoteBranchList) {
            // The comparison ignores case. It reports a clash when "origin/target" exists on the
            // remote and compareBranch is neither that branch nor the matching remote entry.
            if(remoteBranch.equalsIgnoreCase("origin/" + target)) {
                if(!compareBranch.equalsIgnoreCase("origin/" + target) &&  !remoteBranch.equalsIgnoreCase(compareBranch)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Only used for check local branch conflict
     * @param compareBranch
     * @param target
     * @return
     * @throws IOException 
     */
    public boolean checkIfSameWithLocalBranch(String compareBranch, String target) throws IOException {
        Set<String> localBranchList = getLocalBranchs();
        for(String localBranch : localBranchList) {
            if(localBranch.equalsIgnoreCase(target)) {
                // A local branch with the same name, ignoring case, clashes unless compareBranch
                // is its own origin counterpart.
                if(!compareBranch.equalsIgnoreCase("origin/" + target)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean checkConflictsWithRemoteBranchName(String target) throws Exception{
        List<String> remoteBranchList = getRemoteBranchs();
        for(String remoteBranch : remoteBranchList) {
            // Unlike the checkIfSame methods, this match is exact and case-sensitive.
            if(remoteBranch.equals("origin/" + target)){
                return true;
            }
        }
    	return false;
    }
    
    public boolean checkConflictsWithRemoteTagName(String target) throws Exception{
        List<String> remoteBranchList = getRemoteBranchs();
        for(String remoteBranch : remoteBranchList) {
            // Tags appear in the remote list with a "tags/" prefix, so that prefix is checked
            // here.
            if(remoteBranch.equals("tags/" + target)){
                return true;
            }
        }
    	return false;
    }
    
	@Override
    public boolean isCheckout(String branch) throws JSONException, URISyntaxException, IOException {
        String branchName = branch;
        branchName = branch.startsWith("branches/") ? branch.substring("branches/".length()) : branch;
        // getAllRefs is keyed by full ref name, so the "refs/heads/" prefix is needed for a hit.
        return getRepository().getAllRefs().containsKey("refs/heads/" + branchName);
    }
	
	@Override
    public boolean checkBranchNameLengthExceeded(String target){
        int length = target.length();
        // The limit is counted in Java chars. A name of exactly 255 chars is still accepted.
        if(length > 255){
            return true;
        }
        return false;
    }
	
    public String getCurrentBranchName() {
        return currentBranchName;
    }
    
    
    
    public LsRemoteCommand getLsRemoteCommand(Repository repository) throws Exception {
        LsRemoteCommand lsRemoteCommand = new LsRemoteCommand(repository);
        lsRemoteCommand.setRemote(getGitServerUrlFormatted());
        setCredential(lsRemoteCommand);
        return lsRemoteCommand;
    }

    private void setValueToConfig(String name,String email) throws Exception{
        // This only changes the in-memory config. Nothing here saves it to disk.
        getRepository().getConfig().setString("user", null, "name",name);
        getRepository().getConfig().setString("user", null, "email",email);
    }
    
    public GitInfoResolver getGitInfo() {
        return gitInfo;
    }

    public void setGitInfo(GitInfoResolver info) {
        this.gitInfo = info;
    }
    
    public IGITUIContentService getGitUIContentService() {
		return gitUIContentService;
	}
    
    public IGitContentService getGitContentService() {
        return gitContentService;
    }
    
    public IGitCommitService getGitCommitService() {
        return gitCommitService;
    }

	public CredentialsProvider getCredentialProvider() {
		return credentialProvider;
	}
        
    
    /**
     * Pre-warms EGit's index diff cache for the current repository and registers the index diff listener.
     * @throws Exception
     */
    void registEgitCache()throws Exception{
        Repository repository = getRepository();
        if(repository == null){
            ExceptionHandler.process(new Exception("repository is null"),Priority.INFO);
            return;
        }
        try{
            IndexDiffCache indexDiffCache = IndexDiffCache.INSTANCE;
            // The old cache entry is removed first, so getIndexDiffCacheEntry builds a fresh one
            // instead of returning a stale entry.
            indexDiffCache.remove(repository.getDirectory());
            indexDiffCache.getIndexDiffCacheEntry(repository);
        }catch (Exception e) {
            ExceptionHandler.process(e);
        }
        updateRepositoryCache(repository);
        registIndexDiffChangedListener();
        if(gitCommitService != null){
            try{
                gitCommitService.onNewGitHandlerOpened(this);
            }catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }
    
    void unregistEgitCache() throws Exception{
        Repository repo = getRepository();
        // Nothing was registered unless the handler is open, so there is nothing to undo.
        if(!isOpened()){
            return;
        }
        // Teardown runs in the reverse order of registration. Each step is guarded on its own, so
        // one failure does not skip the rest.
        if(gitCommitService != null){
            try{
                gitCommitService.onGitHandlerDisposed(this);
            }catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        try{
              unregistIndexDiffChangedListener();
        }catch (Exception e) {
            ExceptionHandler.process(e);
        }
      try {
            IndexDiffCache.INSTANCE.remove(repo.getDirectory());
        }catch (Exception e) {
            ExceptionHandler.process(e);
        }
      removeRepositoryCache(repo);
    } 
    
    public void scheduleIndexDiffJob()throws Exception{
        // The job runs asynchronously. This returns before the refresh finishes.
        Job job = getIndexDiffCacheEntry().createRefreshResourcesAndIndexDiffJob();
        job.schedule();
    }
}
