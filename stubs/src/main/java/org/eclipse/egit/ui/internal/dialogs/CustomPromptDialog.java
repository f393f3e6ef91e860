// Stand-in for EGit's credential prompt: shows each credential item a transport asks for and fills
// in the answers on OK.
package org.eclipse.egit.ui.internal.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomPromptDialog extends Dialog {

    private final URIish uri;

    private final String title;

    private final CredentialItem[] items;

    private final List<Control> inputs = new ArrayList<>();

    public CustomPromptDialog(Shell shell, URIish uri, String title, CredentialItem... items) {
        super(shell);
        this.uri = uri;
        this.title = title;
        this.items = items;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        Label server = new Label(area, SWT.NONE);
        server.setText(uri.toString());
        server.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        for (CredentialItem item : items) {
            Control input;
            if (item instanceof CredentialItem.YesNoType) {
                Button check = new Button(area, SWT.CHECK);
                check.setText(item.getPromptText());
                check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
                input = check;
            } else if (item instanceof CredentialItem.InformationalMessage) {
                Label label = new Label(area, SWT.WRAP);
                label.setText(item.getPromptText());
                label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
                input = label;
            } else {
                new Label(area, SWT.NONE).setText(item.getPromptText());
                Text text = new Text(area, SWT.BORDER | (item.isValueSecure() ? SWT.PASSWORD : SWT.NONE));
                text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                input = text;
            }
            inputs.add(input);
        }
        return area;
    }

    @Override
    protected void okPressed() {
        for (int i = 0; i < items.length; i++) {
            CredentialItem item = items[i];
            Control input = inputs.get(i);
            if (item instanceof CredentialItem.YesNoType) {
                ((CredentialItem.YesNoType) item).setValue(((Button) input).getSelection());
            } else if (item instanceof CredentialItem.StringType) {
                ((CredentialItem.StringType) item).setValue(((Text) input).getText());
            } else if (item instanceof CredentialItem.CharArrayType) {
                ((CredentialItem.CharArrayType) item).setValue(((Text) input).getText().toCharArray());
            }
        }
        super.okPressed();
    }
}
