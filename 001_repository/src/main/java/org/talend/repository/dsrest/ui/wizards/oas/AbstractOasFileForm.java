package org.talend.repository.dsrest.ui.wizards.oas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

/**
 * Abstract class for OAS file forms. Provides connection handling.
 */
public abstract class AbstractOasFileForm extends AbstractForm {

    /**
     * The connection currently edited by this form.
     */
    protected DataServiceRESTMetadataFileConnection connection;

    /**
     * Creates a new instance of the form attached to the passed connection item and with the passed control used as widget
     * parent.
     * 
     * @param parent that owns this form.
     * @param connectionItem the connection item being shown in this form.
     * @param existingNames Set of names that are already used, to check if a set name is unique.
     */
    public AbstractOasFileForm(final Composite parent, final ConnectionItem connectionItem, final String[] existingNames) {
        super(parent, SWT.NONE, existingNames);
        // The connection item is set only after the parent constructor has run.
        setConnectionItem(connectionItem);
    }

    public AbstractOasFileForm(Composite parent, ConnectionItem connectionItem) {
        // Passes null as the set of existing names.
        this(parent, connectionItem, null);
    }

    /**
     * Assumes the item's connection is a DataServiceRESTMetadataFileConnection; any other type
     * fails the cast.
     */
    protected DataServiceRESTMetadataFileConnection getConnection() {
        return (DataServiceRESTMetadataFileConnection) connectionItem.getConnection();
    }

    @Override
    protected void exportAsContext() {
        // The file path parameter is added before the parent export runs.
        addContextParams(OtherConnectionContextUtils.EParamName.FilePath, true);
        super.exportAsContext();
    }
}
