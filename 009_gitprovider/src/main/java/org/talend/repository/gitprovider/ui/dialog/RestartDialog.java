/*
 * Shows a message dialog with a checkbox that lets the user turn off a restart warning, and keeps
 * that choice as one boolean in the workbench preference store. createCustomArea adds the checkbox
 * and writes the preference whenever it is toggled. createContents then ticks the box from the
 * stored value once the base dialog has built its areas. show() reports whether the warning is
 * still enabled, and openDialog builds a single-OK dialog without consulting it.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class RestartDialog extends MessageDialog {

    /**
     * Stored true means the user asked not to see the warning again.
     */
    private static final String NOT_SHOW_RESTART_WARNING_KEY = "RestartDialog.notshowwarning";

    private Button notShowMe;

    public RestartDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
            int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
    }

    @Override
    protected Control createCustomArea(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);

        notShowMe = new Button(composite, SWT.CHECK);
        notShowMe.setText(Messages.getString("RestartDialog.checkbox"));
        notShowMe.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Writes only when the new checkbox state differs from the stored value, so
                // repeated toggles back to the same state cause no store write.
                boolean notShow = getPreferenceStore().getBoolean(NOT_SHOW_RESTART_WARNING_KEY);
                if(notShow != notShowMe.getSelection()) {
                    getPreferenceStore().setValue(NOT_SHOW_RESTART_WARNING_KEY, notShowMe.getSelection());
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        return composite;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control ctl = super.createContents(parent);
        // super.createContents builds the custom area first, so the checkbox normally exists by
        // this point.
        boolean show = RestartDialog.show();
        if (notShowMe != null) {
            notShowMe.setSelection(!show);
        }
        return ctl;
    }

    /**
     * An unset key reads as false, so the warning is shown until the user ticks the box.
     */
    public static boolean show() {
        return !getPreferenceStore().getBoolean(NOT_SHOW_RESTART_WARNING_KEY);
    }

    public static IPreferenceStore getPreferenceStore() {
        return PlatformUI.getPreferenceStore();
    }

    public static int openDialog(int kind, Shell parentShell, String dialogTitle, String dialogMessage, int style) {
        RestartDialog dialog = new RestartDialog(parentShell, dialogTitle, null, dialogMessage, kind,
                new String[] { IDialogConstants.OK_LABEL }, 0);

        // Keeps only the SHEET bit from the caller; for example, SHEET|RESIZE becomes SHEET before
        // it is added to the dialog's default shell style.
        style &= (SWT.SHEET);
        dialog.setShellStyle(dialog.getShellStyle() | style);
        return dialog.open();
    }
}
