package org.talend.repository.sap.ui.wizards.widgetsmodel;

import org.talend.repository.sap.ui.wizards.function.subwidgets.TestParamSetupDialog;

/**
 * Joins the test-value cell editor of the input parameters to the dialog it opens.
 */
public class InputParamCellEditorBehavior {

    private TestParamSetupDialog cellEditorDialog;

    public void setCellEditorDialog(TestParamSetupDialog cellEditorDialog) {
        this.cellEditorDialog = cellEditorDialog;
    }

    public TestParamSetupDialog getCellEditorDialog() {
        return cellEditorDialog;
    }
}
