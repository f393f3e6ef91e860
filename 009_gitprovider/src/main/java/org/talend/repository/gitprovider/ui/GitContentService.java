/*
 * Builds the Git branch popup menu that drops down under a widget: a push button on macOS, a
 * read-only combo elsewhere. createDropdownCombo creates that widget and opens the menu through
 * setMenu on a left click. setMenu disposes the previous menu manager, then fills action,
 * local-branch and remote-branch groups whose items are shown, hidden or disabled according to the
 * handler mode. configureCombo writes the descriptor text into the widget in legacy mode. The
 * class also sets open editors read-only on the UI thread and restores them later, and it triggers
 * repository refreshes.
 */
package org.talend.repository.gitprovider.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.system.EnvironmentUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.services.IOpenJobScriptActionService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.action.AddTagAction;
import org.talend.repository.gitprovider.ui.action.CheckoutAsLocalBranchAction;
import org.talend.repository.gitprovider.ui.action.DeleteBranchAction;
import org.talend.repository.gitprovider.ui.action.DropDownMenuCreateAction;
import org.talend.repository.gitprovider.ui.action.MoreRemoteBranchesAction;
import org.talend.repository.gitprovider.ui.action.NewBranchAction;
import org.talend.repository.gitprovider.ui.action.PullAndMergeAction;
import org.talend.repository.gitprovider.ui.action.PushAction;
import org.talend.repository.gitprovider.ui.action.ResetAction;
import org.talend.repository.gitprovider.ui.action.ShowHistoryAction;
import org.talend.repository.gitprovider.ui.action.SwitchBranchAction;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.ui.item.CustomContributionItem;
import org.talend.repository.gitprovider.ui.refresher.RefresherProvider;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.client.ClientFactory;

/**
 * Holds the drop-down widget created by createDropdownCombo and the menu manager from the last
 * setMenu call, so one instance serves one widget and its successive menus.
 */
public class GitContentService implements IGitContentService {

    /**
     * Group ids double as GroupMarker names; every appendToGroup call must use an id whose marker
     * is already in the manager.
     */
    private static final String ACTION_BRANCH = "actionBranch"; //$NON-NLS-1$

    public static final String LOCAL_BRANCH = "localBranch"; //$NON-NLS-1$

    /**
     * The label's pixel width is measured with a GC, so its extra spaces count when the dash
     * padding is computed.
     */
    public static final String LOCAL_BRANCH_LABEL = "Local   Branches  "; //$NON-NLS-1$

    public static final String REMOTE_BRANCH = "remoteBranches"; //$NON-NLS-1$

    public static final String REMOTE_BRANCH_LABEL = "Remote Branches"; //$NON-NLS-1$

    public static final String MENU_TITLE = "Git Branches"; //$NON-NLS-1$

    public static final String MENU_SPACE = " "; //$NON-NLS-1$

    public static final String MENU_DASH = "-"; //$NON-NLS-1$

    public static final String MORE = "More..."; //$NON-NLS-1$

    public static final String PUSH_MERGE_BRANCH_LABEL = "Push"; //$NON-NLS-1$

    public static final String PULL_BRANCH_LABEL = "Pull And Merge Branch"; //$NON-NLS-1$

    public static final String NEW_BRANCH_LABEL = "New Branch"; //$NON-NLS-1$

    /**
     * Appended to the label of the entry matching the current branch; that entry's switch and
     * delete actions are also disabled.
     */
    private static final String CURRENT = " (current)"; //$NON-NLS-1$

    private static final String GIT_BRANCH_MENU_MANAGER_NAME = "#GitBranchManagementMenuManager";//$NON-NLS-1$

    /**
     * Only one of the two widget fields is created, depending on the operating system; the other
     * stays null.
     */
    private Combo comboDropDown;

    private Button buttonDropDownForMac;

    /**
     * Filled lazily by getGitMergeUIService; it stays null while the service is unregistered, so
     * each later call tries the lookup again.
     */
    private IGitMergeUIService gitMergeUIService;

    /**
     * Menu manager built by the previous setMenu call, kept only so that the next call can dispose
     * it.
     */
    private MenuManager existingMenuMgr;

