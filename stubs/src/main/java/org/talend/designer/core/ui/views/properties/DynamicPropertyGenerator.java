// Stand-in for the host's generator of parameter controllers: one controller a field type for the composite it is
// bound to. Text-like fields edit in a text, CHECK and RADIO in a button, CLOSED_LIST in a combo; a change runs a
// property change command on the composite's command stack.
package org.talend.designer.core.ui.views.properties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElementParameter;
import org.talend.designer.core.ui.editor.cmd.PropertyChangeCommand;
import org.talend.designer.core.ui.editor.properties.controllers.ISWTBusinessControllerUI;

public class DynamicPropertyGenerator {

    private MultipleThreadDynamicComposite dynamicComposite;

    private final Map<EParameterFieldType, ISWTBusinessControllerUI> controllers = new HashMap<EParameterFieldType, ISWTBusinessControllerUI>();

    /** Binds the controllers to the composite (a new set of controllers). */
    public void initController(MultipleThreadDynamicComposite composite) {
        this.dynamicComposite = composite;
        controllers.clear();
    }

    public ISWTBusinessControllerUI getController(EParameterFieldType fieldType, MultipleThreadDynamicComposite composite) {
        if (composite != dynamicComposite) {
            initController(composite);
        }
        return controllers.computeIfAbsent(fieldType, type -> new FieldController(composite, type));
    }

    /** The controller of one field type: a label and the field's widget for each parameter. */
    static final class FieldController implements ISWTBusinessControllerUI {

        private final MultipleThreadDynamicComposite composite;

        private final EParameterFieldType fieldType;

        private final Map<IElementParameter, Control> controls = new HashMap<IElementParameter, Control>();

        private int additionalHeightSize;

        FieldController(MultipleThreadDynamicComposite composite, EParameterFieldType fieldType) {
            this.composite = composite;
            this.fieldType = fieldType;
        }

        @Override
        public Control createControl(Composite subComposite, IElementParameter param, int numInRow, int nbInRow, int top,
                Control lastControl) {
            new Label(subComposite, SWT.NONE).setText(param.getDisplayName() != null ? param.getDisplayName() : param.getName());
            Control control;
            boolean editable = !param.isReadOnly();
            if (fieldType == EParameterFieldType.CHECK || fieldType == EParameterFieldType.RADIO) {
                final Button button = new Button(subComposite, fieldType == EParameterFieldType.CHECK ? SWT.CHECK : SWT.RADIO);
                button.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        change(param, button.getSelection());
                    }
                });
                control = button;
            } else if (fieldType == EParameterFieldType.CLOSED_LIST) {
                final Combo combo = new Combo(subComposite, SWT.READ_ONLY);
                String[] labels = param.getListItemsDisplayName();
                if (labels != null) {
                    combo.setItems(labels);
                }
                combo.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        Object[] values = param.getListItemsValue();
                        int index = combo.getSelectionIndex();
                        change(param, values != null && index >= 0 && index < values.length ? values[index] : combo.getText());
                    }
                });
                control = combo;
            } else {
                final Text text = new Text(subComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP);
                text.addModifyListener(e -> {
                    if (!text.getText().equals(String.valueOf(param.getValue()))) {
                        change(param, text.getText());
                    }
                });
                GridData data = new GridData(GridData.FILL_HORIZONTAL);
                data.heightHint = Math.max(20, additionalHeightSize);
                text.setLayoutData(data);
                control = text;
            }
            control.setEnabled(editable);
            controls.put(param, control);
            refresh(param, false);
            return control;
        }

        private void change(IElementParameter param, Object value) {
            composite.getCommandStack().execute(new PropertyChangeCommand(param.getElement(), param.getName(), value));
        }

        @Override
        public int estimateRowSize(Composite subComposite, IElementParameter param) {
            return 25;
        }

        @Override
        public void setAdditionalHeightSize(int additionalHeightSize) {
            this.additionalHeightSize = additionalHeightSize;
        }

        @Override
        public void refresh(IElementParameter param, boolean check) {
            Control control = controls.get(param);
            if (control == null || control.isDisposed()) {
                return;
            }
            Object value = param.getValue();
            if (control instanceof Button) {
                ((Button) control).setSelection(Boolean.parseBoolean(String.valueOf(value)));
            } else if (control instanceof Combo) {
                Object[] values = param.getListItemsValue();
                for (int i = 0; values != null && i < values.length; i++) {
                    if (String.valueOf(values[i]).equals(String.valueOf(value))) {
                        ((Combo) control).select(i);
                    }
                }
            } else if (!((Text) control).getText().equals(String.valueOf(value))) {
                ((Text) control).setText(value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
            }
        }
    }
}
