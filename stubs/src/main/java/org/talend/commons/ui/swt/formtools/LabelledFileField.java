// Stand-in for the host's labelled file field: a label, a text holding a file path and a browse button opening a
// file dialog with the given extensions, laid out over three columns of the parent.
package org.talend.commons.ui.swt.formtools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LabelledFileField {

    private final Label label;

    private final Text text;

    private final Button button;

    public LabelledFileField(Composite parent, String labelText, String[] extensions) {
        this(parent, labelText, extensions, 1, true);
    }

    /** The text spans horizontalSpan columns; isFill: whether it takes their free width. */
    public LabelledFileField(Composite parent, String labelText, String[] extensions, int horizontalSpan, boolean isFill) {
        label = new Label(parent, SWT.NONE);
        label.setText(labelText == null ? "" : labelText); //$NON-NLS-1$
        text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        GridData data = new GridData(isFill ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, isFill, false);
        data.horizontalSpan = horizontalSpan;
        text.setLayoutData(data);
        button = new Button(parent, SWT.PUSH);
        button.setText("Browse..."); //$NON-NLS-1$
        button.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
            dialog.setFilterExtensions(extensions);
            if (!text.getText().isEmpty()) {
                dialog.setFileName(text.getText());
            }
            String chosen = dialog.open();
            if (chosen != null) {
                text.setText(chosen);
            }
        });
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value); //$NON-NLS-1$
    }

    public Text getTextControl() {
        return text;
    }

    public Button getButtonControl() {
        return button;
    }

    public Label getLabelControl() {
        return label;
    }

    public void addModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
        button.setEnabled(editable);
    }

    /** Whether the path can only be read (neither typed nor browsed). */
    public void setReadOnly(boolean readOnly) {
        setEditable(!readOnly);
    }

    /** Shows the label, the text and the button again. */
    public void show() {
        setHidden(false);
    }

    /** Hides the label, the text and the button, leaving no room for them in the grid. */
    public void hide() {
        setHidden(true);
    }

    private void setHidden(boolean hide) {
        for (Control control : new Control[] { label, text, button }) {
            control.setVisible(!hide);
            Object data = control.getLayoutData();
            if (!(data instanceof GridData)) {
                data = new GridData();
                control.setLayoutData(data);
            }
            ((GridData) data).exclude = hide;
        }
        text.getParent().layout();
    }
}
