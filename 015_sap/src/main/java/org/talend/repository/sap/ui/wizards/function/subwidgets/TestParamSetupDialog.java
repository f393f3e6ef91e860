package org.talend.repository.sap.ui.wizards.function.subwidgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.wizards.widgetsmodel.InputParamSetupCellEditor;

/**
 * Sets the test value of the input parameter its cell editor edits: one value for a scalar, one per field for a
 * structure or table (a table is tested with one row). OK stores the values in the parameters; the cell then shows
 * them as "FIELD=value" pairs.
 */
public class TestParamSetupDialog extends Dialog {

    private final InputParamSetupCellEditor cellEditor;

    private final List<Text> valueTexts = new ArrayList<Text>();

    private final List<SAPFunctionParameter> editedParams = new ArrayList<SAPFunctionParameter>();

    private String value;

    public TestParamSetupDialog(Shell parentShell, InputParamSetupCellEditor cellEditor) {
        super(parentShell);
        this.cellEditor = cellEditor;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        SAPFunctionParameter param = cellEditor.getInputParam();
        shell.setText(Messages.getString("SearchFunction.form.function.test.value") + (param == null ? "" : " - " + param.getName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        valueTexts.clear();
        editedParams.clear();
        SAPFunctionParameter param = cellEditor.getInputParam();
        if (param != null) {
            editedParams.addAll(param.getChildren().isEmpty() ? java.util.Collections.singletonList(param) : param.getChildren());
        }
        for (SAPFunctionParameter edited : editedParams) {
            new Label(area, SWT.NONE).setText(edited.getName());
            Text text = new Text(area, SWT.BORDER);
            text.setText(edited.getTestValue() == null ? "" : edited.getTestValue()); //$NON-NLS-1$
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.widthHint = 250;
            text.setLayoutData(data);
            valueTexts.add(text);
        }
        return area;
    }

    @Override
    protected void okPressed() {
        SAPFunctionParameter param = cellEditor.getInputParam();
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < editedParams.size(); i++) {
            SAPFunctionParameter edited = editedParams.get(i);
            String text = valueTexts.get(i).getText();
            edited.setTestValue(text);
            if (edited != param) {
                summary.append(summary.length() == 0 ? "" : ", ").append(edited.getName()).append('=').append(text); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                summary.append(text);
            }
        }
        value = summary.toString();
        super.okPressed();
    }

    /** The cell's value after OK: the scalar's value, or the "FIELD=value" pairs of the fields. */
    public String getValue() {
        return value;
    }
}
