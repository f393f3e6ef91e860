/*
 * Eclipse export wizard with a single GenerateHTMLPage built from the DataElement given to the
 * constructor. Finishing is handed over to that page.
 */
package org.talend.repository.datalineage.ui.view.doc;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.talend.repository.model.datalineage.DataElement;

public class GenerateHTMLWiazrd extends Wizard implements IExportWizard {

    private GenerateHTMLPage exportPage1 = null;

    private DataElement root;

    public GenerateHTMLWiazrd(DataElement root) {
        super();
        this.root = root;
        setWindowTitle("Generate Documentation");
        setNeedsProgressMonitor(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
        // exportPage1 is only set in addPages, which JFace calls before the wizard can be
        // finished.
        return exportPage1.finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IExportWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

    @Override
    public void addPages() {
        super.addPages();
        // The page is created here rather than in the constructor, so it is built when the wizard
        // asks for its pages.
        exportPage1 = new GenerateHTMLPage(root);
        addPage(exportPage1);
    }

}
