package org.talend.repository.sap.ui.wizards.widgetsmodel;

import org.talend.core.ui.metadata.editor.MetadataEmfTableEditor;

/**
 * Model of the field view of an SAP form: the table whose fields are shown.
 */
public class SAPTableFieldModel extends MetadataEmfTableEditor {

    public SAPTableFieldModel() {
        super(""); //$NON-NLS-1$
    }
}
