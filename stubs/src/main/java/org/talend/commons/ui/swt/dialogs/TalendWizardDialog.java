// Stand-in for the host's styled wizard dialog: a wizard dialog that shows, under the pages, the "more
// information" link a page asks for (opened in the system browser).
package org.talend.commons.ui.swt.dialogs;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class TalendWizardDialog extends WizardDialog implements ITalendWizardContainer {

    private Link moreInfo;

    private String moreInfoTarget;

    public TalendWizardDialog(Shell parentShell, ITalendWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        moreInfo = new Link(area, SWT.NONE);
        moreInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        moreInfo.addListener(SWT.Selection, e -> {
            if (moreInfoTarget != null && !moreInfoTarget.isEmpty()) {
                Program.launch(moreInfoTarget);
            }
        });
        return area;
    }

    @Override
    public void showMoreInfoLink(IWizardPage page, String name, String link) {
        moreInfoTarget = link;
        if (moreInfo != null && !moreInfo.isDisposed()) {
            moreInfo.setText(name == null || name.isEmpty() ? "" : "<a>" + name + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