    /**
     * Copies the items before removeAll empties the manager, so each item can still be disposed
     * before the manager itself; does nothing before the first menu exists.
     */
    private void releaseResource() {
        if (existingMenuMgr != null) {
            IContributionItem[] items = existingMenuMgr.getItems();
            existingMenuMgr.removeAll();
            for (IContributionItem item : items) {
                item.dispose();
            }
            existingMenuMgr.dispose();
        } else {
            return;
        }

    }

    /**
     * 
     * Generates the main menu.
     * 
     * @param object
     */
    @Override
    public void setMenu(Object object) {
        // Releasing first means at most one branch menu manager is alive per instance.
        releaseResource();
        Combo descriptorCombo = null;
        Button descriptorButton = null;
        Point descriptorPoint = null;
        int widgetLength = 0;
        Shell shell = null;
        // The argument must be a Combo on non-macOS systems and a Button on macOS, or the cast
        // fails. The point is the widget's bottom-left corner in display coordinates, so the menu
        // opens just below it; the widget width later drives the title padding.
        if (!EnvironmentUtils.isMacOsSytem()) {
            descriptorCombo = (Combo) object;
            descriptorPoint = descriptorCombo.toDisplay(0, descriptorCombo.getBounds().height);
            shell = descriptorCombo.getShell();
            widgetLength = descriptorCombo.getSize().x;
        } else if (EnvironmentUtils.isMacOsSytem()) {
            descriptorButton = (Button) object;
            descriptorPoint = descriptorButton.toDisplay(0, descriptorButton.getBounds().height);
            shell = descriptorButton.getShell();
            widgetLength = descriptorButton.getSize().x;
        }

        MenuManager menuMgr = new MenuManager(GIT_BRANCH_MENU_MANAGER_NAME);
        // Stored before the merging check, so a manager created for a call that returns early is
        // still released next time.
        existingMenuMgr = menuMgr;

        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        // check if branch is merging
        try {
            // While a merge is in progress only the question dialog appears and no menu is built;
            // if the check itself throws, the error is logged and the menu is built anyway.
            if (gitHandler.isMerging()) {
                popupMergingDialog(shell);
                return;
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // The mode is read once here for hiding items, while later checks call getMode again.
        int mode = gitHandler.getMode();
        // Later comparisons assume this value carries a "branches/" prefix for every branch except
        // master and main, because the local and remote names are prefixed the same way before
        // being compared with it.
        String currentBranch = ProjectManager.getInstance().getMainProjectBranch(project);

        // create the menu and show it below the widget
        Menu menu = null;
        // On macOS the menu is created for the button, elsewhere for the shell; either way it is
        // then positioned explicitly.
        if (EnvironmentUtils.isMacOsSytem()) {
            menu = menuMgr.createContextMenu(descriptorButton);
        } else if (!EnvironmentUtils.isMacOsSytem()) {
            menu = menuMgr.createContextMenu(shell);
        }

        if (EnvironmentUtils.isMacOsSytem()) {
            // macOS places the menu 5 pixels right of the button's lower-left corner.
            menu.setLocation(descriptorPoint.x + 5, descriptorPoint.y);
        } else {
            menu.setLocation(descriptorPoint);
        }

        // The menu is shown before any item exists; the groups and items are appended to the
        // manager afterwards.
        menu.setVisible(true);

        // create local branch section
        GroupMarker actionGroupMarker = new GroupMarker(ACTION_BRANCH);
        GroupMarker localGroupMarker = new GroupMarker(LOCAL_BRANCH);
        // create action group start
        menuMgr.add(actionGroupMarker);

        // pad the section titles so they fit the width of the widget

        GC gc = new GC(menu.getDisplay());
        // The GC only measures text widths; the finally block disposes it on every exit, including
        // the early return in offline mode.
        try {
            int menuTitleLength = gc.stringExtent(MENU_TITLE).x;
            int menuSpaceLength = gc.stringExtent(MENU_SPACE).x;
            // Example on Windows: a 300-pixel widget, an 80-pixel title and a 4-pixel space give
            // (300 - 102 - 80) / 8 = 14, and the loop then emits 15 spaces on each side.
            String spacePlaceHolder = computeDashCountToAdaptCombo(widgetLength, MENU_SPACE, menuTitleLength,
                    menuSpaceLength);
            // A disabled item with no style serves as the section header.
            createMenuItem(menuMgr, ACTION_BRANCH, spacePlaceHolder + MENU_TITLE + spacePlaceHolder, false, SWT.NONE);
            ImageDescriptor pushBranchIcon = ImageDescriptor.createFromFile(this.getClass(), "/icons/push_branch.png");//$NON-NLS-1$
            ImageDescriptor pullBranchIcon = ImageDescriptor.createFromFile(this.getClass(), "/icons/pull_branch.png");//$NON-NLS-1$
            ImageDescriptor newBranchIcon = ImageDescriptor.createFromFile(this.getClass(), "/icons/new_branch.png");//$NON-NLS-1$

            // The three action items are kept so they can be hidden below according to the mode
            // and legacy setting.
            ActionContributionItem pushMergeItem = createMenuItem(menuMgr, ACTION_BRANCH, new PushAction(
                    PUSH_MERGE_BRANCH_LABEL, pushBranchIcon));
            ActionContributionItem pullItem = createMenuItem(menuMgr, ACTION_BRANCH, new PullAndMergeAction(
                    PULL_BRANCH_LABEL, pullBranchIcon));
            ActionContributionItem newBranchItem = createMenuItem(menuMgr, ACTION_BRANCH, new NewBranchAction(
                    NEW_BRANCH_LABEL, newBranchIcon));

            // add MORE drop down menu
            List<Object> moreList = new ArrayList<Object>();
            // Add Tag joins the More submenu only outside offline mode.
            AddTagAction addTagAction = new AddTagAction();
            addTagAction.setText("Add Tag");
            ResetAction resetAction = new ResetAction();

            // Add tag is available when not offline
            if (gitHandler.getMode() != RemoteHandler.OFFLINE_MODE) {
                moreList.add(addTagAction);
            }
            // reset is offered offline, or when the current branch exists on the remote or tracks a remote branch.
            String currentBranchName = currentBranch;
            // Strips the prefix to get the plain Git branch name, e.g. "branches/feature1" becomes
            // "feature1", which is used for the config lookup and the refs/remotes/origin/feature1
            // ref.
            if (currentBranch.startsWith("branches/")) {
                currentBranchName = currentBranch.substring("branches/".length());
            }
            ShowHistoryAction historyAction = new ShowHistoryAction();
            historyAction.setText("Show History");
            moreList.add(historyAction);
            try {
                // BranchConfig reads the branch section of the repository config;
                // getRemoteTrackingBranch is null when no upstream is configured.
                BranchConfig branchConfig = new BranchConfig(gitHandler.getRepository().getConfig(), currentBranchName);
                if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE
                        || gitHandler.getRepository().findRef(Constants.R_REMOTES + "origin/" + currentBranchName) != null
                        || branchConfig.getRemoteTrackingBranch() != null) {
                    // Reset is listed when offline, when origin has a ref with the same name, or
                    // when the branch tracks a remote branch. The More list order is Add Tag, Show
                    // History, then Reset.
                    moreList.add(resetAction);
                }
                // Reset is disabled in standard mode
                if (gitHandler.getMode() == RemoteHandler.NORMAL_MODE) {
                    // In normal mode Reset stays listed but cannot be chosen.
                    resetAction.setEnabled(false);
                }
            } catch (Exception e1) {
                // could not read the branch configuration
                ExceptionHandler.process(e1);
            }
            // create MORE drop down menu
            createDropdownMenuAction(menuMgr, ACTION_BRANCH, MORE, moreList);

            // hide some items depending on the current branch mode
            if (mode == RemoteHandler.NORMAL_MODE || mode == RemoteHandler.OFFLINE_MODE || mode == RemoteHandler.READONLY_MODE) {
                // Push and Pull are shown only in modes other than normal, offline and read-only;
                // offline also hides New Branch.
                pushMergeItem.setVisible(false);
                pullItem.setVisible(false);
                if (mode == RemoteHandler.OFFLINE_MODE) {
                    addTagAction.setEnabled(false);
                    newBranchItem.setVisible(false);
                }
            }
            // Legacy mode hides New Branch whatever the branch mode is.
            if (IGITNavigatorService.get().isLegacyMode()) {
                newBranchItem.setVisible(false);

            }

            // create local branches section
            menuMgr.add(localGroupMarker);
            // The dash padding computed from the local label is reused for the remote header, so
            // both headers have the same padding.
            int localBranchLabelLength = gc.stringExtent(LOCAL_BRANCH_LABEL).x;
            int menuDashLength = gc.stringExtent(MENU_DASH).x;
            String dashPlaceHolder = computeDashCountToAdaptCombo(widgetLength, MENU_DASH, localBranchLabelLength,
                    menuDashLength);
            // The header is kept so it can be hidden when no local branch is listed.
            CustomContributionItem cct = createMenuItem(menuMgr, LOCAL_BRANCH, dashPlaceHolder + LOCAL_BRANCH_LABEL
                    + dashPlaceHolder, false, SWT.NONE);
            Collection<String> localBranches = new ArrayList<String>();
            try {
                // Offline mode reads branches straight from the repository; a failure in either
                // call is logged and leaves the list empty, which hides the header.
                if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE) {
                    localBranches = gitHandler.getlocalBranchListfromRepository(project);
                } else {
                    localBranches = gitHandler.getLocalBranchesLogoned(project);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }

            List<Object> list = null;
            int localBranchesCount = 0;
            for (String branch : localBranches) {
                String tempLocalBranch = branch;
                String localBranch = branch;
                // Prefixes every name except master and main so it matches the form of the current
                // branch, e.g. "feature1" becomes "branches/feature1".
                if (!"master".equals(branch) && !"main".equals(branch)) {
                    // prefix the name so it can be compared with the current branch
                    localBranch = "branches/" + branch;
                }
                list = new ArrayList<Object>();
                SwitchBranchAction sba = new SwitchBranchAction();
                // The switch and delete actions receive the unprefixed name; only the comparison
                // uses the prefixed one.
                sba.setBranch(tempLocalBranch);

                DeleteBranchAction dba = new DeleteBranchAction();
                dba.setBranch(tempLocalBranch);
                list.add(sba);
                list.add(dba);
                // this if is when the branch is the current one. so we do not enable selecting the branch
                if ((gitHandler.getMode() == RemoteHandler.LOCAL_MODE || gitHandler.getMode() == RemoteHandler.OFFLINE_MODE)
                        && localBranch.equals(currentBranch)) {
                    // The current branch in local or offline mode gets the marker label, and the
                    // actions it shares with its submenu are disabled after the submenu is
                    // created.
                    tempLocalBranch = tempLocalBranch + CURRENT;
                    createDropdownMenuAction(menuMgr, LOCAL_BRANCH, tempLocalBranch, list);
                    sba.setEnabled(false);
                    dba.setEnabled(false);
                } else {
                    if (gitHandler.getMode() == RemoteHandler.LOCAL_MODE && currentBranch.equals(localBranch)) {
                        tempLocalBranch = branch + CURRENT;
                        dba.setEnabled(false);
                        sba.setEnabled(false);
                    }
                    // Offline, master and main stay switchable but cannot be deleted.
                    if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE
                            && ("master".equals(branch) || "main".equals(branch))) {
                        // master and main cannot be deleted offline
                        dba.setEnabled(false);
                    }
                    createDropdownMenuAction(menuMgr, LOCAL_BRANCH, tempLocalBranch, list);
                }
                localBranchesCount++;
            }
            // Hides the header when there is nothing below it.
            if (localBranchesCount == 0) {
                cct.setVisible(false);
            }

            // for offline mode, don't list remote branches
            if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE) {
                // Offline mode ends the menu here; the finally block still disposes the GC.
                return;
            }

            // create remote branches start
            GroupMarker remoteGroupMarker = new GroupMarker(REMOTE_BRANCH);
            // The remote section is added after the local one, so it appears below it.
            menuMgr.add(remoteGroupMarker);
            createMenuItem(menuMgr, REMOTE_BRANCH, dashPlaceHolder + REMOTE_BRANCH_LABEL + dashPlaceHolder, false,
                    SWT.NONE);

            Collection<String> remoteBranches = new ArrayList<String>();

            try {
                // Entries are expected as "origin/<name>" or "tags/<name>", which the parsing
                // below relies on; a failure is logged and leaves the list empty.
                remoteBranches = gitHandler.getRemoteBranchs();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }

            list = null;
            boolean isSupportRemoteMode = false;
            try {
                // On a ClientException the flag stays false, which disables switching to remote
                // branches below.
                isSupportRemoteMode = ClientFactory.getInstance().getClient().isSupportRemoteMode();
            } catch (ClientException e) {
                ExceptionHandler.process(e);
            }
            // sort the remote branches first, and then list them
            List<String> popularRemoteBranches = new LinkedList<String>();
            List<String> branches = new LinkedList<String>();
            List<String> tags = new LinkedList<String>();
            // Splits all entries into branches and tags for the More Remote action and builds a
            // priority list ordered main, master, the current branch, then remote branches that
            // also exist locally, in input order.
            for (String remoteBranch : remoteBranches) {
                String remoteBranchName = remoteBranch;
                boolean isTag = false;
                boolean hasLocalBranch = false;
                if (!remoteBranch.startsWith("tags/")) {
                    // Every non-tag entry is taken to start with "origin/", and its first seven
                    // characters are dropped.
                    remoteBranchName = remoteBranch.substring("origin/".length());
                    // The unprefixed name is compared with the unprefixed local branch names.
                    hasLocalBranch = localBranches.contains(remoteBranchName);
                } else {
                    isTag = true;
                }

                if (!"master".equals(remoteBranchName) && !"main".equals(remoteBranchName)
                        && !remoteBranch.startsWith("tags/")) {
                    // Same prefixing as for local branches, so the name can be compared with the
                    // current branch.
                    remoteBranchName = "branches/" + remoteBranchName;
                }
                if (isTag) {
                    tags.add(remoteBranch);
                } else {
                    branches.add(remoteBranch);
                }

                // fill the popular list
                if (!popularRemoteBranches.contains(remoteBranch)) {
                    // main always goes first, whenever it is met in the input.
                    if ("main".equals(remoteBranchName)) {
                        // origin/main
                        popularRemoteBranches.add(0, remoteBranch);
                    } else if ("master".equals(remoteBranchName)) {
                        // origin/master
                        int index = 0;
                        // master goes after origin/main if that is already present; if main comes
                        // later it is inserted ahead anyway, so the order holds either way.
                        if (popularRemoteBranches.contains("origin/main")) {
                            index++;
                        }
                        popularRemoteBranches.add(index, remoteBranch);
                    } else if (StringUtils.equals(currentBranch, remoteBranchName)) {
                        // current branch
                        int index = 0;
                        // The current branch goes after whichever of origin/main and origin/master
                        // is already listed, e.g. index 2 when both are present.
                        if (popularRemoteBranches.contains("origin/main")) {
                            index++;
                        }
                        if (popularRemoteBranches.contains("origin/master")) {
                            index++;
                        }
                        popularRemoteBranches.add(index, remoteBranch);
                    } else if (hasLocalBranch) {
                        // local exist, else will go more
                        popularRemoteBranches.add(remoteBranch);
                    }
                }
            }

            // Tops the list up to ten from the full input order, tags included. For example, 3
            // priority entries plus 20 remote entries add the first 7 not yet listed; more than
            // ten priority entries are cut to the first ten.
            if (10 >= popularRemoteBranches.size()) {
                int i = popularRemoteBranches.size();
                for (String remoteBranch : remoteBranches) {
                    if (10 <= i) {
                        break;
                    }
                    if (popularRemoteBranches.contains(remoteBranch)) {
                        continue;
                    }
                    popularRemoteBranches.add(remoteBranch);
                    i++;

                }
            } else {
                popularRemoteBranches = popularRemoteBranches.subList(0, 10);
            }

            // Second pass over the at most ten chosen entries; names are recomputed exactly as in
            // the first pass.
            for (String remoteBranch : popularRemoteBranches) {
                String remoteBranchTemp = remoteBranch;

                String remoteBranchName = remoteBranch;
                boolean isTag = false;

                if (!remoteBranch.startsWith("tags/")) {
                    remoteBranchName = remoteBranch.substring("origin/".length());
                } else {
                    isTag = true;
                }

                if (!"master".equals(remoteBranchName) && !"main".equals(remoteBranchName)
                        && !remoteBranch.startsWith("tags/")) {
                    remoteBranchName = "branches/" + remoteBranchName;
                }

                list = new ArrayList<Object>();

                boolean enableSwitchBranchAction = true;
                boolean enableCheckoutAsLocalAction = true;

                // this if is when the branch is the current one. so we do not enable selecting the branch
                if ((gitHandler.getMode() == RemoteHandler.NORMAL_MODE || gitHandler.getMode() == RemoteHandler.READONLY_MODE)
                        && remoteBranchName.equals(currentBranch)) {
                    // standard mode
                    remoteBranchTemp = remoteBranchTemp + CURRENT;

                    // In normal and read-only mode the current branch cannot be switched to, and
                    // read-only mode also blocks checking it out as local.
                    enableSwitchBranchAction = false;
                    if (gitHandler.getMode() == RemoteHandler.READONLY_MODE) {
                        enableCheckoutAsLocalAction = false;
                    }
                } else {

                    if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE) {
                        // standard modes are already managed higher
                        enableCheckoutAsLocalAction = false;
                        if (remoteBranch.contains(currentBranch)) {
                            remoteBranchTemp = remoteBranchTemp + CURRENT;
                            enableSwitchBranchAction = false;
                        }

                    }
                    // For tags, checkout as local is offered only in standard mode.
                    if (isTag) {// tag section
                        if (!gitHandler.isStandardMode()) {
                            // checkout as local is not offered for tags outside standard mode
                            enableCheckoutAsLocalAction = false;
                        }
                    }
                }

                // Switching to a remote branch requires client support for remote mode; tags are
                // not affected by this check.
                if (!isTag) {// switching to a remote branch needs remote mode support
                    if (!isSupportRemoteMode) {
                        enableSwitchBranchAction = false;
                    }
                }

                // Only enabled actions are added, so an entry can have an empty submenu, e.g. the
                // current branch in read-only mode.
                if (enableSwitchBranchAction) {
                    SwitchBranchAction sba = new SwitchBranchAction();
                    sba.setBranch(remoteBranch);
                    list.add(sba);
                }
                if (enableCheckoutAsLocalAction) {
                    CheckoutAsLocalBranchAction caba = new CheckoutAsLocalBranchAction();
                    caba.setBranch(remoteBranch);
                    caba.setIsTag(isTag);
                    list.add(caba);
                }
                // create remote drop down sub menu
                createDropdownMenuAction(menuMgr, REMOTE_BRANCH, remoteBranchTemp, list);
            }

