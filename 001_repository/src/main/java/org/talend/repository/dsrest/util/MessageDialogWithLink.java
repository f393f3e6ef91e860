/*
 * Extends the JFace message dialog with an optional area under the message: a clickable link and a
 * check box bound to the plug-in preference PREF_KEEP_ENDPOINT. The static helpers build and open
 * the dialog. openError shows a single OK button. openConfirm shows OK and Cancel and returns
 * whether OK was pressed. The check box writes the preference each time it is toggled, so the
 * choice persists even when the dialog is then cancelled.
 */
package org.talend.repository.dsrest.util;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.talend.repository.dsrest.Activator;

/**
 * A message dialog that can show a link under its message (text and address) and, when the component already has an
 * endpoint, a check box that keeps it (the preference PREF_KEEP_ENDPOINT read by the node adapters).
 */
public class MessageDialogWithLink extends MessageDialog {

    /**
     * Key in the plug-in's preference store. getBoolean gives false while it was never set, so the
     * box starts unchecked.
     */
    public static final String PREF_KEEP_ENDPOINT = "PREF_KEEP_ENDPOINT"; //$NON-NLS-1$

    private final String linkText;

    private final String linkUrl;

    private final boolean showKeepEndpoint;

    public MessageDialogWithLink(Shell parentShell, String title, String message, int kind, String[] buttons,
            String linkText, String linkUrl, boolean showKeepEndpoint) {
        // No title image, and the button at index 0 is the default one.
        super(parentShell, title, null, message, kind, buttons, 0);
        this.linkText = linkText;
        this.linkUrl = linkUrl;
        this.showKeepEndpoint = showKeepEndpoint;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        // With a blank link text and no check box, returning null adds no custom area at all.
        if (StringUtils.isBlank(linkText) && !showKeepEndpoint) {
            return null;
        }
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout());
        area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (StringUtils.isNotBlank(linkText)) {
            Link link = new Link(area, SWT.WRAP);
            // Text that already holds an anchor tag is kept as is; otherwise the whole text
            // becomes one link, so "Details" is shown as "<a>Details</a>".
            link.setText(linkText.contains("<a") ? linkText : "<a>" + linkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            link.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // When linkUrl is blank, e.text is used instead: the href of the clicked
                    // anchor or, without an href, the anchor's text.
                    Program.launch(StringUtils.defaultIfBlank(linkUrl, e.text));
                }
            });
        }
        // Without a started plug-in there is no store, and the check box is left out even when
        // asked for. The area can then be empty.
        final IPreferenceStore prefs = Activator.getDefault() == null ? null : Activator.getDefault().getPreferenceStore();
        if (showKeepEndpoint && prefs != null) {
            final Button keepEndpoint = new Button(area, SWT.CHECK);
            keepEndpoint.setText("Keep the current endpoint"); //$NON-NLS-1$
            keepEndpoint.setSelection(prefs.getBoolean(PREF_KEEP_ENDPOINT));
            keepEndpoint.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Saved on every toggle, not when the dialog closes.
                    prefs.setValue(PREF_KEEP_ENDPOINT, keepEndpoint.getSelection());
                }
            });
        }
        return area;
    }

    public static void openError(Shell parent, String title, String message) {
        // Plain error dialog without a link or check box.
        openError(parent, title, message, null, null, false);
    }

    public static void openError(Shell parent, String title, String message, String linkText, String linkUrl,
            boolean showKeepEndpoint) {
        new MessageDialogWithLink(parent, title, message, ERROR, new String[] { IDialogConstants.OK_LABEL }, linkText,
                linkUrl, showKeepEndpoint).open();
    }

    /**
     * @return true when the user pressed OK.
     */
    public static boolean openConfirm(Shell parent, String title, String message, String linkText, String linkUrl,
            boolean showKeepEndpoint) {
        // open returns the index of the pressed button, and OK is at index 0. Closing the dialog
        // without a button therefore gives false.
        return new MessageDialogWithLink(parent, title, message, CONFIRM,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, linkText, linkUrl,
                showKeepEndpoint).open() == OK;
    }
}
