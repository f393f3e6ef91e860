/*
 * Provides the Git-specific UI side of the repository: the history tab in job settings, credential
 * prompts, and checks that stop an action while work is uncommitted or unpushed. It also shows
 * push-failure dialogs, runs the project update wizard and creates testing branches across
 * referenced projects. Before the Git mode can be switched, it finds referenced projects in the
 * same Git repository whose branch differs from the main project's branch. Most methods read the
 * current project from ProjectManager and reach Git through a GitHandler from GitHandlerFactory.
 * Dialogs run on the SWT display thread, via syncExec or asyncExec when a result or exception must
 * come back or when the caller may be off the UI thread.
 */
package org.talend.repository.gitprovider;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.egit.ui.internal.SecureStoreUtils;
import org.eclipse.egit.ui.internal.push.PushMode;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.CommonUIPlugin;
import org.talend.core.PluginChecker;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.designer.core.ui.views.jobsettings.JobSettingsView;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.PushResultDialog;
import org.talend.repository.gitprovider.ui.action.ResetAction;
import org.talend.repository.gitprovider.ui.action.SimplePushAction;
import org.talend.repository.gitprovider.ui.dialog.GitCredentialDialog;
import org.talend.repository.gitprovider.ui.dialog.GitModeNotificationPopup;
import org.talend.repository.gitprovider.ui.history.ProcessGitHistoryComposite;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.ui.wizard.UpdateProjectWizard;
import org.talend.repository.gitprovider.ui.wizard.UpdateProjectWizardDialog;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.RemoteHandler;

@SuppressWarnings("restriction")
public class GitUIProviderService implements IGitUIProviderService {

    /**
     * Credential dialog opened most recently; changeCredentials closes a previous one before
     * creating a new one, so this service keeps only the newest.
     */
    private GitCredentialDialog dialog;

    @Override
    public boolean isGitHistoryComposite(IDynamicProperty dp) {
        // Only a ProcessGitHistoryComposite counts; null or any other property gives false.
        if (dp != null && dp instanceof ProcessGitHistoryComposite) {
            return true;
        }
        return false;
    }

    @Override
    public ISelection getGitHistorySelection(IDynamicProperty dp) {
        if (isGitHistoryComposite(dp)) {
            return ((ProcessGitHistoryComposite) dp).getSelection();
        }
        // Any other property, including null, gets an empty selection instead of null.
        return new StructuredSelection();
    }

    @Override
    public IDynamicProperty createProcessGitHistoryComposite(Composite parent, Object view, TabbedPropertySheetWidgetFactory factory, IRepositoryViewObject obj){
        // The view is cast to JobSettingsView, so any other view type throws ClassCastException
        // here.
        return new ProcessGitHistoryComposite(parent, ((JobSettingsView) view).getViewSite(), SWT.NONE, factory, obj);
    }
    
    @Override
    public String[] changeCredentials(Shell parent, Serializable uriIsh, String initUser, boolean canStoreCredentials) {
        // Anything other than a URIish skips the dialog and returns null.
        if (uriIsh instanceof URIish) {
            if (dialog != null) {
                dialog.close();
            }
            dialog = new GitCredentialDialog(parent, (URIish) uriIsh, initUser);
            dialog.setCanStoreCredentials(canStoreCredentials);
            // A user/password pair is returned only when the dialog ends with OK and has
            // credentials; cancelling gives null.
            if (dialog.open() == Dialog.OK) {
                UserPasswordCredentials credentials = dialog.getCredentials();
                // The secure store is written only when the user ticked the store option and
                // credentials exist.
                if (dialog.getStoreInSecureStore() && credentials != null) {
                    SecureStoreUtils.storeCredentials(credentials, (URIish) uriIsh);
                }
                if (credentials != null) {
                    return new String[] { credentials.getUser(), credentials.getPassword() };
                }
            }
        }
        return null;
    }

