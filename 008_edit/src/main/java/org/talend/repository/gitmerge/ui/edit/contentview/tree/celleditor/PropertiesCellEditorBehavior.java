package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

import org.talend.commons.ui.runtime.swt.tableviewer.celleditor.CellEditorDialogBehavior;

/**
 * The text and "..." button of a properties row; the button opens the change dialog of the row.
 */
public class PropertiesCellEditorBehavior extends CellEditorDialogBehavior {

    /** The change dialog of the row, when one is set. */
    public PropertiesChangeDialog getPropertiesChangeDialog() {
        return getCellEditorDialog() instanceof PropertiesChangeDialog ? (PropertiesChangeDialog) getCellEditorDialog() : null;
    }
}
