// Stand-in for the host's labelled file field: a label, a text holding a file path and a browse button opening a
// file dialog with the given extensions, laid out over three columns of the parent.
package org.talend.commons.ui.swt.formtools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LabelledFileField {

    private final Label label;

    private final Text text;

    private final Button button;

    public LabelledFileField(Composite parent, String labelText, String[] extensions) {
        label = new Label(parent, SWT.NONE);
        label.setText(labelText == null ? "" : labelText); //$NON-NLS-1$
        text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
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
}
