/*
 * Edits the value of one properties row in a dialog opened from its cell editor, on the side that
 * cell editor is set to. createDialogArea picks one of three forms from the row's element: a
 * parameter widget for an ElementParameter owned by an Element, a value-and-prompt form for a
 * context group row, or a plain text field. On OK, a changed parameter value is reset and applied
 * again as a PropertyChangeCommand on the editor's command stack, and a context edit is written to
 * the cell editor's ContextValue. The cell text is then updated, and the cell editor applies it
 * once the dialog is closed. Cancel and closing the shell restore the parameter's old value. On
 * the right side nothing is written.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree.celleditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IElementParameter;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.cmd.PropertyChangeCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.MergeViewerSide;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ParameterDiffElement;

/**
 * Edits the value of the row of a properties tree in a dialog: a parameter with its own editor widget (the change is
 * made on the compare editor's command stack on OK), a context value with its prompt, any other value as text. The
 * remote side shows read-only.
 */
public class PropertiesChangeDialog extends Dialog {

    /**
     * Supplies the row, the side and the text control, and is the editor that takes the value
     * after OK.
     */
    private final PropertiesSetupCellEditor cellEditor;

    private final GitCompareConfiguration compareConfiguration;

    private ParameterChangeComposite parameterComposite;

    /**
     * Set only by the parameter form. A non-null value is how okPressed, cancelPressed and
     * handleShellCloseEvent tell that form apart.
     */
    private IElementParameter parameter;

    /**
     * The parameter's value when the dialog area was built. It is restored on cancel or close, and
     * on OK before the command runs.
     */
    private Object oldValue;

    private Text valueText;

    /**
     * Non-null only once the context form is built; okPressed uses it to choose the context
     * branch.
     */
    private Button promptNeeded;

    private Text promptText;

