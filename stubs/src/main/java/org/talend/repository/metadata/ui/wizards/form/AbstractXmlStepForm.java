// Stand-in for the host's base of the steps of the XML-based connection wizards: a connection form that also writes
// its tree and schema into the connection, shows its status again on demand, and locks its fields while the
// connection is in context mode.
package org.talend.repository.metadata.ui.wizards.form;

import org.eclipse.swt.widgets.Composite;
import org.talend.metadata.managment.ui.wizard.AbstractForm;

public abstract class AbstractXmlStepForm extends AbstractForm {

    protected AbstractXmlStepForm(Composite parent, int style, String[] existingNames) {
        super(parent, style, existingNames);
    }

    /** Writes what the step shows into the connection. */
    public abstract void updateConnection();

    /** Shows the step's status again. */
    public abstract void updateStatus();

    /** Adapts the fields to the connection's context mode; each step locks its own fields. */
    protected void adaptFormToEditable() {
        // the steps adapt their fields
    }

    protected boolean isContextMode() {
        return connectionItem != null && connectionItem.getConnection() != null && connectionItem.getConnection().isContextMode();
    }
}