    @Override
    public boolean checkPendingChanges() {
        // In headless, JUnit or SWTBot runs no question is asked and false is returned, so
        // automated runs are never blocked.
        if (CommonUIPlugin.isFullyHeadless() || CommonsPlugin.isJUnitTest() || PluginChecker.isSWTBotLoaded()) {
            return false;
        }
        Project project = ProjectManager.getInstance().getCurrentProject();
        try {
            IGITProviderService service = IGITProviderService.get();
            if (service.isGITProject(project)) {
                GitHandler handler = GitHandlerFactory.getHandler(project);
                // Offline and read-only handlers have nothing to push, so nothing is checked.
                if (handler.getMode() == RemoteHandler.OFFLINE_MODE || handler.getMode() == RemoteHandler.READONLY_MODE) {
                    return false;
                }
                boolean hasPendingCommits = handler.havePendingCommits() || handler.getGitRepositoryFactory().getCommitStratey().hasModifiedFiles(handler);
                // The question is shown when commits are pending, files are modified, or the
                // current remote branch is missing from the remote branches (not yet pushed). The
                // method returns true when the user answers No, and false when they agree to go
                // on.
                if (hasPendingCommits || !handler.getRemoteBranchsWithoutTags().contains(handler.getRemoteBranch())) {
                    return !MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages.getString("CheckPending.title"),
                            Messages.getString("CheckPending.msg"));
                }
            }
            return false;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            // Any Git failure is logged and treated as nothing pending, so the caller continues.
            return false;
        }
    }

    @Override
    public boolean checkUncommittedFiles() {
        if (CommonUIPlugin.isFullyHeadless() || CommonsPlugin.isJUnitTest() || PluginChecker.isSWTBotLoaded()) {
            return false;
        }
        // Outside standard mode the broader pending-changes check runs instead of this file-only
        // check.
        if (!IGITProviderService.get().isStandardMode()) {
            return checkPendingChanges();
        }
        Project project = ProjectManager.getInstance().getCurrentProject();
        try {
            IGITProviderService service = IGITProviderService.get();
            if (service.isGITProject(project)) {
                GitHandler handler = GitHandlerFactory.getHandler(project);
                if (handler.getMode() == RemoteHandler.OFFLINE_MODE || handler.getMode() == RemoteHandler.READONLY_MODE) {
                    return false;
                }
                // Only modified files trigger the dialog here; unpushed commits are not
                // considered.
                boolean needCheck = handler.getGitRepositoryFactory().getCommitStratey().hasModifiedFiles(handler);
                if (needCheck) {
                    String commit = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.commit");
                    String continueWithoutCommit = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.continue.without.commit"); //$NON-NLS-1$
                    String title = Messages.getString("SwitchBranchAction.warning");
                    String desc = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.msg.1", handler.getCurrentGitBranch());
                    String[] dialogButtonLabels = { commit, continueWithoutCommit, };
                    
                    // The staging view is opened before the dialog so it is already there if the
                    // user chooses to commit; a failure is logged and the dialog still shows.
                    if(PlatformUI.isWorkbenchRunning()){
                    	try{
                    		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    		IViewPart commitViewPart = activePage.findView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
                    		if(commitViewPart == null){
                    			activePage.showView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
                    		}
                    	}catch (Exception e){
                    		ExceptionHandler.process(e);
                    	}
                    } 
                    
                    // Button index 0 is commit and 1 is continue without commit; -1 means the
                    // dialog was closed.
                    int open = MessageDialog.open(MessageDialog.WARNING, Display.getDefault().getActiveShell(), title, desc, SWT.NONE, dialogButtonLabels);
                    // Closing the dialog counts as stopping, like choosing commit, so the caller
                    // does not proceed.
                    if(open == -1){ // closed the dialog directly
                        return true;
                    }else if(open == 0){
                        // Choosing commit brings the staging view into focus, then true is
                        // returned so the caller stops.
                        if(PlatformUI.isWorkbenchRunning()){
                            try{
                                IViewPart commitViewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
                                if(commitViewPart != null){
                                    commitViewPart.setFocus();
                                }
                            }catch (Exception e){
                                ExceptionHandler.process(e);
                            }
                        } 
                        return true;
                    }else{
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    @Override
    public void openPushFailedDialog(Object pushResult){
        try {
            // A non-PushResult argument throws ClassCastException, which the catch below logs.
            PushResult pr = (PushResult)pushResult;
            Project project = ProjectManager.getInstance().getCurrentProject();
            GitHandler gitHandler = GitHandlerFactory.getHandler(project);
            Repository repository = gitHandler.getRepository();
            // The repository is looked up first, and the dialog is built later on the UI thread,
            // so this can be called from a background job.
            Display.getDefault().asyncExec(() -> {
                PushResultDialog dialog = new PushResultDialog(null, repository, pr, pr.getURI().toPrivateString(), false,
                        PushMode.UPSTREAM);
                dialog.open();
            });
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public boolean migrateOption(IProgressMonitor monitor, String newVersion, boolean hasUpdate) throws Exception {
        // The array and AtomicBoolean carry the exception and result out of the syncExec lambda,
        // which cannot assign locals or throw checked exceptions.
        Exception[] ex = new Exception[1];
        AtomicBoolean restart = new AtomicBoolean(false);
        Display.getDefault().syncExec(()-> {
            try{
                List<Project> refProjs = ProjectManager.getInstance().getReferencedProjects();
                UpdateProjectWizard pw = new UpdateProjectWizard(newVersion, hasUpdate, refProjs != null && !refProjs.isEmpty());
                UpdateProjectWizardDialog pwd = new UpdateProjectWizardDialog(null, pw);
                pwd.open();
                if(pw.isCancelled()) {
                    // Cancelling the wizard becomes an OperationCanceledException, stored and
                    // rethrown to the caller after syncExec returns.
                    throw new OperationCanceledException(Messages.getString("GitUIProviderService.cancel"));
                }else if(pw.isTest()) {
                    restart.set(true);
                }
            }catch(Exception e2) {
                ex[0] = e2;
            }
        });
        if(ex[0] != null) {
            throw ex[0];
        }
        // True only when the wizard chose test mode; a normal finish returns false.
        return restart.get();
    }

    /**
     * Recursively creates testing branches depth first: each referenced project gets its testing
     * branch before the current one. For example, source "master" with suffix "_test" gives
     * "master_test", and a reference on "dev" becomes "dev_test". Returns the unclean testing
     * branch name for the caller's reference list.
     */
    String prepareTestBranch(IProgressMonitor monitor, Map<GitHandler, Project> handlers, Set<String> createdBranches, Project proj, String sourceBranch, String testingBranchSuffix) throws Exception {
        String testingBranch = sourceBranch + testingBranchSuffix;
        
        ProjectManager pm = ProjectManager.getInstance();
        List<ProjectReference> newRefList = new ArrayList<>();
        List<ProjectReference> projRefList = proj.getProjectReferenceList();
        Iterator<ProjectReference> iter = projRefList.iterator();
        while (iter.hasNext()) {
            ProjectReference bean = iter.next();
            org.talend.core.model.properties.Project referencedProject = bean.getReferencedProject();
            String referencedBranch = bean.getReferencedBranch();
            // The referenced project's own testing branch name replaces its original referenced
            // branch in the new reference list.
            String refTestingBranch = prepareTestBranch(monitor, handlers, createdBranches, pm.getProjectFromProjectTechLabel(referencedProject.getTechnicalLabel()), referencedBranch, testingBranchSuffix);
            
            ProjectReference pr = PropertiesFactory.eINSTANCE.createProjectReference();
            pr.setReferencedProject(referencedProject);
            pr.setReferencedBranch(refTestingBranch);
            newRefList.add(pr);
        }
        // The task starts only after all references are done, so the progress text names this
        // project's branch.
        monitor.beginTask(Messages.getString("GitUIProviderService.testingBranch.prog.prepare", testingBranch), IProgressMonitor.UNKNOWN);
        
        GitHandler curHandler = GitHandlerFactory.getHandler(proj);
        String cleanTestingBranch = ProjectManager.getCleanBranchName(testingBranch);
        // createdBranches collects the clean names of every branch created across the whole
        // recursion.
        createdBranches.add(cleanTestingBranch);
        curHandler.createNewBranch(ProjectManager.getCleanBranchName(sourceBranch), cleanTestingBranch, false);
        curHandler.saveBranchNameIntoPreference(proj, cleanTestingBranch, true);
        // The new branch is appended to the handler's stored testing-branch list and saved back.
        Collection<String> testingBranches = curHandler.getTestingBranches();
        testingBranches.add(cleanTestingBranch);
        curHandler.saveTestingBranches(testingBranches);
        
        // This handler works in local mode on the testing branch; its work tree is where the
        // rewritten reference settings go.
        GitHandler newHandler = GitHandlerFactory.getHandler(proj.getEmfProject(), RemoteHandler.LOCAL_MODE, testingBranch, true);
        // Only projects with references rewrite reference_projects.settings, so the testing branch
        // points at the references' testing branches. CREATE with TRUNCATE_EXISTING replaces any
        // old content.
        if(!newRefList.isEmpty()) {
            File workTree = newHandler.getRepository().getWorkTree();
            File settingsFolder = new File(workTree, proj.getTechnicalLabel() + "/.settings");
            settingsFolder.mkdirs();
            File refProjSettingsFile = new File(settingsFolder, "reference_projects.settings");
            ReferenceProjectProvider refProvider = new ReferenceProjectProvider(proj.getEmfProject());
            refProvider.setProjectReference(newRefList);
            String fileContents = refProvider.toFileContents();
            Files.write(refProjSettingsFile.toPath(), Arrays.asList(new String[] { fileContents }), StandardOpenOption.CREATE ,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        }

        // Each created testing branch's handler is mapped to its project for the caller.
        handlers.put(newHandler, proj);
        return testingBranch;
    }

	@Override
	public List<ProjectBranchNode> getInvalidProjectBranchNodes() {
		List<ProjectBranchNode> retNodes = new ArrayList<>();
		// Standard mode never reports invalid branches.
		if(GITUtil.isStandardMode()) { // std mode
			return retNodes;
		}
		// The visited set is shared by the logged-on walk and the branch scans below, so a project
		// reported once is skipped afterwards.
		Set<Project> visitedProjects = new HashSet<>();
		Project p = ProjectManager.getInstance().getCurrentProject();
		if(!p.getProjectReferenceList().isEmpty()){
			// The root holds the current project and its branch; getInvalidRefs attaches nodes for
			// mismatched references and the root is kept only if it gains children.
			ProjectBranchNode rootNode = new ProjectBranchNode(p.getTechnicalLabel(), ProjectManager.getInstance().getMainProjectBranch(p));
			Iterator<ProjectReference> iter = p.getProjectReferenceList().iterator();
			while (iter.hasNext()) {
				ProjectReference pr = iter.next();
				getInvalidRefs(p, null, rootNode, pr, visitedProjects);
			}
			if(rootNode.hasChildren()) {
				retNodes.add(rootNode);
			}
		}
		
		// The logged-on set is the current project plus all its references; other projects in the
		// same Git repository are checked by reading their settings file on each branch.
		List<Project> logonedProjects = ProjectManager.getInstance().getAllReferencedProjects();
		logonedProjects.add(p);
		List<Project> notLogonedProjects = null;
        try {
            Project[] allProjects = ProxyRepositoryFactory.getInstance().readProject();
			// If reading projects fails, the error is logged and notLogonedProjects stays null, so
			// the branch scan is skipped.
			notLogonedProjects = Stream.of(allProjects).filter(ap -> !logonedProjects.contains(ap) && sameGitRepo(p, ap.getEmfProject())).collect(Collectors.toList());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
		if(notLogonedProjects!= null && !notLogonedProjects.isEmpty()) {
	        try {
	            GitHandler gh = GitHandlerFactory.getHandler(p.getEmfProject());
	            File talendDir = new File(gh.getBaseGitRepoDir(), "talend");
		        Set<String> oldBranches = new HashSet<>();
	            // Branch names are gathered by walking the "talend" directory under the base Git
	            // repository directory.
	            GITUtil.getAllBranchesForOldMode(oldBranches, talendDir, talendDir);
				for (Project notLogonProject : notLogonedProjects) {
			        for(String branch: oldBranches) {
			        	// The path drops the last four characters of the base repository directory
			        	// path and appends "/branch/projectLabel".
			        	File branchLocation = new File(gh.getBaseGitRepoDir().getPath().substring(0, gh.getBaseGitRepoDir().getPath().length() - 4) + "/" + branch  + "/" + notLogonProject.getTechnicalLabel());
			            File settingsFolder = new File(branchLocation, "/.settings");
			            File refProjSettingsFile = new File(settingsFolder, "reference_projects.settings");
			            // Branches where this project has no reference settings file are skipped.
			            if(!refProjSettingsFile.exists()) {
			            	continue;
			            }
			            try{
			              	// A file that fails to parse is logged, and the scan moves on to the
			              	// next branch.
			              	ReferenceProjectProvider rp = new ReferenceProjectProvider(notLogonProject.getEmfProject(), Files.readAllBytes(refProjSettingsFile.toPath()));
			                rp.initSettings();
			                List<ProjectReference> prs = rp.getProjectReference();
			                if(prs!= null && !prs.isEmpty()) {
			    				ProjectBranchNode rootNode = new ProjectBranchNode(notLogonProject.getTechnicalLabel(), branch);
			    				Iterator<ProjectReference> iter = prs.iterator();
			    				while (iter.hasNext()) {
			    					ProjectReference pr = iter.next();
			    					getInvalidRefs(notLogonProject, branch, rootNode, pr, visitedProjects);
			    				}
			    				if(rootNode.hasChildren()) {
			    					retNodes.add(rootNode);
			    				}
			                }
			        	}catch (Exception e) {
		            		ExceptionHandler.process(e);
			        	}
			       }
				}
            } catch (Exception e) {
            	ExceptionHandler.process(e);
            }
		}
		return retNodes;
	}
	
	/**
	 * Stops on null input, on an already visited project, or when the referenced project is in
	 * another Git repository. A reference whose branch differs from the main project's branch gets
	 * its own child node; otherwise deeper results attach to rootNode itself. Example: main on
	 * "master", reference A on "master" referencing B on "dev", so B is added directly under the
	 * root.
	 */
	private static void getInvalidRefs(Project mainProject, String mainProjectBranch, ProjectBranchNode rootNode, ProjectReference pr, Set<Project> visitedSet){
		if (mainProject == null || pr == null) {
    		return;
    	}
    	Project p = new Project(pr.getReferencedProject());
    	if (visitedSet.contains(p)) {
    		return;
    	}
    	// The project is marked visited before the repository check, so projects in other
    	// repositories are not revisited either.
    	visitedSet.add(p);
    	
    	// When ProjectManager has no branch for the main project, the caller's branch is used. The
    	// current project passes null; not-logged-on projects pass the branch being scanned.
    	String branchOfMainProject = ProjectManager.getInstance().getMainProjectBranch(mainProject);
		if(branchOfMainProject == null){
			branchOfMainProject = mainProjectBranch;
		}
		if(!sameGitRepo(mainProject, pr.getReferencedProject())) {
			return;
		}
        ProjectBranchNode cNode = null;
        // branch check
        if (!StringUtils.equals(branchOfMainProject, pr.getReferencedBranch())) {
        	cNode = new ProjectBranchNode(new Project(pr.getReferencedProject()).getTechnicalLabel(), pr.getReferencedBranch());
        }
        
        if (cNode != null){
        	rootNode.addChild(cNode);
        }else{
        	cNode = rootNode;
        }
        
    	try {
			// Nested references are compared against the same top-level main project and branch,
			// not against their direct parent.
			List<ProjectReference> refProjects = p.getProjectReferenceList();
			if (!refProjects.isEmpty()) {
				for (ProjectReference refProject : refProjects) {
					getInvalidRefs(mainProject, mainProjectBranch, cNode, refProject, visitedSet);
				}
			}
		} catch (Exception e) {
    		ExceptionHandler.process(e);
		}
	}

	@Override
	public boolean canSwitchGitMode() {
		if(GITUtil.isStandardMode()) {
			return true;
		}
		// Outside standard mode, switching is allowed only when no mismatched reference branch was
		// found.
		return getInvalidProjectBranchNodes().isEmpty();
	}

	@Override
	public boolean openSwitchGitModeDialog() {
		// Only warns; the result is always true.
		MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.getString("GitUIProviderService.switchGitMode.title"), Messages.getString("GitUIProviderService.switchGitMode.msg"));
		return true;
	}

	private static boolean sameGitRepo(Project mainProject, org.talend.core.model.properties.Project refProject) {
        IGITProviderService gitSvc = IGITProviderService.get();
        try {
			// Missing service, a non-Git main project or any failure means "not the same
			// repository".
			if (gitSvc == null || !gitSvc.isGITProject(mainProject)) {
				return false;
			}
	        String mainProjectGitUrl = gitSvc.getCleanGitRepositoryUrl(mainProject.getEmfProject());
	        String refProjectGitUrl = gitSvc.getCleanGitRepositoryUrl(refProject);
	        // The repositories match when both clean URLs are equal; StringUtils.equals also
	        // treats two nulls as equal.
	        return StringUtils.equals(refProjectGitUrl, mainProjectGitUrl);
		} catch (Exception e) {
    		ExceptionHandler.process(e);
			return false;
		}
	}
	
    @Override
    public boolean canShowSwitchGitModePopup() {
    	return GitModeNotificationPopup.show();
    }

    @Override
    public void showSwithGitModePopup() {
    	// Runs asynchronously on the display thread so callers off the UI thread can show the
    	// popup.
    	Display.getDefault().asyncExec(() -> {
    		new GitModeNotificationPopup().open();
    	});
    }

    @Override
    public IAction createResetAction(String text, ImageDescriptor image) {
        return new ResetAction(text, image);
    }

	@Override
	public void simplePush(Consumer<IJobChangeEvent> consumer) {
		// Runs a push with the consumer registered to receive the job-change event after the push
		// job.
		new SimplePushAction().afterJob(consumer).run();
	}
}
