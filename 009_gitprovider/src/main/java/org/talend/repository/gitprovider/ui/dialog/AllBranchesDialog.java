/*
 * Lists the branches of the project and lets the user pick one and choose an action for it. The
 * constructor fills the local list and, unless the handler is offline, the remote list. A
 * selection enables Switch for any branch other than the current one, Delete for a local branch
 * and Check out for a remote branch or tag. Pressing one of these stores the matching action and
 * closes with OK, and the caller then runs getToBeExecutedAction. Cancel, or a press with no
 * selection or on the current branch, falls back to the default handling.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.general.Project;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.action.CheckoutAsLocalBranchAction;
import org.talend.repository.gitprovider.ui.action.DeleteBranchAction;
import org.talend.repository.gitprovider.ui.action.SwitchBranchAction;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * Lists every branch of the project: the local ones, then (unless offline) the remote branches and tags. The user
 * picks one and chooses what to do: switch to it, delete it (a local one) or check it out as a local branch (a
 * remote one). The branch the project is on offers nothing.
 */
public class AllBranchesDialog extends Dialog {

    /**
     * The three ids sit just above CLIENT_ID, so they cannot clash with the standard dialog ids.
     */
    private static final int SWITCH_ID = IDialogConstants.CLIENT_ID + 1;

    private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 2;

    private static final int CHECKOUT_ID = IDialogConstants.CLIENT_ID + 3;

    private final GitHandler gitHandler;

    private final Project project;

    private final String currentBranch;

    private final List<String> localBranches = new ArrayList<>();

    private final List<String> remoteBranches = new ArrayList<>();

    /**
     * Null until createDialogArea has run; getSelectedName relies on this.
     */
    private org.eclipse.swt.widgets.List list;

    private Action toBeExecutedAction;

    /**
     * Any exception while loading branches is handed to the exception handler and keeps the lists
     * as filled so far, for example local branches only. In offline mode the remote list stays
     * empty.
     */
    public AllBranchesDialog(GitHandler gitHandler, Project project, String currentBranch) {
        super(DisplayUtils.getDefaultShell());
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.gitHandler = gitHandler;
        this.project = project;
        this.currentBranch = currentBranch;
        try {
            localBranches.addAll(gitHandler.getlocalBranchListfromRepository(project));
            if (gitHandler.getMode() != RemoteHandler.OFFLINE_MODE) {
                remoteBranches.addAll(gitHandler.getRemoteBranchs());
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("All Branches"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout());
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 350;
        data.heightHint = 300;
        list.setLayoutData(data);
        for (String name : getNames()) {
            list.add(name);
        }
        // Every change of selection re-runs the enablement rules.
        list.addListener(SWT.Selection, e -> updateButtons());
        return area;
    }

    /** The local branches, then the remote branches and tags. */
    public List<String> getNames() {
        List<String> names = new ArrayList<>(localBranches);
        names.addAll(remoteBranches);
        return names;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, SWITCH_ID, "Switch", false); //$NON-NLS-1$
        createButton(parent, DELETE_ID, "Delete", false); //$NON-NLS-1$
        createButton(parent, CHECKOUT_ID, "Check out as local branch", false); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        // Nothing is selected yet, so Switch, Delete and Check out all start disabled.
        updateButtons();
    }

    /** The name selected, or null. */
    public String getSelectedName() {
        // Returns null before the list exists or while nothing is selected.
        return list == null || list.getSelectionIndex() < 0 ? null : list.getItem(list.getSelectionIndex());
    }

    protected boolean isLocal(String name) {
        return localBranches.contains(name);
    }

    /** Whether the name is the branch the project is on ("dev" and "origin/dev" for the current "branches/dev"). */
    protected boolean isCurrent(String name) {
        if (name == null || currentBranch == null) {
            return false;
        }
        // For a current branch "branches/dev", the name "dev" matches through the prefix, and
        // "origin/dev" is first shortened to "dev" and then matches the same way. A null name or a
        // null current branch never matches.
        String simple = name.startsWith("origin/") ? name.substring("origin/".length()) : name; //$NON-NLS-1$ //$NON-NLS-2$
        return name.equals(currentBranch) || simple.equals(currentBranch) || ("branches/" + simple).equals(currentBranch); //$NON-NLS-1$
    }

    private void updateButtons() {
        String name = getSelectedName();
        // other is false with no selection or on the current branch, which disables all three
        // buttons. Delete is then limited to local names and Check out to non-local names.
        boolean other = name != null && !isCurrent(name);
        setEnabled(SWITCH_ID, other);
        setEnabled(DELETE_ID, other && isLocal(name));
        setEnabled(CHECKOUT_ID, other && !isLocal(name));
    }

    private void setEnabled(int id, boolean enabled) {
        // getButton returns null before the button bar is built, so calls made earlier do nothing.
        Button button = getButton(id);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        String name = getSelectedName();
        // These cases go to the default handling, which closes the dialog for Cancel.
        if (name == null || isCurrent(name) || buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
            return;
        }
        if (buttonId == SWITCH_ID) {
            toBeExecutedAction = new SwitchBranchAction(name);
        } else if (buttonId == DELETE_ID && isLocal(name)) {
            toBeExecutedAction = new DeleteBranchAction(name);
        } else if (buttonId == CHECKOUT_ID && !isLocal(name)) {
            CheckoutAsLocalBranchAction action = new CheckoutAsLocalBranchAction();
            action.setBranch(name);
            // A name starting with "tags/" is checked out as a tag.
            action.setIsTag(name.startsWith("tags/")); //$NON-NLS-1$
            toBeExecutedAction = action;
        } else {
            super.buttonPressed(buttonId);
            return;
        }
        // Closes the dialog with OK so that the caller runs the stored action.
        okPressed();
    }

    /** The action chosen, to run once the dialog is closed; null when none was. */
    public Action getToBeExecutedAction() {
        // Null when the dialog was cancelled or closed without choosing an action.
        return toBeExecutedAction;
    }

    public Project getProject() {
        return project;
    }
}
