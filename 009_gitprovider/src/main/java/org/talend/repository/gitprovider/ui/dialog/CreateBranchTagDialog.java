/*
 * Asks for a source branch and the name of a new branch or tag, plus a tag message when creating a
 * tag in standard mode. The source combo is filled later on the UI thread from the current
 * project's Git handler, with the current branch first. OK is validated in buttonPressed, which
 * stores the source, name and trimmed message in fields that callers read through the getters
 * after the dialog closes. Labels, default name and title come from the constructor.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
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
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.RemoteHandler;

public class CreateBranchTagDialog extends Dialog {

    public static final Color WHITE_COLOR = new Color(null, 255, 255, 255);

    private Text text;

    private ComboViewer sourceCombo;

    private String tagName;

    private String sourceName;

    /**
     * Holds the combo's entries; the asynchronous fill appends to it.
     */
    private List<String> pathList = new ArrayList<String>();

    private String sourceLabel;

    private String targetLabel;

    private String defaultName;

    private String dialogTitle;

    private Text tagMessageText;

    private String tagMessage;

    private boolean createTag;

    /**
     * Must be called before open, because createDialogArea reads the flag only once, while
     * building the fields.
     */
    public void setCreateTag(boolean createTag) {
        this.createTag = createTag;
    }

    public CreateBranchTagDialog(Shell parentShell, String sourceLabel, String targetLabel, String defaultName, String dialogTitle) {
        super(parentShell);
        this.sourceLabel = sourceLabel;
        this.targetLabel = targetLabel;
        this.defaultName = defaultName;
        this.dialogTitle = dialogTitle;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(dialogTitle);
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 400;
        dialogArea.setLayoutData(data);
        GridLayout gridLayout = new GridLayout(2, false);
        dialogArea.setLayout(gridLayout);

        Label sourcelabel = new Label(dialogArea, SWT.NONE);
        sourcelabel.setText(sourceLabel);
        sourcelabel.setLayoutData(new GridData());
        
        sourceCombo = new ComboViewer(dialogArea, SWT.READ_ONLY | SWT.BORDER);
        sourceCombo.setContentProvider(new ArrayContentProvider());
        sourceCombo.setLabelProvider(new LabelProvider());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceCombo.getCombo());
        
        // Runs after createDialogArea has returned. Until then the combo is empty and
        // buttonPressed rejects OK.
        DisplayUtils.getDisplay().asyncExec(() -> {
            GITUtil util = new GITUtil();
            util.setProject(ProjectManager.getInstance().getCurrentProject());
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);
            try {
                String currentBranch = gitHandler.getCurrentBranch(currentProject);
                String currentBranchTemp = currentBranch;
                // For example, "branches/dev" becomes "dev", and a name without the prefix is kept
                // as is.
                if (currentBranch.startsWith("branches/")) {
                    currentBranchTemp = currentBranch.substring("branches/".length());
                }
                // Outside normal mode, the stripped name goes first. In normal mode, master and
                // main become "origin/master" and "origin/main", and "branches/dev" becomes
                // "origin/dev".
                if (gitHandler.getMode() != RemoteHandler.NORMAL_MODE) {
                    pathList.add(currentBranchTemp);
                } else {
                    if (currentBranch.equals("master") || currentBranch.equals("main")) {
                        currentBranchTemp = "origin/" + currentBranch;
                    } else {
                        currentBranchTemp = "origin/" + currentBranch.substring("branches/".length());
                    }
                    pathList.add(currentBranchTemp);
                }
                for (String dy : util.getBranchesChild()) {
                    // Skips the branch equal to the first entry so it is not listed twice.
                    if (!dy.equals(currentBranchTemp)) {
                        pathList.add(dy);
                    }
                }

            } catch (Exception e) {
                // On failure, the entries added so far are kept and still shown, possibly none.
                ExceptionHandler.process(e);
            }
            sourceCombo.setInput(pathList);
            // Preselects the current branch. With an empty list, nothing is selected.
            sourceCombo.getCombo().select(0);
        });
        
        Label targetlabel = new Label(dialogArea, SWT.NONE);
        targetlabel.setText(targetLabel);
        targetlabel.setLayoutData(new GridData());
        text = new Text(dialogArea, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(data);
        text.setText(defaultName);
        text.setFocus();
        // Selecting the whole default name lets typing replace it at once.
        text.setSelection(0,defaultName.length());
        
        // tag message
        if (createTag && GITUtil.isStandardMode()) {
            Label msglabel = new Label(dialogArea, SWT.NONE);
            msglabel.setText(Messages.getString("CreateBranchTagDialog.tag.messages"));
            msglabel.setLayoutData(new GridData());
            this.tagMessageText = new Text(dialogArea, SWT.MULTI | SWT.BORDER);
            data = new GridData(GridData.FILL_HORIZONTAL);
            tagMessageText.setLayoutData(data);
        }
        addListener();
        return dialogArea;
    }

    /**
     * These listeners only ever enable OK and never disable it, which is why buttonPressed checks
     * the input again.
     */
    private void addListener() {
        if (null != sourceCombo) {
            sourceCombo.addSelectionChangedListener(new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // OK is enabled once a source is selected and the name is non-blank, whichever
                    // of the two happens last.
                    if (((StructuredSelection) sourceCombo.getSelection()).getFirstElement() != null
                            && !text.getText().trim().equals("")) {
                        getOKButton().setEnabled(true);
                    }
                }
            });
        }
        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                if (!text.getText().trim().equals("") && ((StructuredSelection) sourceCombo.getSelection()).getFirstElement() != null) {
                    getOKButton().setEnabled(true);
                }
            }
        });
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // OK is the default button, so pressing Enter in the name field submits the dialog.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    public String getTagName() {
        return this.tagName;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public String getMessage() {
        return this.tagMessage;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == Dialog.OK) {
            StructuredSelection sel = ((StructuredSelection) sourceCombo.getSelection());
            // A missing source or blank name disables OK, shows an error and returns without
            // closing, so the dialog stays open for correction.
            if (sel.getFirstElement() == null || text.getText().trim().equals("")) { //$NON-NLS-1$
                getOKButton().setEnabled(false);
                MessageDialog.openError(getShell(), "Error", "please choose a source and input the tag name"); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            sourceName = (String) sel.getFirstElement();
            // Trimming applies only to the check, so " v1 " passes and is stored with its spaces.
            tagName = text.getText();
            if (tagMessageText != null) {
                // The message is stored trimmed, so a message of only blanks becomes an empty
                // string.
                tagMessage = StringUtils.trim(tagMessageText.getText());
            }
        }
        super.buttonPressed(buttonId);
    }
}
