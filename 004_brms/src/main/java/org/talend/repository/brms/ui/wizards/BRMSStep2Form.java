/*
 * Builds the BRMS connection settings page: a Drools Workbench URL, an administrator webapp URL, a
 * class name, a module combo and a browse button. Each modify listener writes its field's value
 * straight into the BRMSConnection held by connectionItem and reruns checkFieldsValue, whose
 * result only sets the page status. The browse dialog supplies URL, class name and package, and
 * adds the chosen file's name as a module. initialize reloads saved values into the widgets and
 * validates once. setVisible revalidates whenever the page is shown.
 */
package org.talend.repository.brms.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.formtools.LabelledCombo;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.brms.ui.SelectJarFileBRMSRepositoryDialog;
import org.talend.designer.brms.ui.SelectJarFileDialog;
import org.talend.designer.brms.util.BrmsDialogUtil;
import org.talend.repository.brms.i18n.Messages;

public class BRMSStep2Form extends AbstractBRMSFileStepForm {

    private LabelledText guvurlName;

    private LabelledText tacWebapp;

    private LabelledText className;

    /**
     * Built with no items. Only setCurrentModule adds entries, after a successful browse.
     */
    private LabelledCombo modelList;

    private Button fileChooser;

    /** The Constant WIDTH_GRIDDATA_PIXEL. */
    private static final int WIDTH_GRIDDATA_PIXEL = 400;

    public BRMSStep2Form(Composite parent, ConnectionItem connectionItem) {
        super(parent, connectionItem);
        this.connectionItem = connectionItem;
        setupForm();
    }

    @Override
    protected void adaptFormToReadOnly() {
        updateStatus(IStatus.OK, ""); //$NON-NLS-1$
    }

    @Override
    protected void addFields() {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 30;
        layout.numColumns = 3;
        // Three columns. Each labelled text spans two columns beside its label, and the module
        // combo and browse button share one row.
        this.setLayout(layout);

        // Group Location
        Group group = Form.createGroup(this, 3, "BRMS-Settings", 100);

        Composite compositeFileLocation = Form.startNewDimensionnedGridLayout(group, 3,
                BRMSStep2Form.WIDTH_GRIDDATA_PIXEL, 70);

        guvurlName = new LabelledText(compositeFileLocation, Messages.getString("BRMSStep2Form_droolsWorkbenchUrl"), 2,
                SWT.BORDER, true);
        // A null saved URL is replaced by a local default, which is also written back to the
        // connection so it holds a value without user input. That default is stored unquoted. An
        // empty saved string is kept as it is.
        String savedURL = ((BRMSConnection) connectionItem.getConnection()).getUrlName();
        if (savedURL == null) {
            guvurlName.setText("http://localhost:8080/kie-drools-wb");
            ((BRMSConnection) connectionItem.getConnection()).setUrlName(guvurlName.getText());
        } else {
            guvurlName.setText(savedURL);
        }

        tacWebapp = new LabelledText(compositeFileLocation, Messages.getString("BRMSStep2Form_tacWebapp_name"), 2, SWT.BORDER,
                true);
        String savedTacURL = ((BRMSConnection) connectionItem.getConnection()).getTacWebappName();
        // Same rule as the workbench URL: null gets a local default that is stored back, and
        // anything else is shown as saved.
        if (savedTacURL == null) {
            tacWebapp.setText("http://localhost:8080/org.talend.administrator");
            ((BRMSConnection) connectionItem.getConnection()).setTacWebappName(tacWebapp.getText());
        } else {
            tacWebapp.setText(savedTacURL);
        }
        // Starts empty, so the combo offers nothing until a module is chosen through the browse
        // dialog.
        String[] modulelist = new String[0];

        modelList = new LabelledCombo(compositeFileLocation, "Module List",
                Messages.getString("BRMSStep2Form.module_list"), modulelist, 1, false, SWT.BORDER);
        ((GridData) modelList.getCombo().getLayoutData()).widthHint = 200;

        fileChooser = new Button(compositeFileLocation, SWT.PUSH);
        fileChooser.setText(Messages.getString("BRMSStep2Form_browse"));

        GridData data = new GridData();
        data.horizontalSpan = 1;
        fileChooser.setLayoutData(data);

        className = new LabelledText(compositeFileLocation, Messages.getString("BRMSStep2Form_class_name"), 2, SWT.BORDER,
                true);

    }

