/*
 * Collects the source path and the name for a new SVN tag of the current project. Building the
 * dialog area fills a read-only combo with trunk, each branch and each existing tag, obtained
 * through SVNUtil. It also wires listeners that enable OK once a source is chosen and the name is
 * not blank. On OK, buttonPressed checks both inputs, rejects a name equal to an existing tag
 * entry and asks for confirmation, and only then lets the dialog close. Callers read getTagName
 * and getSourceName after it returns.
 */
package org.talend.repository.svnprovider.ui.dialog;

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
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.DirEntry;

public class CreateTagDialog extends Dialog {

    public static final Color WHITE_COLOR = new Color(null,
            255, 255, 255);

    private Text text;

    private ComboViewer sourceCombo;
    
    private String tagName;
    
    private String sourceName;

    /**
     * Source choices in display order: "trunk", then "branches/<name>" for each branch entry, then
     * "tags/<name>" for each tag entry. The chosen string is stored unchanged as sourceName.
     */
    private List<String> tagPathList = new ArrayList<String>();

    private SVNUtil svnUtil = new SVNUtil();

    public CreateTagDialog(Shell parentShell) {
        super(parentShell);
        // The helper is bound to the project that is current when the dialog is constructed. Both
        // the branch and tag listings and the duplicate check query that project.
        svnUtil.setProject(ProjectManager.getInstance().getCurrentProject());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);
        GridData data = new GridData(GridData.FILL_BOTH);
        // A 400-pixel width hint keeps the two-column form from shrinking to the width of its
        // labels.
        data.widthHint = 400;
        createDialogArea.setLayoutData(data);

        GridLayout gridLayout = new GridLayout(2, false);
        createDialogArea.setLayout(gridLayout);

        Label sourcelabel = new Label(createDialogArea, SWT.NONE);
        sourcelabel.setText("tag's source");
        sourcelabel.setLayoutData(new GridData());

        // READ_ONLY means a source can only be picked from tagPathList, never typed, so every
        // selection is one of those strings.
        sourceCombo = new ComboViewer(createDialogArea, SWT.BORDER | SWT.READ_ONLY);
        sourceCombo.setContentProvider(new ArrayContentProvider());
        sourceCombo.setLabelProvider(new LabelProvider());
        
        tagPathList.add("trunk");
        for(DirEntry dirEntry : svnUtil.getBranchesChild()){
            tagPathList.add("branches/" + dirEntry.getPath());
        }
        for(DirEntry dirEntry : svnUtil.getTagsChild()){
            tagPathList.add("tags/" + dirEntry.getPath());
        }
        
        sourceCombo.setInput(tagPathList);

        Label targetlabel = new Label(createDialogArea, SWT.NONE);
        targetlabel.setText("tag's name");
        targetlabel.setLayoutData(new GridData());

        text = new Text(createDialogArea, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(data);
        
        // Must run after both the combo and the text exist, because each listener reads both
        // widgets.
        addListener();

        return createDialogArea;
    }
    
    private void addListener(){
        
        // Both listeners only ever enable OK. The button is disabled again only in buttonPressed,
        // when OK is pressed with a missing source or a blank name.
        if(sourceCombo != null){
            sourceCombo.addSelectionChangedListener(new ISelectionChangedListener(){

                public void selectionChanged(SelectionChangedEvent event) {
                    if(((StructuredSelection)sourceCombo.getSelection()).getFirstElement() != null
                            && !text.getText().trim().equals("")){
                        getOKButton().setEnabled(true);
                    }
                }
                
            });
        }
        
        text.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent e) {
                if(!text.getText().trim().equals("") && ((StructuredSelection)sourceCombo.getSelection()).getFirstElement() != null){
                    getOKButton().setEnabled(true);
                }
            }
            
        });
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, and it is the default button. Closing the dialog any other
        // way goes through the base class handling.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
    }
    
    public String getTagName() {
        return tagName;
    }

    public String getSourceName() {
        return sourceName;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // OK runs the checks below. Every other button id takes the default handling at the end.
        if (buttonId == IDialogConstants.OK_ID) {
            StructuredSelection sel = (StructuredSelection) sourceCombo
                    .getSelection();
            if (sel.getFirstElement() == null
                    || text.getText().trim().equals("")) {
                getOKButton().setEnabled(false);
                MessageDialog.openError(getShell(), "Error",
                        "please choose a source and input the tag name");
                return;
            } else {
                // The stored name is trimmed, as emptiness is tested on the trimmed text. For
                // example, " v1 " is kept as "v1" and checked for duplicates that way.
                tagName = text.getText().trim();
                // Elements come from tagPathList, so the cast to String holds.
                sourceName = (String)sel.getFirstElement();
                // The trimmed name is compared against existing tags. On a match, an error is
                // shown and the dialog stays open.
                if (isExistTagName(tagName)) {
                    MessageDialog.openError(getShell(), "Error", Messages.getString("CreateTagDialog.errTagExist",tagName));
                } else {
                    // Declining the confirmation leaves the dialog open, with tagName and
                    // sourceName already holding the entered values.
                    boolean create = MessageDialog.openConfirm(getShell(),
                            "Confirm", Messages.getString("CreateTagDialog.confirm"));
                    if(create){
                        super.buttonPressed(buttonId);
                    } else {
                        return;
                    }
                }
            }
        } else {
            super.buttonPressed(buttonId);
        }

    }

    /**
     * Lists the tag entries again on each call and compares their bare paths exactly and
     * case-sensitively. For example, "v1" matches an entry "v1", while "tags/v1" matches nothing
     * because entries carry no prefix.
     */
    private boolean isExistTagName(String tagName) {
        for (DirEntry dirEntry : svnUtil.getTagsChild()) {
            if (tagName.equals(dirEntry.getPath())) {
                return true;
            }
        }
        return false;
    }

}
