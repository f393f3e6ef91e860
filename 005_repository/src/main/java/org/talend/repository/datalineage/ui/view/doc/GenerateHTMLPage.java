/*
 * Wizard page that asks for a target folder and exports the analysis tree under root as one HTML
 * page. The text field and the browse button both end in setDestinationValue(), which marks the
 * page complete once there is a root and a non-blank folder. finish() passes this page, as the
 * IDocGenerator, together with a resource named "Analysis", to a DocScriptsManager. It counts the
 * export as done only when something added a URL to that resource, as generateDocumentation() does
 * after writing the page. toHtml() walks the tree the way BodyTreeViewer draws it and reads its
 * texts from the figures the same factory makes.
 */
package org.talend.repository.datalineage.ui.view.doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.utils.workbench.gef.SimpleHtmlFigure;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.datalineage.analysis.tools.DataAnalysisFigureFactory;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * The page of the HTML export: the folder to write to. Finishing writes the analysis tree as a page
 * Analysis_0.1/Analysis.html of that folder, through the documentation manager (the folder its collecting mode reads).
 */
public class GenerateHTMLPage extends WizardPage implements IDocGenerator {

    /**
     * The subfolder created under the target path that holds the page.
     */
    static final String FOLDER = "Analysis_0.1"; //$NON-NLS-1$

    private final DataElement root;

    private Text destination;

    /**
     * Mirrors the text field; null until its first edit.
     */
    private String destinationValue;

