package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.action.AbstractAction;
import org.talend.repository.gitprovider.ui.action.CheckoutAsLocalBranchAction;
import org.talend.repository.gitprovider.ui.action.SwitchBranchAction;

/**
 * Lists every remote branch ("origin/x") and tag ("tags/x") of the repository; the user picks one and chooses to
 * switch to it or to check it out as a local branch. The branch the project is on offers neither. A remote branch
 * can be switched to only when the server supports the remote mode; a tag is checked out as local only in the
 * standard mode.
 */
public class RemoteBranchesDialog extends Dialog {

    private static final int SWITCH_ID = IDialogConstants.CLIENT_ID + 1;

    private static final int CHECKOUT_ID = IDialogConstants.CLIENT_ID + 2;

    private final GitHandler gitHandler;

    private final String currentBranch;

    private final List<String> names = new ArrayList<>();

    private final boolean supportRemoteMode;

    private org.eclipse.swt.widgets.List list;

    private AbstractAction toBeExecutedAction;

    public RemoteBranchesDialog(Shell parentShell, GitHandler gitHandler, String currentBranch, List<String> branches,
            List<String> tags, boolean supportRemoteMode) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.gitHandler = gitHandler;
        this.currentBranch = currentBranch;
        this.supportRemoteMode = supportRemoteMode;
        if (branches != null) {
            names.addAll(branches);
        }
        if (tags != null) {
            names.addAll(tags);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Remote Branches"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout());
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 350;
        data.heightHint = 250;
        list.setLayoutData(data);
        list.setItems(names.toArray(new String[0]));
        list.addListener(SWT.Selection, e -> updateButtons());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, SWITCH_ID, "Switch", false); //$NON-NLS-1$
        createButton(parent, CHECKOUT_ID, "Check out as local branch", false); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        updateButtons();
    }

    /** The name selected, or null. */
    public String getSelectedName() {
        return list == null || list.getSelectionIndex() < 0 ? null : list.getItem(list.getSelectionIndex());
    }

    /** Whether the name is the branch the project is on (remote "origin/x" for the current "branches/x"). */
    protected boolean isCurrent(String name) {
        if (name == null || currentBranch == null) {
            return false;
        }
        if (name.equals(currentBranch)) {
            return true;
        }
        String simple = name.startsWith("origin/") ? name.substring("origin/".length()) : name; //$NON-NLS-1$ //$NON-NLS-2$
        return simple.equals(currentBranch) || ("branches/" + simple).equals(currentBranch); //$NON-NLS-1$
    }

    protected boolean canSwitch(String name) {
        return name != null && !isCurrent(name) && (name.startsWith("tags/") || supportRemoteMode); //$NON-NLS-1$
    }

    protected boolean canCheckout(String name) {
        return name != null && !isCurrent(name) && (!name.startsWith("tags/") || gitHandler.isStandardMode()); //$NON-NLS-1$
    }

    private void updateButtons() {
        String name = getSelectedName();
        Button switchButton = getButton(SWITCH_ID);
        Button checkoutButton = getButton(CHECKOUT_ID);
        if (switchButton != null) {
            switchButton.setEnabled(canSwitch(name));
        }
        if (checkoutButton != null) {
            checkoutButton.setEnabled(canCheckout(name));
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        String name = getSelectedName();
        if (buttonId == SWITCH_ID && canSwitch(name)) {
            toBeExecutedAction = new SwitchBranchAction(name);
            okPressed();
        } else if (buttonId == CHECKOUT_ID && canCheckout(name)) {
            CheckoutAsLocalBranchAction action = new CheckoutAsLocalBranchAction();
            action.setBranch(name);
            action.setIsTag(name.startsWith("tags/")); //$NON-NLS-1$
            toBeExecutedAction = action;
            okPressed();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** The action chosen, to run once the dialog is closed; null when none was. */
    public AbstractAction getToBeExecutedAction() {
        return toBeExecutedAction;
    }
}
