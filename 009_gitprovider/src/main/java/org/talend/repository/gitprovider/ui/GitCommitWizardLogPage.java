/*
 * Wizard page that collects the commit message. It holds an editable text for the user's own log
 * above a tab folder, which contains a read-only automatic log and, when the wizard has modified
 * files, a change-list table. getLog joins the user text with the automatic text when the append
 * checkbox is ticked, and validateLogs, run through isPageComplete, rejects a message with no
 * content. The append choice is stored in the wizard's dialog settings under a negated key,
 * restored by init and rewritten on every toggle. The page must sit inside a GitCommitWizard,
 * because createControl casts getWizard and later reads its files and default message.
 */
package org.talend.repository.gitprovider.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreatorColumn;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class GitCommitWizardLogPage extends WizardPage {

    /**
     * The key stores "do not append", so when the key is missing, getBoolean reads false and the
     * box starts ticked.
     */
    private static final String SETTINGS_DO_NOT_APPEND_ADDITIONAL_LOG = "GitCommitWizardLogPage.settings.doNotAppendAdditonalLog";

    private Text automaticLogText;

    private Text userLogText;

    private Button appendAutomaticLogBtn;

    /**
     * Set at the start of createControl; addChangedListTab and computeAutomaticLogText both read
     * from it.
     */
    private GitCommitWizard wizard;

    public GitCommitWizardLogPage() {
        super("Log");
        this.setTitle(Messages.getString("GitCommitWizardLogPage.title"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        // The cast must come first, because addChangedListTab below reads the modified files from
        // the wizard.
        wizard = (GitCommitWizard) getWizard();

        SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        this.setControl(sashForm);

        // SashForm places its children in creation order, so the user log is created before the
        // tab folder to sit above it.
        this.userLogText = new Text(sashForm, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        this.userLogText.setLayoutData(new GridData(GridData.FILL_BOTH));

        CTabFolder tabFolder = new CTabFolder(sashForm, SWT.NONE);

        Composite panel;
        CTabItem item;

        /*
         * tab: Automatic logs
         */
        panel = new Composite(tabFolder, SWT.NONE);
        panel.setLayout(new FormLayout());

        this.appendAutomaticLogBtn = new Button(panel, SWT.CHECK);
        this.appendAutomaticLogBtn.setText(Messages.getString("GitCommitWizardLogPage.btn.appendAutomaticLog"));
        FormData gd = new FormData();
        gd.top = new FormAttachment(0, 5);
        gd.left = new FormAttachment(0, 5);
        this.appendAutomaticLogBtn.setLayoutData(gd);

        // This text is not editable; its content comes only from computeAutomaticLogText.
        this.automaticLogText = new Text(panel, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        this.automaticLogText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.automaticLogText.setForeground(ColorConstants.gray);
        this.automaticLogText.setEditable(false);

        gd = new FormData();
        gd.top = new FormAttachment(this.appendAutomaticLogBtn, 5, SWT.BOTTOM);
        gd.left = new FormAttachment(0, 5);
        gd.right = new FormAttachment(100, -5);
        gd.bottom = new FormAttachment(100, -5);
        this.automaticLogText.setLayoutData(gd);

        item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(Messages.getString("GitCommitWizardLogPage.tab.additionalLogs"));
        item.setControl(panel);

        // Selects the automatic-log tab, which is index 0 because the change-list tab is added
        // after it.
        tabFolder.setSelection(0);

        /*
         * tab: Change list
         */
        addChangedListTab(tabFolder);

        /*
         * add listener
         */
        addListener();

        /*
         * init
         */
        init();
    }

    protected void addChangedListTab(CTabFolder tabFolder) {

        // A null collection means the change-list tab is not added, and only the automatic-log tab
        // appears.
        List filesModified = (List) wizard.getFilesModified();
        if (filesModified == null) {
            return;
        }

        TableViewerCreator<IFile> changeListTable = new TableViewerCreator<IFile>(tabFolder);

        changeListTable.setCheckboxInFirstColumn(false);
        changeListTable.setBorderVisible(true);
        changeListTable.setColumnsResizableByDefault(true);
        changeListTable.setLayoutMode(TableViewerCreatorNotModifiable.LAYOUT_MODE.FILL_HORIZONTAL);

        TableViewerCreatorColumn<IFile, String> columnChangeList1 = new TableViewerCreatorColumn<IFile, String>(changeListTable);
        columnChangeList1.setTitle(Messages.getString("GitCommitWizardLogPage.column.file"));
        columnChangeList1.setId("File");
        // The weights 15 and 85 split the table width between the file-name column and the
        // parent-path column.
        columnChangeList1.setWeight(15);
        columnChangeList1.setMinimumWidth(20);
        columnChangeList1.setCellEditor(new TextCellEditor());
        columnChangeList1.setModifiable(false);
        // The column is read-only: the setter does nothing and the column is marked not
        // modifiable.
        columnChangeList1.setBeanPropertyAccessors(new IBeanPropertyAccessors<IFile, String>() {

            @Override
            public String get(IFile bean) {
                return ((IFile) bean).getName();
            }

            @Override
            public void set(IFile bean, String value) {

            }
        });

        TableViewerCreatorColumn<IFile, String> columnChangeList2 = new TableViewerCreatorColumn<IFile, String>(changeListTable);
        columnChangeList2.setTitle(Messages.getString("GitCommitWizardLogPage.column.path"));
        columnChangeList2.setId("Path");
        columnChangeList2.setWeight(85);
        columnChangeList2.setCellEditor(new TextCellEditor());
        columnChangeList2.setModifiable(false);
        columnChangeList2.setBeanPropertyAccessors(new IBeanPropertyAccessors<IFile, String>() {

            @Override
            public String get(IFile bean) {
                // Shows the portable workspace path of the file's parent folder; for example, a
                // file at /proj/process/job.item is listed as /proj/process.
                return ((IFile) bean).getParent().getFullPath().toPortableString();
            }

            @Override
            public void set(IFile bean, String value) {

            }
        });

        changeListTable.init();

        changeListTable.setInputList(filesModified);

        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(Messages.getString("GitCommitWizardLogPage.tab.changeList"));
        item.setControl(changeListTable.getTable());
    }

    protected void init() {
        try {
            // Restores the checkbox from the negated setting, then calls the handler directly with
            // a null event, because setSelection fires no selection event. That call applies the
            // background colour and writes the setting back. Exceptions are reported through
            // ExceptionHandler so the page still finishes building.
            this.appendAutomaticLogBtn.setSelection(!getDialogSettings().getBoolean(SETTINGS_DO_NOT_APPEND_ADDITIONAL_LOG));
            onAddAutomaticLogBtnSelection(null);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    protected void addListener() {
        this.userLogText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                onUserLogTextModified(e);
            }
        });

        this.automaticLogText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                onAutomaticLogTextModified(e);
            }
        });

        this.appendAutomaticLogBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                onAddAutomaticLogBtnSelection(e);
            }

        });
    }

    /**
     * Called from GitCommitWizard.pageChanged; a null default message becomes an empty text.
     * Setting the text fires the modify listener, which refreshes the buttons.
     */
    protected void computeAutomaticLogText() {
        String defaultMessage = this.wizard.getDefaultMessage();
        if (defaultMessage == null) {
            defaultMessage = "";
        }
        this.automaticLogText.setText(defaultMessage);
    }

    protected void onUserLogTextModified(ModifyEvent e) {
        getContainer().updateButtons();
    }

    protected void onAutomaticLogTextModified(ModifyEvent e) {
        getContainer().updateButtons();
    }

    protected void onAddAutomaticLogBtnSelection(SelectionEvent e) {
        boolean appendAutomaticLog = this.appendAutomaticLogBtn.getSelection();
        // Written on every toggle, not only on finish, so the choice persists even if the wizard
        // is cancelled.
        getDialogSettings().put(SETTINGS_DO_NOT_APPEND_ADDITIONAL_LOG, !appendAutomaticLog);

        // A white background marks the automatic text as included and a gray one as excluded; the
        // text itself does not change.
        if (appendAutomaticLog) {
            this.automaticLogText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        } else {
            this.automaticLogText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        }

        // The Finish state is refreshed because getLog, and so validation, depends on this
        // checkbox.
        getContainer().updateButtons();
    }

    protected boolean validateLogs() {
        this.setErrorMessage(null);
        // The first check catches a combined message that is blank, such as an empty user log with
        // append unticked. The second check is needed because, with append ticked, getLog inserts
        // "\n-\n": if both texts are empty the result trims to "-" and passes the first check, so
        // the second check rejects it.
        String userLog = getLog();
        if (userLog == null || userLog.trim().isEmpty()) {
            this.setErrorMessage(Messages.getString("GitCommitWizardLogPage.errorCheck.empty"));
            return false;
        }

        if (this.userLogText.getText().trim().isEmpty() && this.automaticLogText.getText().trim().isEmpty()) {
            this.setErrorMessage(Messages.getString("GitCommitWizardLogPage.errorCheck.empty"));
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {
        // The container calls this whenever the buttons are updated, which the modify and
        // selection handlers trigger, so the error message is recomputed on each edit.
        return validateLogs();
    }

    public String getLog() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.userLogText.getText());
        if (this.appendAutomaticLogBtn.getSelection()) {
            // A line holding a single "-" separates the user log from the automatic log in the
            // returned message.
            buffer.append("\n-\n");
            buffer.append(this.automaticLogText.getText());
        }
        return buffer.toString();
    }

}