            // add More remote menu
            createMenuItem(menuMgr, REMOTE_BRANCH, new MoreRemoteBranchesAction(gitHandler, currentBranch, branches, tags,
                    isSupportRemoteMode));
        } finally {
            // Releases the native graphics context created for text measurement.
            if (gc != null) {
                gc.dispose();
            }
        }

    }

    /**
     * Wraps the actions in a drop-down entry whose label is the text of an empty anonymous Action
     * and appends it to the named group, whose marker must already be in the manager.
     */
    protected DropDownMenuCreateAction createDropdownMenuAction(MenuManager menuMgr, String group, String text, List<Object> list) {
        DropDownMenuCreateAction ddca = new DropDownMenuCreateAction(new Action(text) {
        });
        ddca.add(list);
        menuMgr.appendToGroup(group, ddca);
        return ddca;
    }

    /**
     * Wraps the action in a contribution item and appends it to the group, returning the item so
     * its visibility can be changed later.
     */
    protected ActionContributionItem createMenuItem(MenuManager menuMgr, String group, IAction action) {
        ActionContributionItem item = new ActionContributionItem(action);
        menuMgr.appendToGroup(group, item);
        return item;
    }

    /**
     * 
     * this is designed for when the item is disabled in order to be able to display it as a separator
     * 
     * @param menuMgr
     * @param group
     * @param text
     * @param enable
     * @param style
     */
    protected CustomContributionItem createMenuItem(MenuManager menuMgr, String group, String text, boolean enable, int style) {
        // Also fills the item straight into the manager's menu at index -1, so it relies on the
        // menu that setMenu created earlier with createContextMenu.
        CustomContributionItem cct = new CustomContributionItem();
        cct.setStyle(style, enable, text);
        menuMgr.appendToGroup(group, cct);
        cct.fill(menuMgr.getMenu(), -1);
        return cct;
    }

    /**
     * A null group appends the action at the end of the manager rather than to a group.
     */
    protected void createMenuItemAction(MenuManager menuMgr, String group, IAction action) {
        if (group == null) {
            menuMgr.add(action);
            return;
        }
        menuMgr.appendToGroup(group, action);
    }

    /**
     * 
     * for menu manager with same size
     * 
     * @param widgetLength
     * @param separator
     * @param nameLength
     * @param singleWidgetLength
     * @return
     */
    protected String computeDashCountToAdaptCombo(int widgetLength, String separator, int nameLength, int singleWidgetLength) {
        StringBuffer builder = new StringBuffer(""); //$NON-NLS-1$
        // Integer division truncates toward zero and the loop is inclusive, so the result always
        // has maxLength + 1 separators, or none when maxLength is negative; a zero separator width
        // throws ArithmeticException.
        int maxLength = (widgetLength + adjustWidthAccordingToSystem(widgetLength) - nameLength) / (2 * singleWidgetLength);

        for (int i = 0; i <= maxLength; i++) {
            builder.append(separator);
        }

        return builder.toString();
    }

    /**
     * 
     * Width correction for the current operating system.
     * 
     * @return
     */
    private int adjustWidthAccordingToSystem(int widgetLength) {
        // On macOS the correction grows with the widget width beyond 281 pixels, e.g. 371 gives
        // -96 - 90 / 9 = -106; Linux and Unix use -63, and all other systems -102.
        if (EnvironmentUtils.isMacOsSytem()) {
            if (widgetLength <= 281) {
                return -96;
            } else {
                return -96 - (widgetLength - 281) / 9;
            }
        } else if (EnvironmentUtils.isLinuxUnixSystem()) {
            return -63;
        } else {
            // windows
            return -102;
        }
    }

    /**
     * Asks the registered provider service whether the current project is in Git mode.
     */
    public boolean isGIT() {
        IGITProviderService service = (IGITProviderService) GlobalServiceRegister.getDefault().getService(
                IGITProviderService.class);
        return service.isProjectInGitMode();
    }

    /**
     * The argument must be a Composite; the widget fills the available width and is vertically
     * centered.
     */
    @Override
    public void createDropdownCombo(Object composite) {
        Composite parent = (Composite) composite;
        GridData dropDownData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        if (EnvironmentUtils.isMacOsSytem()) {
            buttonDropDownForMac = new Button(parent, SWT.PUSH);
            buttonDropDownForMac.setLayoutData(dropDownData);
            buttonDropDownForMac.addMouseListener(new MouseListener() {

                @Override
                public void mouseDoubleClick(MouseEvent e) {

                }

                @Override
                public void mouseDown(MouseEvent e) {
                    // Only the first mouse button opens the menu.
                    if (e.button == 1) {
                        setMenu(buttonDropDownForMac);
                    }
                }

                @Override
                public void mouseUp(MouseEvent e) {

                }
            });

        } else {
            // The combo's own list is kept hidden and empty, so a click only triggers the branch
            // menu.
            comboDropDown = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
            comboDropDown.setListVisible(false);
            comboDropDown.setVisibleItemCount(0);
            comboDropDown.select(0);
            comboDropDown.setLayoutData(dropDownData);
            comboDropDown.addMouseListener(new MouseListener() {

                @Override
                public void mouseDoubleClick(MouseEvent e) {

                }

                @Override
                public void mouseDown(MouseEvent e) {

                    if (e.button == 1) {
                        // Hides the native list again and reselects the descriptor before the menu
                        // is built.
                        comboDropDown.setListVisible(false);
                        comboDropDown.select(0);
                        setMenu(comboDropDown);
                    }
                }

                @Override
                public void mouseUp(MouseEvent e) {
                }
            });
        }

    }

    /**
     * Outside legacy mode the widget text is left untouched. On macOS the button must already
     * exist; elsewhere nothing happens before the combo is created.
     */
    public void configureCombo(String descriptor) {
        // only legacy mode shows the descriptor in the widget
        if (!IGITNavigatorService.get().isLegacyMode()) {
            return;
        }
        if (EnvironmentUtils.isMacOsSytem()) {
            buttonDropDownForMac.setText(descriptor);
        } else {
            // always remove the old one from combo

            if ((!EnvironmentUtils.isMacOsSytem()) && (comboDropDown != null)) {
                // Keeps at most one item in the combo, replacing the previous descriptor.
                if (comboDropDown.getItems().length > 0) {
                    comboDropDown.remove(0);
                }
                comboDropDown.add(descriptor);
                comboDropDown.select(0);
            }
        }
    }

    /**
     * Without the merge UI service no dialog appears, and setMenu still returns without building a
     * menu.
     */
    private void popupMergingDialog(Shell shell) {
        IGitMergeUIService iGitMergeUIService = getGitMergeUIService();
        if (iGitMergeUIService != null) {
            boolean isAgree = MessageDialog.openQuestion(
                    shell,
                    Messages.getString("GitContentService.openMergingDialog.title"), Messages.getString("GitContentService.openMergingDialog.message")); //$NON-NLS-1$ //$NON-NLS-2$
            if (isAgree) {
                try {
                    iGitMergeUIService.switchToMergePerspective();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Looks the service up once and caches it after it has been registered.
     */
    private IGitMergeUIService getGitMergeUIService() {
        if (gitMergeUIService == null) {
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
                gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault().getService(IGitMergeUIService.class);
            }
        }
        return gitMergeUIService;
    }

    /**
     * Runs only with a UI, a finished full logon and a UI thread in the RUNNABLE state. syncExec
     * blocks until the editors are set read-only; the returned collection is meant to be passed to
     * defrezzeEditors, and it is empty when nothing was done.
     */
    @Override
    public Collection<Object> frezzeEditors(final Collection<String> modifiledFiles) throws Exception {
        final Collection<Object> frezzeEditors = new ArrayList<Object>();
        if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning()) {
            if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()
                    && Display.getDefault().getThread().getState() == Thread.State.RUNNABLE) {
                // A one-element array carries an exception out of the Runnable, which cannot throw
                // checked exceptions, so it can be rethrown to the caller.
                final Exception[] ex = new Exception[1];
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Collection<Object> editors = frezzeEditorsChecked(modifiledFiles);
                            if (editors != null && !editors.isEmpty()) {
                                frezzeEditors.addAll(editors);
                            }
                        } catch (Exception e) {
                            ex[0] = e;
                        }
                    }
                });
                if (ex[0] != null) {
                    throw ex[0];
                }
            }
        }
        return frezzeEditors;
    }

    /**
     * Returns an empty list when the workbench, active window or active page is missing. Otherwise
     * it collects every editor of the active page that setEditorReadonly reports as switched to
     * read-only.
     */
    private Collection<Object> frezzeEditorsChecked(Collection<String> modifiledFiles) throws Exception {
        final Collection<Object> frezzeEditors = new ArrayList<Object>();
        if (!PlatformUI.isWorkbenchRunning()) {
            return Collections.emptyList();
        }
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return Collections.emptyList();
        }
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return Collections.emptyList();
        }
        IEditorReference[] editorReferences = activePage.getEditorReferences();
        if (editorReferences != null && editorReferences.length > 0) {
            // FIXME check with modifiedFiles and add related editor to frezzeEditors.
            IOpenJobScriptActionService jss = IOpenJobScriptActionService.get();
            if (jss != null) {
                for (IEditorReference editorReference : editorReferences) {
                    // With false, getEditor does not restore an editor, so the part can be null;
                    // it is passed on as is.
                    IEditorPart editorPart = editorReference.getEditor(false);
                    if (jss.setEditorReadonly(editorPart, true)) {
                        frezzeEditors.add(editorPart);
                    }
                }
            }
        }
        return frezzeEditors;
    }

    /**
     * Unlike freezing, the restore is posted with asyncExec and does not wait; failures are logged
     * rather than thrown to the caller.
     */
    @Override
    public void defrezzeEditors(final Collection<Object> frezzedEditors) throws Exception {
        if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning()) {
            if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                if (frezzedEditors != null && !frezzedEditors.isEmpty()) {
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                defrezzeEditorsChecked(frezzedEditors);
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Entries that are not IEditorPart instances are skipped; each editor part is set writable
     * again.
     */
    private void defrezzeEditorsChecked(Collection<Object> frezzedEditors) throws Exception {
        if (frezzedEditors == null || frezzedEditors.isEmpty()) {
            return;
        }
        IOpenJobScriptActionService jss = IOpenJobScriptActionService.get();
        if (jss != null) {
            for (Object frezzedEditor : frezzedEditors) {
                if (frezzedEditor instanceof IEditorPart) {
                    jss.setEditorReadonly((IEditorPart) frezzedEditor, false);
                }
            }
        }
    }

    /**
     * Cleanup runs at once on the calling thread, while the refresher runs later on the UI thread.
     */
    @Override
    public void refresh() {
        ProjectRepositoryNode.getInstance().cleanup();
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                RefresherProvider.getInstance().refresh();
            }
        });
    }

}
