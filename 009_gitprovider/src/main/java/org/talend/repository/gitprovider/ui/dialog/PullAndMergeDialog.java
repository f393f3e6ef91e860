/*
 * A modal dialog that lists the repository's branches and tags, minus the current branch, in a
 * read-only combo, so the user can pick one to merge or update from. The combo is filled when the
 * dialog area is built, with the matching "origin/" entry preselected. The OK button is enabled
 * only while the combo has a selection. This is checked once after the buttons exist and again on
 * each selection change. On OK the chosen text is stored for the caller to read through
 * getSelectedBranchName after the dialog closes.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;

public class PullAndMergeDialog extends Dialog {

    /**
     * Set only when OK is pressed, so it stays null after Cancel or when the window is closed.
     */
    private String selectedBranchName;

    /**
     * Comes from the caller and loses its "branches/" prefix once the combo is filled.
     */
    private String branchName;

    private ComboViewer existingBranchCombo;

    /**
     * Starts empty, so if the fetch throws before assigning, the combo is given an empty list.
     */
    private List<String> pathList = new ArrayList<String>();

    private String existingBranchText = "Existing Branch to merge";//$NON-NLS-1$

    public PullAndMergeDialog(Shell parentShell, String branchName) {
        super(parentShell);
        this.branchName = branchName;
    }

    @Override
    protected Control createContents(Composite parent) {
        // The button bar is built inside super.createContents, so getButton in doValidation would
        // return null if validation ran before this call.
        Control ctrl = super.createContents(parent);
        doValidation();
        return ctrl;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Select a branch to merge or Update");
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        data.widthHint = 500;
        data.horizontalIndent = 50;
        data.verticalIndent = 5;
        dialogArea.setLayoutData(data);

        GridLayout gridLayout = new GridLayout(2, false);
        dialogArea.setLayout(gridLayout);

        Label existingBranchLabel = new Label(dialogArea, SWT.NONE);
        existingBranchLabel.setText(existingBranchText);
        existingBranchCombo = new ComboViewer(dialogArea, SWT.BORDER | SWT.READ_ONLY);
        existingBranchCombo.setContentProvider(new ArrayContentProvider());
        existingBranchCombo.setLabelProvider(new LabelProvider());
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);
        try {
            pathList = gitHandler.getAllBranchTagListfromRepository(currentProject);
            // strip the "branches/" prefix and drop the current branch from the choices
            if (branchName.startsWith("branches/")) {
                branchName = branchName.substring("branches/".length());
            }
            pathList.remove(branchName);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        existingBranchCombo.setInput(pathList);

        String remoteBranch = "origin/" + branchName;
        // Preselects, for example, "origin/dev". If that element is not in the input, the viewer
        // ends up with no selection and OK starts disabled.
        existingBranchCombo.setSelection(new StructuredSelection(remoteBranch));

        // The listener is attached after the initial setSelection, so it cannot call doValidation
        // while the OK button does not exist yet.
        addListener();

        return dialogArea;
    }

    private void addListener() {
        existingBranchCombo.getCombo().setEnabled(true);
        existingBranchCombo.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                doValidation();
            }
        });
    }

    /**
     * Enables OK only when the combo has a non-empty selection. It must be called only after the
     * button bar has been created.
     */
    private void doValidation() {
        ISelection selection = existingBranchCombo.getSelection();

        if (selection != null && !selection.isEmpty()) {
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        } else {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // The text is read before super.buttonPressed closes the dialog and disposes the
            // combo.
            selectedBranchName = existingBranchCombo.getCombo().getText();
        }
        super.buttonPressed(buttonId);
    }

    public String getSelectedBranchName() {
        return this.selectedBranchName;
    }
}
