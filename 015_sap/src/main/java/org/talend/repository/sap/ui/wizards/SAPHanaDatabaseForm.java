/*
 * Builds the wizard form for an SAP connection where the user picks between SAP JCO and HANA JDBC
 * and, for HANA, enters database host, port, schema, credentials and extra parameters. Each HANA
 * field writes its text straight into a tagged value on the SAPConnection as it changes.
 * initialize reads those tagged values back into the fields, and the connection-type combo shows
 * or hides the HANA group and the check button. The check button tests the connection in a
 * background progress dialog and reports back on the UI thread. exportAsContext turns the same
 * settings into context parameters.
 */
package org.talend.repository.sap.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.formtools.LabelledCombo;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.commons.ui.swt.formtools.UtilsButton;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.runtime.util.SAPUtils;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils.EParamName;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.sap.ISAPHanaConnection;

/**
 * The form edits the SAPConnection owned by connectionItem in place; there is no separate model,
 * so every listener write is visible at once to validation and export.
 */
public class SAPHanaDatabaseForm extends AbstractSAPForm {

    private LabelledCombo connectionTypeCombo;

    private Group hanaGroup;

    private Composite hanaPropertiesComposite;

    private LabelledText hanaDbHostTxt;

    private LabelledText hanaDbPortTxt;

    private LabelledText hanaDbSchemaTxt;

    private LabelledText hanaDbUsernameTxt;

    private LabelledText hanaDbPasswordTxt;

    private LabelledText hanaDbParametersTxt;

    private Composite compositeCheckButton;

    private UtilsButton checkButton;

    /**
     * Snapshot of isReadOnly() taken by adaptFormToReadOnly, so setVisible can tell when the
     * read-only state has changed since then.
     */
    private boolean readOnly;

    public SAPHanaDatabaseForm(Composite parent, ConnectionItem connectionItem, String[] existingNames,
            IMetadataContextModeManager contextModeManager) {
        super(parent, SWT.NONE, existingNames);
        // connectionItem is assigned before setupForm because getConnection, used by the listeners
        // and by initialize, reads it.
        this.connectionItem = connectionItem;
        setConnectionItem(connectionItem);
        setupForm(true);
        layoutForm();
    }

    private void layoutForm() {
        // Assumes the inherited layout is a GridLayout; only its vertical margin is zeroed so the
        // form sits flush in the wizard page.
        GridLayout layout = (GridLayout) this.getLayout();
        layout.marginHeight = 0;
        setLayout(layout);
    }

    @Override
    protected void adaptFormToReadOnly() {
        readOnly = isReadOnly();
    }

    @Override
    protected void addFields() {
        createConnectionTypeFields(this);
        createHanaFields(this);
        addCheckButton(this);
    }

    private void createConnectionTypeFields(Composite parent) {
        Composite connectionTypeComposite = new Composite(parent, SWT.NONE);
        connectionTypeComposite.setLayout(new GridLayout(3, false));
        connectionTypeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Index 0 is "SAP JCO 3" and index 1 is "Hana JDBC"; READ_ONLY keeps the text to one of
        // these two, which the listeners compare against by display name.
        String[] connectionType = { convertDisplayName("SAP_JCO"), convertDisplayName("HANA_JDBC") };
        connectionTypeCombo = new LabelledCombo(connectionTypeComposite,
                Messages.getString("SAPHanaDatabaseForm.connectionType.title"), "", connectionType, 2, true, SWT.READ_ONLY); //$NON-NLS-1$
        connectionTypeCombo.select(0);
    }

    private void createHanaFields(Composite parent) {
        hanaGroup = new Group(parent, SWT.NONE);
        hanaGroup.setText(Messages.getString("SAPHanaDatabaseForm.hanaGroup.Title"));
        hanaGroup.setLayout(new GridLayout(1, false));
        hanaGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        hanaPropertiesComposite = new Composite(hanaGroup, SWT.NONE);
        hanaPropertiesComposite.setLayout(new GridLayout(3, false));
        hanaPropertiesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        hanaDbHostTxt = new LabelledText(hanaPropertiesComposite, "Db Host", 2);
        hanaDbPortTxt = new LabelledText(hanaPropertiesComposite, "Db Port", 2);
        hanaDbSchemaTxt = new LabelledText(hanaPropertiesComposite, "Db Schema", 2);
        hanaDbUsernameTxt = new LabelledText(hanaPropertiesComposite, "Db Username", 2);
        hanaDbPasswordTxt = new LabelledText(hanaPropertiesComposite, "Db Password", 2, SWT.PASSWORD | SWT.BORDER);
        hanaDbParametersTxt = new LabelledText(hanaPropertiesComposite, "Db Additional Parameters", 2); //$NON-NLS-1$
    }

