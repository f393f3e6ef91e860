// Stand-in for the host's labelled text field of forms: a label and a text put in the parent's grid, the text
// spanning the columns asked for.
package org.talend.commons.ui.swt.formtools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LabelledText {

    private final Label label;

    private final Text text;

    public LabelledText(Composite parent, String labelText) {
        this(parent, labelText, 1);
    }

    /** isFill: whether the text takes the free width of its columns. */
    public LabelledText(Composite parent, String labelText, boolean isFill) {
        this(parent, labelText, 1, SWT.BORDER | SWT.SINGLE, isFill);
    }

    public LabelledText(Composite parent, String labelText, int horizontalSpan) {
        this(parent, labelText, horizontalSpan, SWT.BORDER | SWT.SINGLE);
    }

    public LabelledText(Composite parent, String labelText, int horizontalSpan, int styleText) {
        this(parent, labelText, horizontalSpan, styleText, true);
    }

    public LabelledText(Composite parent, String labelText, int horizontalSpan, int styleText, boolean isFill) {
        label = new Label(parent, SWT.LEFT);
        label.setText(labelText == null ? "" : labelText); //$NON-NLS-1$
        text = new Text(parent, styleText);
        GridData data = new GridData(isFill ? GridData.FILL_HORIZONTAL : GridData.BEGINNING);
        data.horizontalSpan = horizontalSpan;
        if (!isFill) {
            data.widthHint = 60;
        }
        text.setLayoutData(data);
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value); //$NON-NLS-1$
    }

    public int getCharCount() {
        return text.getCharCount();
    }

    public String getLabelText() {
        return label.getText();
    }

    public Text getTextControl() {
        return text;
    }

    public void addModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public boolean getEditable() {
        return text.getEditable();
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    public void setLayoutData(Object layoutData) {
        text.setLayoutData(layoutData);
    }

    /** Hides (or shows again) the label and the text, leaving no room for them in the grid. */
    public void setVisible(boolean visible) {
        label.setVisible(visible);
        text.setVisible(visible);
    }

    public void setHideWidgets(boolean hide) {
        for (Control control : new Control[] { label, text }) {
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
