/*
 * Collects a source branch and a tag name in a modal dialog and keeps them for the caller.
 * createDialogArea fills a read-only combo with the branches GITUtil returns for the current
 * project and adds a name field. addListener turns OK on once both a selection and non-blank text
 * exist. buttonPressed checks both again, asks for confirmation, and stores the source and trimmed
 * name only when the user confirms. Declining still closes the dialog through OK, so getSourceName
 * and getTagName stay null and callers must check for that.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;

public class CreateTagDialog extends Dialog {

    public final static Color WHITE_COLOR = new Color(null, 255, 255, 255);

    private Text text;

    private ComboViewer sourceCombo;

    private String tagName;

    private List<Object> dirEntryMap;

    private String sourceName;

    /**
     * Branch names shown in the combo, which uses this list directly as its input.
     */
    private List<String> tagPathList = new ArrayList<String>();

    public CreateTagDialog(Shell parentShell, List<Object> dirEntryMap) {
        super(parentShell);
        this.dirEntryMap = dirEntryMap;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);

        GridData data = new GridData(GridData.FILL_BOTH);
        // A fixed 400-pixel width hint stops the dialog from shrinking to the width of its short
        // labels.
        data.widthHint = 400;
        createDialogArea.setLayoutData(data);

        // Two columns place each label on the left and its control on the right, so each pair
        // forms one row.
        GridLayout gridLayout = new GridLayout(2, false);
        createDialogArea.setLayout(gridLayout);

        Label sourcelabel = new Label(createDialogArea, SWT.NONE);
        sourcelabel.setText("tag's source"); //$NON-NLS-1$
        sourcelabel.setLayoutData(new GridData());

        sourceCombo = new ComboViewer(createDialogArea, SWT.BORDER | SWT.READ_ONLY);
        sourceCombo.setContentProvider(new ArrayContentProvider());
        sourceCombo.setLabelProvider(new LabelProvider());
        GITUtil util = new GITUtil();
        util.setProject(ProjectManager.getInstance().getCurrentProject());
        // If listing the branches throws, the stack trace is printed and the combo shows whatever
        // was added before the failure, possibly nothing. OK then can never pass validation.
        try {
            for (String branch : util.getBranchesChild()) {
                tagPathList.add(branch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sourceCombo.setInput(tagPathList);

        Label targetlabel = new Label(createDialogArea, SWT.NONE);
        targetlabel.setText("tag's name"); //$NON-NLS-1$
        targetlabel.setLayoutData(new GridData());

        text = new Text(createDialogArea, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(data);
        // Must run after both widgets exist, because each listener reads sourceCombo and text.
        addListener();
        return createDialogArea;
    }

    private void addListener() {
        if (sourceCombo != null) {
            sourceCombo.addSelectionChangedListener(new ISelectionChangedListener() {

                public void selectionChanged(SelectionChangedEvent event) {
                    // Neither listener disables OK. Once enabled it stays on until buttonPressed
                    // turns it off after a failed check.
                    if (((StructuredSelection) sourceCombo.getSelection()).getFirstElement() != null
                            && !text.getText().trim().equals("")) { //$NON-NLS-1$
                        getOKButton().setEnabled(true);
                    }

                }
            });
        }
        text.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                if (!text.getText().trim().equals("") && (((StructuredSelection) sourceCombo.getSelection()).getFirstElement() != null)) { //$NON-NLS-1$
                    getOKButton().setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is added to the button bar; no Cancel button is created.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    public String getTagName() {
        return this.tagName;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            StructuredSelection sel = (StructuredSelection) sourceCombo.getSelection();
            // Blank input such as "   " trims to "" and fails here, just as an empty combo
            // selection does.
            if (sel.getFirstElement() == null || text.getText().trim().equals("")) { //$NON-NLS-1$
                getOKButton().setEnabled(false);
                MessageDialog.openError(getShell(), "Error", "please choose a source and input the tag name"); //$NON-NLS-1$ //$NON-NLS-2$
                // Returning before super.buttonPressed keeps the dialog open so the user can
                // correct the input.
                return;
            }
            boolean create = MessageDialog.openConfirm(getShell(), "Confirm", Messages.getString("CreateTagDialog.confirm")); //$NON-NLS-1$ //$NON-NLS-2$

            if (create == true) {
                this.sourceName = (String) sel.getFirstElement();
                // The name is stored trimmed, matching the text used for validation.
                this.tagName = text.getText().trim();
            }
        }

        // For OK this reaches Dialog.okPressed, which closes the dialog whether or not the user
        // confirmed.
        super.buttonPressed(buttonId);
    }

}
