// Stand-in for the host's base of the metadata connection forms: a composite that builds its fields, wires their
// listeners, fills them from the connection item and tells its listener each time a check changed its status.
package org.talend.metadata.managment.ui.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils.EParamName;

public abstract class AbstractForm extends Composite {

    /** Told after each check of the form's fields. */
    public interface ICheckListener {

        void checkPerformed(AbstractForm source);
    }

    protected ConnectionItem connectionItem;

    protected final String[] existingNames;

    private ICheckListener listener;

    private boolean readOnly;

    private int status;

    private String statusMessage;

    /** The connection parameters a context export would hold, with whether each is exported. */
    private final Map<EParamName, Boolean> contextParams = new LinkedHashMap<>();

    protected AbstractForm(Composite parent, int style) {
        this(parent, style, null);
    }

    protected AbstractForm(Composite parent, int style, String[] existingNames) {
        super(parent, style);
        this.existingNames = existingNames;
    }

    public void setConnectionItem(ConnectionItem connectionItem) {
        this.connectionItem = connectionItem;
    }

    public ConnectionItem getConnectionItem() {
        return connectionItem;
    }

    /** Builds the fields, wires their listeners, fills them from the connection and applies the read-only state. */
    protected void setupForm() {
        addFields();
        addFieldsListeners();
        addUtilsButtonListeners();
        initialize();
        adaptFormToReadOnly();
    }

    /** Builds the form; forceFocus asks the first field for the focus. */
    protected void setupForm(boolean forceFocus) {
        setupForm();
        if (forceFocus) {
            setFocus();
        }
    }

    protected abstract void addFields();

    protected abstract void addFieldsListeners();

    protected abstract void addUtilsButtonListeners();

    /** Fills the fields from the connection being edited. */
    protected abstract void initialize();

    protected abstract void adaptFormToReadOnly();

    protected abstract boolean checkFieldsValue();

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        adaptFormToReadOnly();
    }

    public void setListener(ICheckListener listener) {
        this.listener = listener;
    }

    /** Keeps the status (an IStatus severity) and its message, and tells the listener. */
    protected void updateStatus(int status, String message) {
        this.status = status;
        this.statusMessage = message;
        if (listener != null) {
            listener.checkPerformed(this);
        }
    }

    /** The message of the last status. */
    public String getStatus() {
        return statusMessage;
    }

    /** The severity (an IStatus severity) of the last status. */
    public int getStatusLevel() {
        return status;
    }

    public boolean isStatusOnError() {
        return status == IStatus.ERROR;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    protected void addContextParams(EParamName param, boolean export) {
        contextParams.put(param, export);
    }

    public Map<EParamName, Boolean> getContextParams() {
        return contextParams;
    }

    /** The host hands the collected parameters to its context wizard; the stand-in only keeps them. */
    protected void exportAsContext() {
        // no context wizard in the stand-in
    }
}
