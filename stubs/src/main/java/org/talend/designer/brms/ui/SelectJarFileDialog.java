// Stand-in for the host's dialog that picks the module jar of a business rules repository, with the workbench URL,
// the class name and the package of the rules. The host lists the jars the Drools Workbench at that URL serves; the
// stand-in has no workbench to ask, so the user gives the jar file and the other values, kept on OK.
package org.talend.designer.brms.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectJarFileDialog extends Dialog {

    private String guvurl;

    private String className;

    private String file;

    private String packageName;

    private Text guvurlText;

    private Text fileText;

    private Text classNameText;

    private Text packageText;

    public SelectJarFileDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        guvurlText = field(area, "Drools Workbench URL", guvurl); //$NON-NLS-1$
        fileText = field(area, "Module jar", file); //$NON-NLS-1$
        classNameText = field(area, "Class name", className); //$NON-NLS-1$
        packageText = field(area, "Package", packageName); //$NON-NLS-1$
        return area;
    }

    private static Text field(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value == null ? "" : value); //$NON-NLS-1$
        return text;
    }

    @Override
    protected void okPressed() {
        guvurl = guvurlText.getText();
        file = fileText.getText();
        className = classNameText.getText();
        packageName = packageText.getText();
        super.okPressed();
    }

    public String getGuvurl() {
        return guvurl;
    }

    public void setGuvurl(String guvurl) {
        this.guvurl = guvurl;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** The chosen jar file. */
    public String getFile() {
        return file;
    }

    public String getPackageName() {
        return packageName;
    }
}
