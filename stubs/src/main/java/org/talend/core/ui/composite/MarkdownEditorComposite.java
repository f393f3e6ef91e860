// Stand-in for the host's Markdown description editor: a multi-line text (the host adds a rendered preview).
package org.talend.core.ui.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MarkdownEditorComposite extends Composite {

    private final Text text;

    public MarkdownEditorComposite(Composite parent, int style, boolean readOnly) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, style | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | (readOnly ? SWT.READ_ONLY : 0));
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
}
