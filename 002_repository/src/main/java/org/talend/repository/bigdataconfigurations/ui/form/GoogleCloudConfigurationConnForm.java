/*
 * Edits a Google Cloud big-data configuration connection: a required project ID plus optional GCP
 * authentication made of a type, a credential file path and, for the P12 type only, a service
 * account ID. All values live in the connection's string attribute map under fixed keys.
 * initializeFields copies them into the widgets, each listener writes its own edit straight back
 * to the map and rechecks the form, and saveAttributes writes every key at once. The
 * authentication checkbox and the selected type decide which widgets show, which keys are listed,
 * which fields must be nonempty and which context parameters are collected. In context mode the
 * listeners do nothing and the authentication widgets cannot be edited.
 */
package org.talend.repository.bigdataconfigurations.ui.form;

import org.eclipse.jface.wizard.WizardPage;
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
import org.talend.commons.ui.swt.formtools.LabelledFileField;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.repository.bigdataconfigurations.i18n.Messages;
import org.talend.repository.bigdataconfigurations.ui.AuthenticationTypeEnum;
import org.talend.repository.bigdataconfigurations.validator.NonemptyValidator;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class GoogleCloudConfigurationConnForm extends AbstractBigdataConfigurationsConnForm {

    protected Group connectionGroup;

    protected Group authGroup;

    protected Composite authComposite;

    protected LabelledText projectIDText;

    protected Button useGcpAuthenticationBtn;

    protected LabelledCombo gcpAuthenticationTypeCombo;

    protected LabelledFileField gcpAuthenticationPathText;

    protected LabelledText gcpServiceAccountIdText;

    public GoogleCloudConfigurationConnForm(Composite parent, ConnectionItem connectionItem, String[] existingNames, boolean creation,
            WizardPage parentWizardPage) {
        super(parent, connectionItem, existingNames, creation, parentWizardPage);
        // Builds the widgets through the superclass before the layout below is adjusted.
        setupForm(true);
        // The cast throws ClassCastException unless the superclass installed a GridLayout; zeroing
        // its margins removes the outer padding around the groups.
        GridLayout layout = (GridLayout) getLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    @Override
    protected void initializeFields() {
        BigdataConfigurationsConnection conn = getConnection();
        // A missing project ID shows as an empty field, and the checkbox is ticked only when the
        // stored flag equals "true" ignoring case, so a null or any other value leaves it
        // unticked.
        String projectID = conn.getAttributes().get("GOOGLE_PROJECT_ID");
        String useGcpAuthentication = conn.getAttributes().get("USE_GCP_AUTHENTICATION");
        projectIDText.setText(projectID == null ? "" : projectID);
        useGcpAuthenticationBtn.setSelection("true".equalsIgnoreCase(useGcpAuthentication));
        // The stored type must be in the combo before updateAuthGroup runs, because whether the
        // service account field shows depends on the combo text.
        initializeAuthentication();
        updateAuthGroup();
        checkBtn.setVisible(false);
    }

    @Override
    protected void saveAttributes() {
        super.saveAttributes();
        BigdataConfigurationsConnection conn = getConnection();
        // All five keys are written even when authentication is off, so the path and service
        // account ID are kept for when it is ticked again.
        conn.getAttributes().put("GOOGLE_PROJECT_ID", projectIDText.getText());
        conn.getAttributes().put("USE_GCP_AUTHENTICATION",
                String.valueOf(useGcpAuthenticationBtn.getSelection()));
        // The combo holds display text but the map stores the enum name; text that matches no
        // display value is saved as SERVICE_ACCOUNT_JSON. resolveAuthenticationTypeFromConnection
        // later reads this name back.
        conn.getAttributes().put("GCP_AUTHENTICATION_TYPE",
                AuthenticationTypeEnum
                        .getByValueOrDefault(gcpAuthenticationTypeCombo.getText(), AuthenticationTypeEnum.SERVICE_ACCOUNT_JSON)
                        .getName());
        conn.getAttributes().put("GCP_AUTHENTICATION_PATH", gcpAuthenticationPathText.getText());
        conn.getAttributes().put("GCP_SERVICE_ACCOUNT_ID", gcpServiceAccountIdText.getText());
    }

    @Override
    protected void updateAttributes() {
        super.updateAttributes();
        // update attributes
        attributes.add("GOOGLE_PROJECT_ID");
        attributes.add("USE_GCP_AUTHENTICATION");

        // The type and path keys count only while authentication is ticked, and the service
        // account key also needs the P12 type.
        if (useGcpAuthenticationBtn.getSelection()) {
            attributes.add("GCP_AUTHENTICATION_TYPE");
            attributes.add("GCP_AUTHENTICATION_PATH");
            if (ifShowServiceAccountId()) {
                attributes.add("GCP_SERVICE_ACCOUNT_ID");
            }
        }
    }

    @Override
    protected void addConnFields(Composite parent) {
        // connection group
        addConnectionGroup(parent);
        // auth group
        addAuthGroup(parent);
    }

    private void addConnectionGroup(Composite composite) {
        this.connectionGroup = Form.createGroup(composite, 2, Messages.getString("GoogleCloudConfigurationConnForm.connection")); //$NON-NLS-1$
        this.connectionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gpGrid = new GridLayout(2, false);
        gpGrid.marginWidth = 5;
        gpGrid.marginHeight = 5;
        this.connectionGroup.setLayout(gpGrid);
        Composite connComposite = new Composite(connectionGroup, SWT.NONE);
        connComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        GridLayout connCompLayout = new GridLayout(2, false);
        connCompLayout.marginWidth = 0;
        connCompLayout.marginHeight = 0;
        connComposite.setLayout(connCompLayout);

        this.projectIDText = new LabelledText(connComposite, Messages.getString("GoogleCloudConfigurationConnForm.projectID"), 1); //$NON-NLS-1$
    }

    private void addAuthGroup(Composite composite) {
        this.authGroup = Form.createGroup(composite, 2, Messages.getString("GoogleCloudConfigurationConnForm.authentication")); //$NON-NLS-1$
        this.authGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gpGrid = new GridLayout(2, false);
        gpGrid.marginWidth = 5;
        gpGrid.marginHeight = 5;
        this.authGroup.setLayout(gpGrid);

        this.useGcpAuthenticationBtn = new Button(this.authGroup, SWT.CHECK);
        this.useGcpAuthenticationBtn.setText(Messages.getString("GoogleCloudConfigurationConnForm.useGcpAuthentication"));
        this.useGcpAuthenticationBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));

        this.authComposite = new Composite(this.authGroup, SWT.NONE);
        this.authComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        // Four columns leave room for the combo, the file field with its browse button, and the
        // service account text inside the collapsible area.
        GridLayout authCompLayout = new GridLayout(4, false);
        authCompLayout.marginWidth = 0;
        authCompLayout.marginHeight = 0;
        this.authComposite.setLayout(authCompLayout);

        // The items are the enum's display values, so getText returns display text and not the
        // enum name.
        this.gcpAuthenticationTypeCombo = new LabelledCombo(this.authComposite,
                Messages.getString("GoogleCloudConfigurationConnForm.gcpAuthenticationType"),
                Messages.getString("GoogleCloudConfigurationConnForm.gcpAuthenticationType"),
                AuthenticationTypeEnum.getDisplayValues(), 3, false);

        this.gcpAuthenticationPathText = new LabelledFileField(this.authComposite,
                Messages.getString("GoogleCloudConfigurationConnForm.gcpAuthenticationPath"), new String[] { "*.*" }, //$NON-NLS-1$ //$NON-NLS-2$
                2, true);
        // Sets the browse button's label to "...".
        this.gcpAuthenticationPathText.getButtonControl().setText("..."); //$NON-NLS-1$
        this.gcpServiceAccountIdText = new LabelledText(this.authComposite,
                Messages.getString("GoogleCloudConfigurationConnForm.gcpServiceAccountId.label"), 1); //$NON-NLS-1$
    }

    private void updateAuthGroup() {
        boolean selection = useGcpAuthenticationBtn.getSelection();
        // Unticking hides the whole authentication area, and the next lines also hide or show each
        // labelled widget on its own.
        hideControl(authComposite, !selection);

        this.gcpAuthenticationTypeCombo.setHideWidgets(!selection);
        // Visible only when authentication is ticked and the combo shows the P12 display value.
        this.gcpServiceAccountIdText.setHideWidgets(!ifShowServiceAccountId());
        if (selection) {
            this.gcpAuthenticationPathText.show();
        } else {
            this.gcpAuthenticationPathText.hide();
        }
        // Lays out the parent again so the changed visibility takes effect on screen.
        this.authGroup.getParent().layout();
        // In context mode the values come from context variables, so the checkbox, combo and
        // service account field are disabled and the path field is read-only.
        useGcpAuthenticationBtn.setEnabled(!isContextMode());
        gcpAuthenticationTypeCombo.setEnabled(!isContextMode());
        gcpServiceAccountIdText.setEnabled(!isContextMode());
        gcpAuthenticationPathText.setReadOnly(isContextMode());
    }

    @Override
    protected void updateEditableStatus(boolean editable) {
        this.projectIDText.setEnabled(editable);
        this.useGcpAuthenticationBtn.setEnabled(editable);
        // Reads the checkbox's enabled state only after setting it from editable, so the auth
        // widgets can be enabled only when the form is editable and authentication is ticked; the
        // path field is left untouched.
        boolean enableAuth = useGcpAuthenticationBtn.isEnabled() && useGcpAuthenticationBtn.getSelection();
        this.gcpAuthenticationTypeCombo.setEnabled(editable && enableAuth);
        this.gcpServiceAccountIdText.setEnabled(editable && enableAuth);
    }

    @Override
    protected void updateValidatorEntries() {
        super.updateValidatorEntries();
        // The project ID is always required; the path is required only while authentication is
        // ticked, and the service account ID only when the type is also P12.
        collectValidateEntry(new NonemptyValidator(projectIDText.getText()),
                Messages.getString("GoogleCloudConfigurationConnForm.specifiedProjectID"));
        if (useGcpAuthenticationBtn.getSelection()) {
            collectValidateEntry(new NonemptyValidator(gcpAuthenticationPathText.getText()),
                    Messages.getString("GoogleCloudConfigurationConnForm.specifiedGcpAuthenticationPath"));
            if (ifShowServiceAccountId()) {
                collectValidateEntry(new NonemptyValidator(gcpServiceAccountIdText.getText()),
                        Messages.getString("GoogleCloudConfigurationConnForm.specifiedGcpServiceAccountId.label"));
            }
        }
    }

    /**
     * Each listener returns at once in context mode; otherwise it writes its widget's value into
     * the attribute map and calls checkFieldsValue.
     */
    protected void addFieldsListeners() {
        this.projectIDText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                if (!isContextMode()) {
                    getConnection().getAttributes().put("GOOGLE_PROJECT_ID",
                            projectIDText.getText());
                    checkFieldsValue();
                }
            }

        });

        this.useGcpAuthenticationBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!isContextMode()) {
                    // Resets the combo items, then reloads type, path and ID from the stored
                    // attributes. This way ifShowServiceAccountId in updateAuthGroup and
                    // updateAttributes sees the restored type, not a stale selection.
                    gcpAuthenticationTypeCombo.getCombo().setItems(AuthenticationTypeEnum.getDisplayValues());
                    initializeAuthentication();
                    updateAuthGroup();
                    updateAttributes();
                    getConnection().getAttributes().put("USE_GCP_AUTHENTICATION",
                            String.valueOf(useGcpAuthenticationBtn.getSelection()));
                    checkFieldsValue();
                }
            }
        });

        this.gcpAuthenticationTypeCombo.getCombo().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!isContextMode()) {
                    // Reads the new selection first; ifShowServiceAccountId also reads the combo,
                    // so a P12 choice shows the service account field and adds its key.
                    String comboText = gcpAuthenticationTypeCombo.getText();
                    updateAuthGroup();
                    updateAttributes();
                    // Stores the enum name, not the display text, matching saveAttributes, with
                    // the same SERVICE_ACCOUNT_JSON fallback for unmatched text.
                    getConnection().getAttributes().put("GCP_AUTHENTICATION_TYPE",
                            AuthenticationTypeEnum
                                    .getByValueOrDefault(comboText, AuthenticationTypeEnum.SERVICE_ACCOUNT_JSON).getName());
                    checkFieldsValue();
                }
            }
        });

        this.gcpAuthenticationPathText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                if (!isContextMode()) {
                    getConnection().getAttributes().put("GCP_AUTHENTICATION_PATH",
                            gcpAuthenticationPathText.getText());
                    checkFieldsValue();
                }
            }
        });

        this.gcpServiceAccountIdText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                if (!isContextMode()) {
                    getConnection().getAttributes().put("GCP_SERVICE_ACCOUNT_ID",
                            gcpServiceAccountIdText.getText());
                    checkFieldsValue();
                }
            }
        });
    }

    @Override
    protected void collectConParameters() {
        // The project ID is always exported as a context parameter, while the authentication ones
        // follow the checkbox.
        addContextParams(OtherConnectionContextUtils.EParamName.GoogleProjectId, true);
        collectAuthParams(useGcpAuthenticationBtn.getSelection());
    }

    @Override
    protected void collectAuthParams(boolean isNeed) {
        addContextParams(OtherConnectionContextUtils.EParamName.GcpAuthenticationPath, isNeed);
        // The service account ID is exported only if isNeed is true and the type is P12; isNeed
        // alone exports the path.
        addContextParams(OtherConnectionContextUtils.EParamName.GcpServiceAccountId, isNeed && ifShowServiceAccountId());
    }

    @Override
    protected void collectAttributesForContext() {
        // Writes only the fields that will become context parameters; the checkbox flag and the
        // authentication type are left as stored.
        BigdataConfigurationsConnection conn = getConnection();
        conn.getAttributes().put("GOOGLE_PROJECT_ID", projectIDText.getText());
        if (useGcpAuthenticationBtn.getSelection()) {
            conn.getAttributes().put("GCP_AUTHENTICATION_PATH", gcpAuthenticationPathText.getText());
            if (ifShowServiceAccountId()) {
                conn.getAttributes().put("GCP_SERVICE_ACCOUNT_ID", gcpServiceAccountIdText.getText());
            }
        }
    }

    /**
     * An exact, case-sensitive compare of the combo text with the P12 display value; it returns
     * false whenever authentication is unticked, whatever the combo shows.
     */
    private boolean ifShowServiceAccountId() {
        if (useGcpAuthenticationBtn.getSelection()
                && gcpAuthenticationTypeCombo.getText().equals(AuthenticationTypeEnum.SERVICE_ACCOUNT_P12.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Maps the stored enum name back to a type; a missing key or a name that getByName does not
     * recognise gives the enum's default.
     */
    private AuthenticationTypeEnum resolveAuthenticationTypeFromConnection() {
        String gcpAuthenticationType = getConnection().getAttributes()
                .get("GCP_AUTHENTICATION_TYPE");
        if (gcpAuthenticationType != null) {
            AuthenticationTypeEnum mode = AuthenticationTypeEnum.getByName(gcpAuthenticationType);
            if (mode != null) {
                return mode;
            }
        }
        return AuthenticationTypeEnum.getDefault();
    }

    private void initializeAuthentication() {
        AuthenticationTypeEnum gcpAuthenticationType = resolveAuthenticationTypeFromConnection();
        String gcpServiceAccountId = getConnection().getAttributes()
                .get("GCP_SERVICE_ACCOUNT_ID");
        String gcpAuthenticationPath = getConnection().getAttributes()
                .get("GCP_AUTHENTICATION_PATH");

        // The combo is set to the display value of the type, and missing path or ID attributes
        // become empty fields.
        gcpAuthenticationTypeCombo.setText(gcpAuthenticationType.getValue());
        gcpAuthenticationPathText.setText(gcpAuthenticationPath == null ? "" : gcpAuthenticationPath);
        gcpServiceAccountIdText.setText(gcpServiceAccountId == null ? "" : gcpServiceAccountId);
    }

}