    public PropertiesChangeDialog(Shell parentShell, PropertiesSetupCellEditor cellEditor,
            GitCompareConfiguration compareConfiguration) {
        super(parentShell);
        this.cellEditor = cellEditor;
        this.compareConfiguration = compareConfiguration;
        // Resizable, so the parameter widget and the multi-line fields can grow with the shell.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * The remote side is shown but cannot be edited: its fields are read-only and okPressed writes
     * nothing.
     */
    private boolean isReadOnly() {
        return cellEditor.getSide() == MergeViewerSide.RIGHT;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        LinkedDiffElement element = cellEditor.getDiffElementBySide();
        CompareType type = element == null ? null : element.getCompareType();
        // Cleared before the form is chosen, so a parameter from an earlier build of the area
        // cannot steer okPressed into the parameter branch.
        parameter = null;
        parameterComposite = null;
        // The parameter form needs the concrete ElementParameter and an Element owner, because
        // ParameterChangeComposite takes them as those types. Any other parameter row falls
        // through to the plain text form.
        if (element instanceof ParameterDiffElement && ((ParameterDiffElement) element).getElement() instanceof ElementParameter
                && ((ParameterDiffElement) element).getElementOwner() instanceof Element) {
            parameter = ((ParameterDiffElement) element).getElement();
            // Captured before the widget is built. The widget writes its edits straight into the
            // parameter, so this is the only copy of the value before editing.
            oldValue = parameter.getValue();
            parameterComposite = new ParameterChangeComposite(area, SWT.NONE, element.getProcess(),
                    (Element) ((ParameterDiffElement) element).getElementOwner(), (ElementParameter) parameter, isReadOnly());
            GridData data = new GridData(GridData.FILL_BOTH);
            data.horizontalSpan = 2;
            // Starting size of the widget in pixels, spanning both grid columns.
            data.widthHint = 420;
            data.heightHint = 120;
            parameterComposite.setLayoutData(data);
            parameterComposite.addComponents(true);
        } else if (type == CompareType.CONTEXT_GROUP && cellEditor instanceof ContextValuePropertiesSetupCellEditor) {
            // When the context parameter is null, the value, the prompt flag and the prompt text
            // come from the cell editor's ContextValue instead.
            IContextParameter param = (IContextParameter) element.getElement();
            ContextValue contextValue = ((ContextValuePropertiesSetupCellEditor) cellEditor).getContextValue();
            valueText = field(area, "Value", param == null ? contextValue.getValue() : param.getValue()); //$NON-NLS-1$
            promptNeeded = new Button(area, SWT.CHECK);
            promptNeeded.setText("Prompt"); //$NON-NLS-1$
            promptNeeded.setSelection(param == null ? contextValue.isNeedPrompt() : param.isPromptNeeded());
            promptNeeded.setEnabled(!isReadOnly());
            promptText = new Text(area, SWT.BORDER);
            promptText.setText(nullToEmpty(param == null ? contextValue.getPrompt() : param.getPrompt()));
            promptText.setEditable(!isReadOnly());
            promptText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        } else {
            // The field is labelled with the type's display name, for example "Column" for
            // METADATA_COLUMN. The value is shown through String.valueOf, and a null value shows
            // as empty.
            Object value = element == null ? null : element.getElementValue();
            valueText = field(area, type == null ? "" : type.getDisplayName(), value == null ? null : String.valueOf(value)); //$NON-NLS-1$
        }
        return area;
    }

    /**
     * Adds a label and a multi-line, wrapping text across the two grid columns; whether the text
     * can be edited depends on the side.
     */
    private Text field(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        text.setText(nullToEmpty(value));
        text.setEditable(!isReadOnly());
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 360;
        data.heightHint = 60;
        text.setLayoutData(data);
        return text;
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text; //$NON-NLS-1$
    }

    /**
     * The cell text is set before super.okPressed and applyValue, because applyValue hands the
     * cell editor's text over as its value.
     */
    @Override
    protected void okPressed() {
        if (!isReadOnly()) {
            if (parameter != null) {
                Object newValue = parameter.getValue();
                // Compares with nulls taken into account: a change from null to "x" counts as a
                // change, and null to null does not.
                if (newValue == null ? oldValue != null : !newValue.equals(oldValue)) {
                    // the widget changed the value on its own stack: the change goes to the editor's stack
                    parameter.setValue(oldValue);
                    // After the value is put back, the command is executed starting from the value
                    // the parameter had before the dialog opened.
                    compareConfiguration.getEditorDomain().getCommandStack()
                            .execute(new PropertyChangeCommand(parameter.getElement(), parameter.getName(), newValue));
                }
                // The cell text is set even when the value did not change; a null value shows as
                // "null".
                cellEditor.getTextControl().setText(String.valueOf(newValue));
            } else if (promptNeeded != null) {
                // This cast holds, because promptNeeded is only built when the cell editor is a
                // ContextValuePropertiesSetupCellEditor.
                ContextValue contextValue = ((ContextValuePropertiesSetupCellEditor) cellEditor).getContextValue();
                contextValue.setValue(valueText.getText());
                contextValue.setNeedPrompt(promptNeeded.getSelection());
                contextValue.setPrompt(promptText.getText());
                cellEditor.getTextControl().setText(valueText.getText());
            } else if (valueText != null) {
                cellEditor.getTextControl().setText(valueText.getText());
            }
        }
        super.okPressed();
        // applyValue runs after the dialog has closed, and only on the left side, so a remote row
        // never takes a value.
        if (!isReadOnly()) {
            cellEditor.applyValue();
        }
    }

    @Override
    protected void cancelPressed() {
        // Reverts any edit the parameter widget already wrote, so nothing reaches the parameter
        // without OK.
        if (parameter != null) {
            parameter.setValue(oldValue);
        }
        super.cancelPressed();
    }

    @Override
    protected void handleShellCloseEvent() {
        // Closing the window is treated the same as Cancel.
        if (parameter != null) {
            parameter.setValue(oldValue);
        }
        super.handleShellCloseEvent();
    }
}
