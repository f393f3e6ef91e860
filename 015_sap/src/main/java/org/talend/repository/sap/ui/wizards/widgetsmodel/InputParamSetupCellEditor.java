package org.talend.repository.sap.ui.wizards.widgetsmodel;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.repository.sap.ui.wizards.function.subwidgets.TestParamSetupDialog;

/**
 * Cell editor of the test value of an input parameter: its button opens the behavior's dialog on the parameter being
 * edited, and the value set there becomes the cell's value.
 */
public class InputParamSetupCellEditor extends DialogCellEditor {

    private final InputParamCellEditorBehavior behavior;

    private SAPFunctionParameter inputParam;

    public InputParamSetupCellEditor(Table parent, InputParamCellEditorBehavior behavior) {
        super(parent);
        this.behavior = behavior;
    }

    /** The parameter whose test value is edited next. */
    public void setInputParam(SAPFunctionParameter inputParam) {
        this.inputParam = inputParam;
    }

    public SAPFunctionParameter getInputParam() {
        return inputParam;
    }

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        TestParamSetupDialog dialog = behavior.getCellEditorDialog();
        if (dialog == null || inputParam == null || dialog.open() != Window.OK) {
            return null;
        }
        return dialog.getValue();
    }
}
