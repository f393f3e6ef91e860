/*
 * Builds the SWT form for a Kinesis connection (access key id, secret access key, an
 * inherit-credentials checkbox and an endpoint URL) and moves their values to and from the
 * connection's string attribute map under fixed keys. The base form calls the overrides:
 * addConnFields builds the widgets, initializeFields fills them from the map, saveAttributes
 * writes them back and updateValidatorEntries supplies the nonempty checks. Outside context mode
 * each listener pushes an edit straight into the map and reruns checkFieldsValue. Ticking the
 * checkbox hides the key fields and drops their validation and context parameters, while the
 * endpoint URL stays required throughout.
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
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.repository.bigdataconfigurations.i18n.Messages;
import org.talend.repository.bigdataconfigurations.validator.NonemptyValidator;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class KinesisConfigurationConnForm extends AbstractBigdataConfigurationsConnForm {

	/**
	 * Outer titled group; its parent is laid out again whenever the key fields are shown or
	 * hidden.
	 */
	protected Group connectionGroup;

	protected Composite connComposite;

	/**
	 * Holds both key fields so that a single hideControl call can show or hide them together.
	 */
	protected Composite authComposite;

	protected LabelledText accessKeyIdText;

	protected LabelledText secretAccessKeyText;
	
	protected Button useInheritCredentialsBtn;

	protected LabelledText endpointUrlText;

	public KinesisConfigurationConnForm(Composite parent, ConnectionItem connectionItem, String[] existingNames, boolean creation,
			WizardPage parentWizardPage) {
		super(parent, connectionItem, existingNames, creation, parentWizardPage);
		setupForm(true);
		// The layout is read after setupForm and cast to GridLayout, so a GridLayout must already
		// be set by then; zeroing its margins lets the form sit flush in the wizard page.
		GridLayout layout = (GridLayout) this.getLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		this.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	@Override
	protected void initializeFields() {
		BigdataConfigurationsConnection conn = getConnection();
		String accessKeyId = conn.getAttributes().get("ACCESS_KEY_ID"); //$NON-NLS-1$
		// The stored secret goes through getValue with false, the counterpart of the true used
		// when saving, so the field shows what that call returns.
		String secretAccessKey = conn.getValue(conn.getAttributes().get("SECRET_ACCESS_KEY"), false); //$NON-NLS-1$
		String useInheritCredentials = conn.getAttributes().get("INHERIT_CREDENTIALS"); //$NON-NLS-1$
		String endpointUrl = conn.getAttributes().get("ENDPOINT_URL"); //$NON-NLS-1$

		// Missing attributes, as on a new connection, come back null and are shown as empty text.
		accessKeyIdText.setText(accessKeyId == null ? "" : accessKeyId); //$NON-NLS-1$
		secretAccessKeyText.setText(secretAccessKey == null ? "" : secretAccessKey); //$NON-NLS-1$
		// parseBoolean yields false for null or anything other than "true" in any case, so a
		// missing flag leaves the box unchecked.
		useInheritCredentialsBtn.setSelection(Boolean.parseBoolean(useInheritCredentials));
		endpointUrlText.setText(endpointUrl == null ? "" : endpointUrl); //$NON-NLS-1$
		
		// Runs after the checkbox is set because updateAuthComposite reads its selection to decide
		// whether the key fields are visible.
		updateAuthComposite();
	}

	@Override
	protected void saveAttributes() {
		super.saveAttributes();
		BigdataConfigurationsConnection conn = getConnection();
		// Written after super.saveAttributes, so these values override any the base wrote under
		// the same keys.
		conn.getAttributes().put("ACCESS_KEY_ID", accessKeyIdText.getText()); //$NON-NLS-1$
		conn.getAttributes().put("SECRET_ACCESS_KEY", //$NON-NLS-1$
				conn.getValue(secretAccessKeyText.getText(), true));
		conn.getAttributes().put("INHERIT_CREDENTIALS", String.valueOf(useInheritCredentialsBtn.getSelection())); //$NON-NLS-1$
		conn.getAttributes().put("ENDPOINT_URL", endpointUrlText.getText()); //$NON-NLS-1$
	}

	@Override
	protected void updateAttributes() {
		super.updateAttributes();
		// Registers the four Kinesis keys in the inherited attributes list; the checkbox listener
		// calls this method again on every toggle.
		attributes.add("ACCESS_KEY_ID"); //$NON-NLS-1$
		attributes.add("SECRET_ACCESS_KEY"); //$NON-NLS-1$
		attributes.add("INHERIT_CREDENTIALS"); //$NON-NLS-1$
		attributes.add("ENDPOINT_URL"); //$NON-NLS-1$
	}

	@Override
	protected void addConnFields(Composite parent) {
		addConnectionGroup(parent);
	}

	private void addConnectionGroup(Composite composite) {
		connectionGroup = Form.createGroup(composite, 2, Messages.getString("KinesisConfigurationConnForm.connection")); //$NON-NLS-1$
		connectionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gpGrid = new GridLayout(2, false);
		gpGrid.marginWidth = 5;
		gpGrid.marginHeight = 5;
		connectionGroup.setLayout(gpGrid);

		connComposite = new Composite(connectionGroup, SWT.NONE);
		connComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		GridLayout connCompLayout = new GridLayout(2, false);
		connCompLayout.marginWidth = 0;
		connCompLayout.marginHeight = 0;
		connComposite.setLayout(connCompLayout);

		// Nested inside connComposite so hiding it leaves the checkbox and endpoint field in
		// place.
		authComposite = new Composite(connComposite, SWT.NONE);
		authComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout authCompLayout = new GridLayout(4, false);
		authCompLayout.marginWidth = 0;
		authCompLayout.marginHeight = 0;
		authComposite.setLayout(authCompLayout);
		
		accessKeyIdText = new LabelledText(authComposite, Messages.getString("KinesisConfigurationConnForm.accessKeyId"), 1); //$NON-NLS-1$
		secretAccessKeyText = new LabelledText(authComposite, Messages.getString("KinesisConfigurationConnForm.secretAccessKey"), 1, //$NON-NLS-1$
				SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		// Masks the secret at creation; updateAuthComposite may later clear the mask in context
		// mode.
		secretAccessKeyText.getTextControl().setEchoChar('*');
		
		// Use credential from local machine or shared credential configuration file.
		useInheritCredentialsBtn = new Button(connComposite, SWT.CHECK);
		useInheritCredentialsBtn.setText(Messages.getString("KinesisConfigurationConnForm.useInheritCredentials")); //$NON-NLS-1$
		// Spans both columns of connComposite so the checkbox takes a row of its own.
		useInheritCredentialsBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
				
		// Placed outside authComposite, so it stays visible and editable when credentials are
		// inherited.
		endpointUrlText = new LabelledText(connComposite, Messages.getString("KinesisConfigurationConnForm.endpointUrl"), 1); //$NON-NLS-1$

	}

	private void updateAuthComposite() {
		boolean selection = useInheritCredentialsBtn.getSelection();

		// With the box ticked the key fields are hidden; both parents are then laid out again so
		// the freed space is reclaimed.
		hideControl(authComposite, selection);
		authComposite.getParent().layout();
		connectionGroup.getParent().layout();
		
		// Outside context mode the secret is always masked; in context mode the mask is cleared
		// only when the text is a reference such as "context.secret", so the variable name is
		// readable, and otherwise the echo char is left unchanged.
		if (!isContextMode()) {
			secretAccessKeyText.getTextControl().setEchoChar('*');
		} else {
			if (secretAccessKeyText.getText().startsWith("context.")) { //$NON-NLS-1$
				secretAccessKeyText.getTextControl().setEchoChar('\0');
			}
		}
	}
	
	@Override
	protected void updateEditableStatus(boolean editable) {
		// The base status is applied first, then the same flag goes to the checkbox and all three
		// text fields.
		super.updateEditableStatus(editable);
		useInheritCredentialsBtn.setEnabled(editable);
		accessKeyIdText.setEnabled(editable);
		secretAccessKeyText.setEnabled(editable);
		endpointUrlText.setEnabled(editable);
	}

	@Override
	protected void updateValidatorEntries() {
		super.updateValidatorEntries();
		// Both keys must be nonempty only when credentials are not inherited; the endpoint URL
		// check below is added in both cases.
		if (!useInheritCredentialsBtn.getSelection()) {
			// Disable this validators if use inherit credentials.
			collectValidateEntry(new NonemptyValidator(accessKeyIdText.getText()),
					Messages.getString("KinesisConfigurationConnForm.specifiedAccessKey")); //$NON-NLS-1$
			collectValidateEntry(new NonemptyValidator(secretAccessKeyText.getText()),
					Messages.getString("KinesisConfigurationConnForm.specifiedSecretAccessKey")); //$NON-NLS-1$
		}
		
		collectValidateEntry(new NonemptyValidator(endpointUrlText.getText()),
				Messages.getString("KinesisConfigurationConnForm.specifiedEndpointUrl")); //$NON-NLS-1$
	}

	/**
	 * Every listener acts only outside context mode and calls checkFieldsValue last, so the form
	 * is rechecked after each edit.
	 */
	protected void addFieldsListeners() {
		accessKeyIdText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!isContextMode()) {
					getConnection().getAttributes().put("ACCESS_KEY_ID", accessKeyIdText.getText()); //$NON-NLS-1$
					checkFieldsValue();
				}
			}
		});

		secretAccessKeyText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!isContextMode()) {
					// Stored through getValue with true, the same way saveAttributes stores the
					// secret.
					getConnection().getAttributes().put("SECRET_ACCESS_KEY", //$NON-NLS-1$
							getConnection().getValue(secretAccessKeyText.getText(), true));
					checkFieldsValue();
				}
			}
		});

		useInheritCredentialsBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!isContextMode()) {
					// Visibility is updated and the keys re-registered before the flag is stored,
					// and the flag is stored before checkFieldsValue, so the check sees the new
					// state.
					updateAuthComposite();
					updateAttributes();
					getConnection().getAttributes().put("INHERIT_CREDENTIALS", String.valueOf(useInheritCredentialsBtn.getSelection())); //$NON-NLS-1$
					checkFieldsValue();
				}
			}
		});
				
		endpointUrlText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!isContextMode()) {
					getConnection().getAttributes().put("ENDPOINT_URL", endpointUrlText.getText()); //$NON-NLS-1$
					checkFieldsValue();
				}
			}
		});

	}
	
	@Override
	protected void collectConParameters() {
		// Key parameters are requested only when credentials are not inherited; the endpoint URL
		// parameter is always requested.
		collectAuthParams(!useInheritCredentialsBtn.getSelection());
		addContextParams(OtherConnectionContextUtils.EParamName.EndpointUrl, true);
	}

	@Override
	protected void collectAuthParams(boolean isNeed) {
		// Both keys take the same isNeed flag, so they are included or left out together.
		addContextParams(OtherConnectionContextUtils.EParamName.AccessKeyId, isNeed);
		addContextParams(OtherConnectionContextUtils.EParamName.SecretAccessKey, isNeed);
	}

	@Override
	protected void collectAttributesForContext() {
		BigdataConfigurationsConnection conn = getConnection();
		// When credentials are inherited the key attributes are left as they were; the secret here
		// is stored as typed, without the getValue call used by saveAttributes.
		if (!useInheritCredentialsBtn.getSelection()) {
			conn.getAttributes().put("ACCESS_KEY_ID", accessKeyIdText.getText()); //$NON-NLS-1$
			conn.getAttributes().put("SECRET_ACCESS_KEY", secretAccessKeyText.getText()); //$NON-NLS-1$
		}
		conn.getAttributes().put("ENDPOINT_URL", endpointUrlText.getText()); //$NON-NLS-1$
	}

}