    private void addCheckButton(Composite parent) {
        compositeCheckButton = Form.startNewGridLayout(parent, 1, false, SWT.CENTER, SWT.TOP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.horizontalAlignment = SWT.CENTER;
        compositeCheckButton.setLayoutData(data);
        GridLayout checkButtonLayout = (GridLayout) compositeCheckButton.getLayout();
        checkButtonLayout.marginHeight = 0;
        checkButtonLayout.marginTop = 0;
        checkButtonLayout.marginBottom = 0;
        checkButton = new UtilsButton(compositeCheckButton, Messages.getString("SAPForm.check"), 100, //$NON-NLS-1$
                30);
        // Starts disabled; updateCheckButton enables it after the first field edit or when the
        // form becomes visible.
        checkButton.setEnabled(false);
    }

    @Override
    protected void addFieldsListeners() {

        connectionTypeCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                boolean isSAPJCO = false;

                // The combo holds display names, so the comparison goes through
                // convertDisplayName, while the stored tag below uses the internal codes "SAP_JCO"
                // or "HANA_JDBC".
                if (convertDisplayName("SAP_JCO").equals(connectionTypeCombo.getText())) {
                    isSAPJCO = true;
                    adaptFormToReadOnly();
                }

                TaggedValueHelper.setTaggedValue(getConnection(), "adsoConnectionType", isSAPJCO ? //$NON-NLS-1$
                        "SAP_JCO" : "HANA_JDBC"); //$NON-NLS-1$ //$NON-NLS-2$

                // With SAP JCO chosen the HANA group and check button are hidden, and
                // checkFieldsValue returns true at once for that type.
                hideControl(hanaGroup, isSAPJCO);
                hideControl(compositeCheckButton, isSAPJCO);
                checkFieldsValue();
            }

        });

        hanaDbHostTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // Writes are skipped when the field is not editable, which adaptFormToEditable
                // arranges in context mode, so loading context values into the fields cannot
                // overwrite the connection's tagged values.
                if (!isContextMode() && hanaDbHostTxt.getEditable()) {
                    TaggedValueHelper.setTaggedValue(getConnection(), "db.host", hanaDbHostTxt.getText()); //$NON-NLS-1$
                    checkFieldsValue();
                    updateCheckButton();
                }
            }
        });

        hanaDbPortTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                if (!isContextMode() && hanaDbPortTxt.getEditable()) {
                    TaggedValueHelper.setTaggedValue(getConnection(), "db.port", hanaDbPortTxt.getText()); //$NON-NLS-1$
                    checkFieldsValue();
                    updateCheckButton();
                }
            }
        });

        hanaDbSchemaTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                if (!isContextMode() && hanaDbSchemaTxt.getEditable()) {
                    TaggedValueHelper.setTaggedValue(getConnection(), "db.schema", hanaDbSchemaTxt.getText()); //$NON-NLS-1$
                    checkFieldsValue();
                    updateCheckButton();
                }
            }
        });

        hanaDbUsernameTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                if (!isContextMode() && hanaDbUsernameTxt.getEditable()) {
                    TaggedValueHelper.setTaggedValue(getConnection(), "db.username", hanaDbUsernameTxt.getText()); //$NON-NLS-1$
                    checkFieldsValue();
                    updateCheckButton();
                }
            }
        });

        hanaDbPasswordTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                if (!isContextMode() && hanaDbPasswordTxt.getEditable()) {
                    // The typed password is passed through getValue with true before it is stored;
                    // initialize reads it back through getValue with false.
                    TaggedValueHelper.setTaggedValue(getConnection(), "db.password", //$NON-NLS-1$
                            getConnection().getValue(hanaDbPasswordTxt.getText(), true));
                    checkFieldsValue();
                    updateCheckButton();
                }
            }
        });

        hanaDbParametersTxt.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                if (!isContextMode() && hanaDbParametersTxt.getEditable()) {
                    TaggedValueHelper.setTaggedValue(getConnection(), "db.additionalProperties", hanaDbParametersTxt.getText()); //$NON-NLS-1$
                    checkFieldsValue();
                    updateCheckButton();
                }
            }
        });
    }

    @Override
    protected void addUtilsButtonListeners() {

        checkButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                checkSAPHanaDatabaseConnection();
            }
        });
    }

    @SuppressWarnings("restriction")
    private void checkSAPHanaDatabaseConnection() {
        final SAPConnection connection = getConnection();
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getShell());
        // run(true, false, ...) runs the runnable on a worker thread with no cancel button, which
        // is why the dialog and status updates below are posted through asyncExec.
        try {
            dialog.run(true, false, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        SAPClientManager manager = new SAPClientManager();
                        // In context mode the manager also receives the context mode manager for
                        // this connection, so the test uses the context's values rather than the
                        // stored ones.
                        if (!connection.isContextMode()) {
                            manager.init(connection, true);
                        } else {
                            manager.init(connection, getContextModeManager(connection), true);
                        }
                        final ISAPHanaConnection hanaConnection = manager.getHanaConnection();
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                if (!isReadOnly()) {
                                    updateStatus(IStatus.OK, null);
                                }
                                String message = '\"' + connectionItem.getProperty().getLabel() + "\" " //$NON-NLS-1$
                                        + Messages.getString("SAPForm.checkHanaDatabaseIsDone"); //$NON-NLS-1$
                                // A null HANA connection from the manager replaces the success
                                // text with the "checkHanaDatabaseIsInstalled" message; both cases
                                // still open an information dialog.
                                if (hanaConnection == null) {
                                    message = Messages.getString("SAPForm.checkHanaDatabaseIsInstalled"); //$NON-NLS-1$
                                }
                                MessageDialog.openInformation(getShell(),
                                        Messages.getString("SAPForm.checkHanaDatabaseConnectionTitle"), //$NON-NLS-1$
                                        message);
                                // Reapplies context-mode settings after the check so the fields
                                // stay non-editable and the password stays in plain view.
                                if (!isReadOnly() && isContextMode()) {
                                    adaptFormToEditable();
                                }
                            }
                        });

                    } catch (Throwable e) {
                        // Any failure from init or getHanaConnection is shown in an error dialog
                        // with detail instead of escaping to the progress dialog.
                        openErrorDialogWithDetail(e);
                    }
                }
            });
        } catch (InvocationTargetException e1) {
            ExceptionHandler.process(e1);
        } catch (InterruptedException e1) {
            ExceptionHandler.process(e1);
        }
    }

    @Override
    protected boolean checkFieldsValue() {
        // Nothing to check in context mode
        if (isContextMode()) {
            return true;
        }

        // SAP JCO needs none of the HANA fields, so it always passes.
        if (convertDisplayName("SAP_JCO").equals(connectionTypeCombo.getText())) {
            return true;
        }

        // Required fields are checked in order host, port, schema, username, password, and only
        // the first empty one is reported; additional parameters are optional. Example: host "h"
        // and empty port gives a warning naming "Db Port" and returns false, and the schema is not
        // checked.
        if (hanaDbHostTxt.getCharCount() == 0) {
            updateStatus(IStatus.WARNING, Messages.getString("SAPForm.alert", hanaDbHostTxt.getLabelText())); //$NON-NLS-1$
            return false;
        }

        if (hanaDbPortTxt.getCharCount() == 0) {
            updateStatus(IStatus.WARNING, Messages.getString("SAPForm.alert", hanaDbPortTxt.getLabelText())); //$NON-NLS-1$
            return false;
        }

        if (hanaDbSchemaTxt.getCharCount() == 0) {
            updateStatus(IStatus.WARNING, Messages.getString("SAPForm.alert", hanaDbSchemaTxt.getLabelText())); //$NON-NLS-1$
            return false;
        }

        if (hanaDbUsernameTxt.getCharCount() == 0) {
            updateStatus(IStatus.WARNING, Messages.getString("SAPForm.alert", hanaDbUsernameTxt.getLabelText())); //$NON-NLS-1$
            return false;
        }

        if (hanaDbPasswordTxt.getCharCount() == 0) {
            updateStatus(IStatus.WARNING, Messages.getString("SAPForm.alert", hanaDbPasswordTxt.getLabelText())); //$NON-NLS-1$
            return false;
        }

        updateStatus(IStatus.OK, null);
        return true;
    }

    private void updateCheckButton() {
        // Both branches enable the button, so any call leaves it enabled whatever the mode.
        if (isContextMode()) {
            checkButton.setEnabled(true);
        } else {
            final boolean enable = true;
            checkButton.setEnabled(enable);
        }
    }

    @Override
    protected void initialize() {
        // Done first so the fields are already non-editable in context mode when setText fires
        // their listeners below, which then skip writing back.
        if (isContextMode()) {
            adaptFormToEditable();
        }

        SAPConnection connection = getConnection();

        // The stored connection decides the initial type; for non-HANA connections the HANA fields
        // are left empty and no property snapshot is taken.
        final boolean isHana = SAPUtils.isHana(connection);
        if (isHana) {
            initizalizeHanaDatabasePropertiesInfo(connection);
            initizalizeAdditionalPropertiesInfo();

            connectionTypeCombo.setText(convertDisplayName("HANA_JDBC"));
        } else {
            connectionTypeCombo.setText(convertDisplayName("SAP_JCO"));
        }

        // The type tag is written here as well, so a connection opened and saved without touching
        // the combo still carries it.
        TaggedValueHelper.setTaggedValue(getConnection(), "adsoConnectionType", isHana ? "HANA_JDBC" : "SAP_JCO");//$NON-NLS-1$ //$NON-NLS-2$

        hideControl(hanaGroup, !isHana);
        hideControl(compositeCheckButton, !isHana);

        updateStatus(IStatus.OK, ""); //$NON-NLS-1$
    }

    private void initizalizeHanaDatabasePropertiesInfo(SAPConnection connection) {
        hanaDbHostTxt.setText(TaggedValueHelper.getValueString("db.host", connection)); //$NON-NLS-1$
        hanaDbPortTxt.setText(TaggedValueHelper.getValueString("db.port", connection)); //$NON-NLS-1$
        hanaDbSchemaTxt.setText(TaggedValueHelper.getValueString("db.schema", connection)); //$NON-NLS-1$
        hanaDbUsernameTxt.setText(TaggedValueHelper.getValueString("db.username", connection)); //$NON-NLS-1$
        hanaDbPasswordTxt.setText(connection.getValue(TaggedValueHelper.getValueString("db.password", connection) //$NON-NLS-1$
                , false));
        hanaDbParametersTxt.setText(TaggedValueHelper.getValueString("db.additionalProperties", connection)); //$NON-NLS-1$
    }

    private void initizalizeAdditionalPropertiesInfo() {
        // EcoreUtil.copyAll makes copies of the additional properties, which
        // collectAdditionalProperties later puts back onto the connection during export.
        copyOfProperties = (List) EcoreUtil.copyAll(getConnection().getAdditionalProperties());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateCheckButton();
        if (isContextMode()) {
            adaptFormToEditable();
        }

        // The snapshot is retaken each time the page is shown, so export restores the properties
        // as they were at that moment.
        if (visible) {
            initizalizeAdditionalPropertiesInfo();
        }

        // Read-only handling reruns only when the state differs from the one cached in readOnly.
        if (isReadOnly() != readOnly) {
            adaptFormToReadOnly();
        }
    }

    @Override
    protected void exportAsContext() {
        // The SAP JCO parameters are exported for both types; the HANA parameters and the restored
        // additional properties are added only when HANA JDBC is selected.
        collectConnParams();

        if (convertDisplayName("HANA_JDBC").equals(connectionTypeCombo.getText())) {
            collectAdditionalProperties();
            collectHanaDatabaseConnParams();
        }
        super.exportAsContext();
    }

    private void collectConnParams() {
        addContextParams(EParamName.Client, true);
        addContextParams(EParamName.Host, true);
        addContextParams(EParamName.UserName, true);
        addContextParams(EParamName.Password, true);
        addContextParams(EParamName.SystemNumber, true);
        addContextParams(EParamName.Language, true);
    }

    private void collectAdditionalProperties() {
        // Clear and addAll replace the whole list with the snapshot, dropping any property added
        // since it was taken.
        getConnection().getAdditionalProperties().clear();
        getConnection().getAdditionalProperties().addAll(copyOfProperties);
    }

    private void collectHanaDatabaseConnParams() {
        addContextParams(EParamName.DbHost, true);
        addContextParams(EParamName.DbPort, true);
        addContextParams(EParamName.DbSchema, true);
        addContextParams(EParamName.DbUsername, true);
        addContextParams(EParamName.DbPassword, true);
        addContextParams(EParamName.DbParameters, true);
    }

    @Override
    protected void adaptFormToEditable() {
        super.adaptFormToEditable();
        if (this.isContextMode()) {
            // An echo char of '\0' turns masking off, so in context mode the password field shows
            // its text in plain view; otherwise it is masked with '*'.
            hanaDbPasswordTxt.getTextControl().setEchoChar('\0');
        } else {
            hanaDbPasswordTxt.getTextControl().setEchoChar('*');
        }

        // All six HANA fields are editable only outside context mode, which is the condition the
        // modify listeners test before writing.
        hanaDbHostTxt.setEditable(!isContextMode());
        hanaDbPortTxt.setEditable(!isContextMode());
        hanaDbSchemaTxt.setEditable(!isContextMode());
        hanaDbUsernameTxt.setEditable(!isContextMode());
        hanaDbPasswordTxt.setEditable(!isContextMode());
        hanaDbParametersTxt.setEditable(!isContextMode());
    }

    @Override
    protected SAPConnection getConnection() {
        return (SAPConnection) connectionItem.getConnection();
    }

    /**
     * Maps an internal type code to its combo label; "HANA_JDBC" gives "Hana JDBC" and any other
     * input, such as "SAP_JCO", gives "SAP JCO 3".
     */
    private String convertDisplayName(String connectionType) {
        if ("HANA_JDBC".equals(connectionType)) {
            return "Hana JDBC";
        }
        return "SAP JCO 3";
    }

}
