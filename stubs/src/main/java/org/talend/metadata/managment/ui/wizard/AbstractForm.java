// Stand-in for the host's base of the metadata connection forms: a composite that builds its fields, wires their
// listeners, fills them from the connection item and tells its listener each time a check changed its status.
package org.talend.metadata.managment.ui.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Composite;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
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

    /**
     * Exports the collected parameters to a new context item named after the connection, as the host's context wizard
     * does with its first answers: a "Default" group with one variable "label_Param" a parameter, holding the
     * connection's value (the attribute of the parameter's name in capitals, e.g. GoogleProjectId in
     * GOOGLE_PROJECT_ID); then the connection goes into context mode on that item, its fields set to the variables,
     * and the form shows them (the connection is saved with the form). Connections without such attributes export
     * nothing here.
     */
    protected void exportAsContext() {
        Connection connection = connectionItem == null ? null : connectionItem.getConnection();
        EStructuralFeature feature = connection == null ? null : connection.eClass().getEStructuralFeature("attributes"); //$NON-NLS-1$
        if (feature == null || connection.isContextMode()) {
            return;
        }
        @SuppressWarnings("unchecked")
        EMap<String, String> attributes = (EMap<String, String>) connection.eGet(feature);
        String label = connectionItem.getProperty().getLabel();
        ContextType group = TalendFileFactory.eINSTANCE.createContextType();
        group.setName("Default"); //$NON-NLS-1$
        Map<String, String> variables = new LinkedHashMap<>();
        for (Map.Entry<EParamName, Boolean> param : contextParams.entrySet()) {
            String key = param.getKey().name().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
            if (param.getValue() && attributes.containsKey(key)) {
                ContextParameterType variable = TalendFileFactory.eINSTANCE.createContextParameterType();
                variable.setName(label + "_" + param.getKey().name()); //$NON-NLS-1$
                variable.setType(param.getKey() == EParamName.SecretAccessKey ? "id_Password" : "id_String"); //$NON-NLS-1$ //$NON-NLS-2$
                variable.setValue(connection.getValue(attributes.get(key), false));
                group.getContextParameter().add(variable);
                variables.put(key, "context." + variable.getName()); //$NON-NLS-1$
            }
        }
        if (variables.isEmpty()) {
            return;
        }
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        ContextItem context = PropertiesFactory.eINSTANCE.createContextItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(factory.getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        property.setAuthor(factory.getRepositoryContext().getUser());
        context.setProperty(property);
        context.setState(PropertiesFactory.eINSTANCE.createItemState());
        context.getContext().add(group);
        context.setDefaultContext(group.getName());
        try {
            factory.create(context, Path.EMPTY);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return;
        }
        attributes.putAll(variables);
        connection.setContextMode(true);
        connection.setContextId(property.getId());
        connection.setContextName(group.getName());
        initialize();
        adaptFormToReadOnly();
    }
}
