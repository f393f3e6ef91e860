package org.talend.repository.bigdataconfigurations.ui.form;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.repository.bigdataconfigurations.exceptions.BigdataConfigurationsServerException;
import org.talend.repository.bigdataconfigurations.i18n.Messages;
import org.talend.repository.bigdataconfigurations.util.BigdataConfigurationsConnectionUtil;
import org.talend.repository.bigdataconfigurations.validator.IValidator;
import org.talend.repository.bigdataconfigurations.validator.IValidatorEntry;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

/**
 * Base of the connection forms of the big data configurations: the type's fields (addConnFields) over a row with the
 * check button and the export-as-context button. The fields' validators are collected at each check of the fields;
 * the first that fails gives the form's error status. Outside context mode each form writes its fields into the
 * connection's attributes as they change; in context mode the attributes are taken from the fields on finish.
 */
public abstract class AbstractBigdataConfigurationsConnForm extends AbstractForm {

    protected final boolean creation;

    protected final WizardPage parentWizardPage;

    /** The attribute keys that the current settings of the form use. */
    protected List<String> attributes = new ArrayList<String>();

    protected Button checkBtn;

    protected Button exportContextBtn;

    private final List<IValidatorEntry> validatorEntries = new ArrayList<IValidatorEntry>();

    protected AbstractBigdataConfigurationsConnForm(Composite parent, ConnectionItem connectionItem, String[] existingNames,
            boolean creation, WizardPage parentWizardPage) {
        super(parent, SWT.NONE, existingNames);
        this.creation = creation;
        this.parentWizardPage = parentWizardPage;
        setConnectionItem(connectionItem);
    }

    /**
     * Builds the form (fields, listeners, values, read-only state), then gives it the focus when forceFocus.
     */
    protected void setupForm(boolean forceFocus) {
        setupForm();
        if (forceFocus) {
            setFocus();
        }
    }

    @Override
    protected void addFields() {
        setLayout(new GridLayout(1, false));
        addConnFields(this);
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        buttons.setLayout(new GridLayout(2, true));
        checkBtn = new Button(buttons, SWT.PUSH);
        checkBtn.setText(Messages.getString("AbstractBigdataConfigurationsConnForm.check")); //$NON-NLS-1$
        checkBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        exportContextBtn = new Button(buttons, SWT.PUSH);
        exportContextBtn.setText(Messages.getString("AbstractBigdataConfigurationsConnForm.exportAsContext")); //$NON-NLS-1$
        exportContextBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    protected void addUtilsButtonListeners() {
        checkBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                BusyIndicator.showWhile(getDisplay(), () -> checkConnection());
            }
        });
        exportContextBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                collectConParameters();
                exportAsContext();
            }
        });
    }

    private void checkConnection() {
        try {
            BigdataConfigurationsConnectionUtil.checkConnection(getConnection());
            updateStatus(IStatus.OK, Messages.getString("AbstractBigdataConfigurationsConnForm.checkSuccessful")); //$NON-NLS-1$
        } catch (BigdataConfigurationsServerException e) {
            Throwable cause = e.getCause();
            updateStatus(IStatus.ERROR,
                    cause == null || cause.getMessage() == null ? e.getMessage() : e.getMessage() + "\n" + cause.getMessage()); //$NON-NLS-1$
        }
    }

    @Override
    protected void initialize() {
        initializeFields();
        updateAttributes();
        checkFieldsValue();
    }

    @Override
    protected void adaptFormToReadOnly() {
        updateEditableStatus(!isReadOnly());
    }

    /**
     * Writes the form into the connection, as the wizard's finish asks: the fields outside context mode, the context
     * references the fields show in context mode.
     */
    public void saveConnection() {
        if (isContextMode()) {
            collectAttributesForContext();
        } else {
            saveAttributes();
        }
    }

    /**
     * Collects the validators of the current settings, then runs them: the first that fails gives the error status
     * and keeps the connection from being checked.
     */
    @Override
    public boolean checkFieldsValue() {
        updateValidatorEntries();
        for (IValidatorEntry entry : validatorEntries) {
            if (!entry.doValidate()) {
                checkBtn.setEnabled(false);
                updateStatus(IStatus.ERROR, entry.getFailMsg());
                return false;
            }
        }
        checkBtn.setEnabled(!isReadOnly());
        updateStatus(IStatus.OK, null);
        return true;
    }

    protected void collectValidateEntry(final IValidator validator, final String failMsg) {
        validatorEntries.add(new IValidatorEntry() {

            @Override
            public boolean doValidate() {
                return validator.validate();
            }

            @Override
            public String getFailMsg() {
                return failMsg;
            }

            @Override
            public String getSuccessfulMsg() {
                return null;
            }
        });
    }

    /** Hides the control and gives its room back to the layout, or shows it again. */
    protected void hideControl(Control control, boolean hide) {
        Object layoutData = control.getLayoutData();
        if (layoutData instanceof GridData) {
            ((GridData) layoutData).exclude = hide;
        }
        control.setVisible(!hide);
    }

    protected boolean isContextMode() {
        return getConnection() != null && getConnection().isContextMode();
    }

    protected BigdataConfigurationsConnection getConnection() {
        return (BigdataConfigurationsConnection) getConnectionItem().getConnection();
    }

    protected abstract void initializeFields();

    protected abstract void addConnFields(Composite parent);

    /** Writes the fields into the connection's attributes. */
    protected void saveAttributes() {
        // the types write their own fields
    }

    /** Lists the attribute keys of the current settings again. */
    protected void updateAttributes() {
        attributes.clear();
    }

    protected void updateEditableStatus(boolean editable) {
        exportContextBtn.setEnabled(editable && !isContextMode());
    }

    /** Starts the list of validators again; the types add those of their fields. */
    protected void updateValidatorEntries() {
        validatorEntries.clear();
    }

    /** Names the connection parameters an export to context takes. */
    protected abstract void collectConParameters();

    protected abstract void collectAuthParams(boolean isNeed);

    /** Writes the context references the fields show into the connection's attributes. */
    protected abstract void collectAttributesForContext();
}