    @Override
    protected void addFieldsListeners() {
        guvurlName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                String guvUrl = guvurlName.getText();
                if (guvUrl.endsWith("/")) {
                    // remove the trailing "/" of the user input;
                    String[] gUrls = guvUrl.split("/");
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < gUrls.length; i++) {
                        buff.append(gUrls[i]);
                        if (i != gUrls.length - 1) {
                            buff.append("/");
                        }
                    }
                    guvUrl = buff.toString();
                }
                // The validation result is ignored, so the connection is updated even while a
                // required field is empty.
                checkFieldsValue();
                // Text with no double quote goes through addQuotes before it is stored. A value
                // that already contains a quote anywhere is stored exactly as typed.
                if (!guvUrl.contains("\"")) {
                    guvUrl = TalendTextUtils.addQuotes(guvUrl);
                }
                ((BRMSConnection) connectionItem.getConnection()).setUrlName(guvUrl);
            }

        });

        tacWebapp.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // The webapp URL is not part of checkFieldsValue's checks, but it is stored with
                // the same quoting rule.
                checkFieldsValue();
                String tacWebappName = tacWebapp.getText();
                if (!tacWebappName.contains("\"")) {
                    tacWebappName = TalendTextUtils.addQuotes(tacWebappName);
                }
                ((BRMSConnection) connectionItem.getConnection()).setTacWebappName(tacWebappName);
            }
        });

        className.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                checkFieldsValue();
                String classname = className.getText();
                if (!classname.contains("\"")) {
                    classname = TalendTextUtils.addQuotes(classname);
                }
                ((BRMSConnection) connectionItem.getConnection()).setClassName(classname);
            }

        });

        modelList.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Unlike the text fields, the module name is stored without quoting.
                checkFieldsValue();
                ((BRMSConnection) connectionItem.getConnection()).setModuleUsed(modelList.getText());
            }

        });

    }

    @Override
    protected void addUtilsButtonListeners() {
        fileChooser.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // create dialog
                BrmsDialogUtil brmsDialogUtil = new BrmsDialogUtil();
                brmsDialogUtil.setConnectionItem(connectionItem);
                // The dialog is seeded with the current URL and class name, so it opens on what
                // the user already typed.
                SelectJarFileDialog dialog = brmsDialogUtil.createBrmsDialogForRepository(getShell());
                dialog.setGuvurl(guvurlName.getText());
                dialog.setClassName(className.getText());
                checkFieldsValue();
                // Cancelling the dialog changes nothing. Only a repository BRMS dialog's result is
                // copied back.
                if (dialog.open() == Dialog.OK) {
                    if (dialog instanceof SelectJarFileBRMSRepositoryDialog) {
                        String filename = dialog.getFile();
                        // A null or empty file name skips the module update, but URL, class name
                        // and package are still copied.
                        if (filename != null && !filename.equals("")) {
                            // The file's last path segment goes through addQuotes and then
                            // removeQuotes before it becomes the module entry.
                            String lastSegment = TalendTextUtils.addQuotes(Path.fromOSString(filename).lastSegment());
                            setCurrentModule(TalendTextUtils.removeQuotes(lastSegment));
                        }
                        guvurlName.setText(dialog.getGuvurl());
                        className.setText(dialog.getClassName());
                        String pacName = dialog.getPackageName();
                        // A null package is stored as null. A name already containing a quote is
                        // stored unchanged.
                        if (pacName != null && !pacName.contains("\"")) {
                            pacName = TalendTextUtils.addQuotes(pacName);
                        }
                        ((BRMSConnection) connectionItem.getConnection()).setPackage(pacName);
                    }
                }
            }

        });
    }

    /**
     * Appends the module without checking for duplicates. Because indexOf finds the first match, a
     * repeat selects the earlier entry: with items [a.jar], adding a.jar gives [a.jar, a.jar] and
     * selects index 0.
     */
    protected void setCurrentModule(String result) {
        modelList.clearSelection();
        String[] originalItems = modelList.getCombo().getItems();
        List<String> listItems = new ArrayList<String>();
        for (String originalItem : originalItems) {
            listItems.add(originalItem);
        }
        listItems.add(result);
        String[] newItems = listItems.toArray(new String[0]);
        modelList.getCombo().setItems(newItems);
        modelList.select(listItems.indexOf(result));
    }

    @Override
    protected boolean checkFieldsValue() {
        // Checks run in a fixed order: URL, then class name, then module. The first empty one sets
        // the error and stops, so only one message shows at a time. The webapp URL is never
        // checked.
        if (guvurlName.getText() == null || "".equals(guvurlName.getText())) {
            updateStatus(IStatus.ERROR, "Drools Workbench URL can't be null, please fill the Drools Workbench URL");
            return false;
        } else {
            if (className.getText() == null || "".equals(className.getText())) {
                updateStatus(IStatus.ERROR, "Class name can't be null, please fill the class name");
                return false;
            } else {
                if (modelList.getText() == null || "".equals(modelList.getText())) {
                    updateStatus(IStatus.ERROR, "The module list can't be null, please choose a module");
                    return false;
                } else {
                    // On success the status is cleared with a null message.
                    updateStatus(IStatus.OK, null);
                    return true;
                }
            }
        }
    }

    @Override
    protected void initialize() {
        // A null stored value leaves whatever addFields put in the widget, such as the default
        // URL.
        if (getConnection().getUrlName() != null) {
            guvurlName.setText(getConnection().getUrlName());
        }
        if (getConnection().getClassName() != null) {
            className.setText(getConnection().getClassName());
        }
        if (getConnection().getModuleUsed() != null) {
            modelList.setText(getConnection().getModuleUsed());
        } else {
            // With no saved module, index 0 is requested, which only picks an entry if the combo
            // already has items.
            modelList.select(0);
        }

        // Editability is set before validation, so the status reflects the final form state.
        adaptFormToEditable();
        checkFieldsValue();
    }

    @Override
    protected void adaptFormToEditable() {
        super.adaptFormToEditable();
        // In context mode the URL, class name and module are locked. The webapp URL and browse
        // button stay usable.
        guvurlName.setEditable(!isContextMode());
        className.setEditable(!isContextMode());
        modelList.setReadOnly(isContextMode());
    }

    @Override
    protected BRMSConnection getConnection() {
        return (BRMSConnection) connectionItem.getConnection();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Status is refreshed only when the page becomes visible, not when it is hidden.
        if (visible) {
            checkFieldsValue();
        }
    }

    public LabelledText getGuvurlName() {
        return guvurlName;
    }

    public LabelledText getClassName() {
        return className;
    }

    public LabelledCombo getModelList() {
        return modelList;
    }

    public Button getFileChooser() {
        return fileChooser;
    }

    public static int getWidthGriddataPixel() {
        return WIDTH_GRIDDATA_PIXEL;
    }

    public boolean canFinish() {
        // Always reports false, whatever the field values.
        return false;
    }

}
