/*
 * Modal dialog that shows an OAuth authorization URL in read-only, wrapping text. It offers one
 * button that opens the URL with the platform's associated program and another that copies it to
 * the clipboard as plain text.
 */
package org.talend.repository.bigquery.ui.wizards;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OAuthAuthorizeDialog extends TitleAreaDialog {

    private final String url;

    public OAuthAuthorizeDialog(Shell parentShell, String url) {
        super(parentShell);
        this.url = url;
    }

    @Override
    public void create() {
        // The title area is built by super.create(), so setTitle and setMessage must run after it.
        super.create();
        setTitle("Google Authorization Required");
        setMessage(
                "To access Google BigQuery, you need to authorize with your Google account. "
             + "Please open the link below to complete the authorization process.");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
		// The content is nested inside the area that TitleAreaDialog builds, and that area is
		// returned at the end as the dialog's content.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

	    // READ_ONLY still lets the user select and copy the URL, while WRAP and V_SCROLL keep a
	    // long URL inside the dialog width.
	    Text text = new Text(container, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
	    text.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	    text.setText(url);

	    Composite btnBar = new Composite(container, SWT.NONE);
	    // Two columns put both buttons side by side on one row.
	    btnBar.setLayout(new GridLayout(2, false));
	    
	    Button open = new Button(btnBar, SWT.PUSH);
	    open.setText("Open Browser");
	    open.addListener(SWT.Selection, event -> {
			Program.launch(url);
	    });
	    
	    Button copy = new Button(btnBar, SWT.PUSH);
	    copy.setText("Copy Link");
	    copy.addListener(SWT.Selection, event -> {
	    	// A Clipboard holds native resources, so it is disposed in the finally block even if
	    	// setContents throws.
	    	Clipboard clipboard = new Clipboard(Display.getDefault());
	    	try {
		    	clipboard.setContents(new Object[] {url}, new Transfer[] {TextTransfer.getInstance()});
	    	} finally {
	    		clipboard.dispose();
	    	}
	    });

	    return area;
	}

}
