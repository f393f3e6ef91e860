package org.talend.repository.sap.ui.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.ui.swt.dialogs.ErrorDialogWidthDetailArea;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.metadata.managment.ui.utils.ConnectionContextHelper;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.metadata.managment.ui.wizard.metadata.MetadataContextModeManager;
import org.talend.repository.sap.i18n.Messages;

/**
 * Base of the SAP forms. A form edits either the connection of its connection item or a temporary connection handed
 * to it (the tables and BW objects being retrieved), laid out in a one-column grid.
 */
public abstract class AbstractSAPForm extends AbstractForm {

    /** The temporary connection the form works on; null when it edits its connection item. */
    protected SAPConnection tempConnection;

    /** The labels already in use, that new tables must not take. */
    protected List<String> existingNames;

    /** A copy of the connection's additional properties, kept by forms that can put them back. */
    protected List<AdditionalConnectionProperty> copyOfProperties = new ArrayList<AdditionalConnectionProperty>();

    protected AbstractSAPForm(Composite parent, int style, String[] existingNames) {
        super(parent, style, existingNames);
        this.existingNames = existingNames == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(existingNames));
        layoutSAPForm();
    }

    protected AbstractSAPForm(Composite parent, SAPConnection tempConnection, int style) {
        super(parent, style, null);
        this.tempConnection = tempConnection;
        this.existingNames = new ArrayList<String>();
        layoutSAPForm();
    }

    private void layoutSAPForm() {
        setLayout(new GridLayout());
        setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * Builds and fills the form, then gives it the focus when forceFocus is true.
     */
    protected void setupForm(boolean forceFocus) {
        setupForm();
        if (forceFocus) {
            setFocus();
        }
    }

    /**
     * The connection the form works on: the temporary one when there is one, else the connection item's.
     */
    protected SAPConnection getConnection() {
        if (tempConnection != null) {
            return tempConnection;
        }
        return connectionItem == null ? null : (SAPConnection) connectionItem.getConnection();
    }

    protected boolean isContextMode() {
        SAPConnection connection = getConnection();
        return connection != null && connection.isContextMode();
    }

    /**
     * A manager resolving the connection's context references in its context, or null when the connection is not in
     * context mode.
     */
    protected IMetadataContextModeManager getContextModeManager(SAPConnection sapConnection) {
        if (sapConnection != null && sapConnection.isContextMode()) {
            MetadataContextModeManager contextModeManager = new MetadataContextModeManager();
            contextModeManager.setSelectedContextType(ConnectionContextHelper.getContextTypeForContextMode(sapConnection));
            return contextModeManager;
        }
        return null;
    }

    /**
     * Can be called off the UI thread: the dialog with the full stack trace opens on the UI thread once the caller
     * returns.
     */
    protected void openErrorDialogWithDetail(final Throwable e) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                String mainMsg = Messages.getString("SAPForm.checkFailure") + " " + Messages.getString("SAPForm.checkFailureTip"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", mainMsg, //$NON-NLS-1$
                        ExceptionUtils.getFullStackTrace(e));
            }
        });
    }

    /**
     * Hides the control (or shows it again), leaving no room for it in its grid.
     */
    protected void hideControl(Control control, boolean hide) {
        Object layoutData = control.getLayoutData();
        if (!(layoutData instanceof GridData)) {
            layoutData = new GridData(GridData.FILL_HORIZONTAL);
            control.setLayoutData(layoutData);
        }
        ((GridData) layoutData).exclude = hide;
        control.setVisible(!hide);
        control.getParent().layout();
    }

    /**
     * Adapts the fields to the context mode of the connection: forms whose fields hold context references override
     * it. The base form has no field of its own.
     */
    protected void adaptFormToEditable() {
    }
}