    public GenerateHTMLPage(DataElement root) {
        super("GenerateHTMLPage"); //$NON-NLS-1$
        this.root = root;
        setTitle("Export to HTML"); //$NON-NLS-1$
        setDescription("Choose the folder of the documentation."); //$NON-NLS-1$
        // The page stays incomplete until a folder is typed or chosen.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        new Label(composite, SWT.NONE).setText("To directory:"); //$NON-NLS-1$
        destination = new Text(composite, SWT.BORDER);
        destination.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        destination.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Every edit updates both the value and the page's completeness.
                setDestinationValue(destination.getText());
            }
        });
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText("Browse..."); //$NON-NLS-1$
        browse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // open() returns null when the dialog is cancelled; setText() fires the modify
                // listener, which stores the value.
                String dir = new DirectoryDialog(getShell(), SWT.SAVE).open();
                if (dir != null) {
                    destination.setText(dir);
                }
            }
        });
        setControl(composite);
    }

    public String getDestinationValue() {
        return destinationValue;
    }

    public void setDestinationValue(String value) {
        this.destinationValue = value;
        // A value of only spaces counts as blank and keeps the page incomplete.
        setPageComplete(root != null && value != null && !value.trim().isEmpty());
    }

    /**
     * Writes the documentation; false when there is nothing to write or the writing fails.
     */
    public boolean finish() {
        // A blank value still passes this check; only null stops it here.
        if (root == null || getDestinationValue() == null) {
            return false;
        }
        DocFileResource resource = new DocFileResource("Analysis"); //$NON-NLS-1$
        try {
            // A single resource is exported, with the destination as its target path.
            new DocScriptsManager(this, true).getExportResources(new DocFileResource[] { resource }, getDestinationValue());
            // Success means at least one URL was added to the resource, for example the page that
            // generateDocumentation() records.
            return !resource.getResources().isEmpty();
        } catch (Exception e) {
            // Any failure is reported and turned into false; it is not thrown to the wizard.
            ExceptionHandler.process(e);
            return false;
        }
    }

    @Override
    public void generateDocumentation(DocFileResource docFileResource, String targetPath) throws Exception {
        // The folder and any missing parents are created; for a target T the page becomes
        // T/Analysis_0.1/Analysis.html. A failed mkdirs() on a folder that does not exist throws.
        File folder = new File(targetPath, FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder); //$NON-NLS-1$
        }
        File page = new File(folder, docFileResource.getName() + ".html"); //$NON-NLS-1$
        // UTF-8 matches the charset the page declares; an existing page is overwritten, and the
        // writer is closed even when writing throws.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(page), StandardCharsets.UTF_8)) {
            writer.write(toHtml(docFileResource.getName()));
        }
        // The URL is recorded only after the page was written, so a failed write adds nothing.
        docFileResource.addResources(Collections.singletonList(page.toURI().toURL()));
    }

    @Override
    public void generateHTMLFile(DocFileResource docFileResource) {
        // Passes no stylesheet; the two-argument version does not use its stylesheet either.
        generateHTMLFile(docFileResource, null);
    }

    @Override
    public void generateHTMLFile(DocFileResource docFileResource, String cssFile) {
        try {
            // Errors are reported here and not rethrown.
            generateDocumentation(docFileResource, getDestinationValue());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * The tree as the view draws it, in nested lists: the heading names the analysed item as the view's item chooser
     * does; each element has the texts of its figure, the columns its figure holds in a list of their own, and its
     * branches (a schema without branches has its columns as branches).
     */
    String toHtml(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><meta charset=\"UTF-8\"><title>").append(title).append("</title></head><body>\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // The heading gets the label and version only when the analysis item is an Item with a
        // Property; for label L and version V it reads "Analysis: L V".
        Property item = root.getAnalysisItem() instanceof Item ? ((Item) root.getAnalysisItem()).getProperty() : null;
        sb.append("<h1>").append(title); //$NON-NLS-1$
        if (item != null) {
            sb.append(": ").append(item.getLabel()).append(' ').append(item.getVersion()); //$NON-NLS-1$
        }
        sb.append("</h1>\n"); //$NON-NLS-1$
        // The root itself gets no entry; its children start the outer list.
        appendChildren(sb, root);
        sb.append("</body></html>\n"); //$NON-NLS-1$
        return sb.toString();
    }

    private void appendChildren(StringBuilder sb, DataElement element) {
        List<? extends DataElement> branches = element.getChildren();
        // Same rule as the view's tree: a schema lists its columns only when it has no children.
        if (branches.isEmpty() && element instanceof SchemaDataElement) {
            branches = ((SchemaDataElement) element).getColumns();
        }
        // No empty list is written for a leaf.
        if (branches.isEmpty()) {
            return;
        }
        sb.append("<ul>\n"); //$NON-NLS-1$
        for (DataElement child : branches) {
            sb.append("<li>"); //$NON-NLS-1$
            // A fresh figure is made for each element and only read, to take the texts the view
            // would show.
            appendFigure(sb, DataAnalysisFigureFactory.getFactory().createFigure(child));
            appendChildren(sb, child);
            sb.append("</li>\n"); //$NON-NLS-1$
        }
        sb.append("</ul>\n"); //$NON-NLS-1$
    }

    private static void appendFigure(StringBuilder sb, IFigure figure) {
        // Element figures nested inside this figure are listed after its texts, in a nested list
        // of their own.
        List<IFigure> columns = new ArrayList<IFigure>();
        appendTexts(sb, figure, columns);
        if (!columns.isEmpty()) {
            sb.append("<ul>\n"); //$NON-NLS-1$
            for (IFigure column : columns) {
                sb.append("<li>"); //$NON-NLS-1$
                appendFigure(sb, column);
                sb.append("</li>\n"); //$NON-NLS-1$
            }
            sb.append("</ul>\n"); //$NON-NLS-1$
        }
    }

    /** The texts the figure draws, in its order, one space apart; the element figures inside it go to columns. */
    private static void appendTexts(StringBuilder sb, IFigure figure, List<IFigure> columns) {
        // The search descends through plain container figures. It does not descend into nested
        // element figures, which appendFigure() handles. Each text is followed by one space.
        for (Object child : figure.getChildren()) {
            if (child instanceof DataElementFigure) {
                columns.add((IFigure) child);
            } else if (child instanceof SimpleHtmlFigure) {
                sb.append(((SimpleHtmlFigure) child).getText()).append(' ');
            } else {
                appendTexts(sb, (IFigure) child, columns);
            }
        }
    }
}
