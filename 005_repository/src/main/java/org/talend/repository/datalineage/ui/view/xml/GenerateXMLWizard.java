/*
 * Export wizard with a single page: it holds the element to export, builds a GenerateXMLPage for
 * it in addPages, and hands Finish to that page's finish().
 */
package org.talend.repository.datalineage.ui.view.xml;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.talend.repository.model.datalineage.DataElement;

/**
 * Wizard that exports a data element as an XML file.
 */
public class GenerateXMLWizard extends Wizard implements IExportWizard {

    private GenerateXMLPage page;

    private final DataElement root;

    public GenerateXMLWizard(DataElement root) {
        super();
        this.root = root;
        setWindowTitle("Generate XML");
        // Needed because the page runs the copy through the container with a progress monitor.
        setNeedsProgressMonitor(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * Adds the pages to the wizard.
     */
    @Override
    public void addPages() {
        super.addPages();
        // The page is created only here, so performFinish depends on addPages having run first.
        page = new GenerateXMLPage(this.root);
        addPage(page);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // Returning the page's result keeps the wizard open when saving or copying fails.
        return page.finish();
    }
}
