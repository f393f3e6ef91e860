// Stand-in for the host's labelled combo of forms: a label and a combo put in the parent's grid; the combo can be
// hidden with its label, and made to take only the values of its list.
package org.talend.commons.ui.swt.formtools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LabelledCombo {

    private final Label label;

    private final Combo combo;

    private boolean readOnly;

    public LabelledCombo(Composite parent, String labelText, String toolTip, String[] items) {
        this(parent, labelText, toolTip, items, 1, true, SWT.BORDER);
    }

    public LabelledCombo(Composite parent, String labelText, String toolTip, java.util.List<String> items, boolean isFill) {
        this(parent, labelText, toolTip, items == null ? null : items.toArray(new String[0]), 1, isFill);
    }

    public LabelledCombo(Composite parent, String labelText, String toolTip, String[] items, int horizontalSpan,
            boolean isFill) {
        this(parent, labelText, toolTip, items, horizontalSpan, isFill, SWT.BORDER);
    }

    public LabelledCombo(Composite parent, String labelText, String toolTip, String[] items, int horizontalSpan,
            boolean isFill, int styleCombo) {
        label = new Label(parent, SWT.LEFT);
        label.setText(labelText == null ? "" : labelText); //$NON-NLS-1$
        combo = new Combo(parent, styleCombo);
        combo.setToolTipText(toolTip);
        if (items != null) {
            combo.setItems(items);
        }
        GridData data = new GridData(isFill ? GridData.FILL_HORIZONTAL : GridData.BEGINNING);
        data.horizontalSpan = horizontalSpan;
        combo.setLayoutData(data);
        // typed text is refused while the combo only takes the values of its list
        combo.addVerifyListener(e -> e.doit = !readOnly || e.character == 0);
    }

    public Combo getCombo() {
        return combo;
    }

    public void removeAll() {
        combo.removeAll();
    }

    public void add(String item) {
        combo.add(item);
    }

    public void select(int index) {
        combo.select(index);
    }

    public int getSelectionIndex() {
        return combo.getSelectionIndex();
    }

    public String getItem(int index) {
        return combo.getItem(index);
    }

    public String getText() {
        return combo.getText();
    }

    public void setText(String text) {
        combo.setText(text == null ? "" : text); //$NON-NLS-1$
    }

    public void addModifyListener(ModifyListener listener) {
        combo.addModifyListener(listener);
    }

    public void clearSelection() {
        combo.clearSelection();
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        combo.setEnabled(enabled);
    }

    /** Whether only the values of the list can be chosen (no typed value). */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Hides (or shows again) the label and the combo, leaving no room for them in the grid. */
    public void setHideWidgets(boolean hide) {
        for (Control control : new Control[] { label, combo }) {
            control.setVisible(!hide);
            Object data = control.getLayoutData();
            if (!(data instanceof GridData)) {
                data = new GridData();
                control.setLayoutData(data);
            }
            ((GridData) data).exclude = hide;
        }
        combo.getParent().layout();
    }
}
