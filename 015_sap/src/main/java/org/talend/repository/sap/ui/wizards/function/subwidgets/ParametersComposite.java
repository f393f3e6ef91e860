/*
 * Shows the parameters of a function in a four-column tree of name, type, length and description.
 * Setting the parameter data first hands it to the base composite, then makes it the viewer's
 * input and expands the tree two levels, so the top-level elements show their children while
 * deeper levels stay folded.
 */
package org.talend.repository.sap.ui.wizards.function.subwidgets;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.wizards.widgetsmodel.ParamLabelProvider;
import org.talend.repository.sap.ui.wizards.widgetsmodel.ParamTreeContentProvider;

/**
 * Parameters tab of the function details: the input and output parameter trees of the function, with their fields.
 */
public class ParametersComposite extends AbsFunctionComposite {

    private final TreeViewer paramViewer;

    public ParametersComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout());
        paramViewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
        paramViewer.getTree().setHeaderVisible(true);
        paramViewer.getTree().setLinesVisible(true);
        paramViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        String[] titles = { Messages.getString("SearchFunction.form.function.test.name"), //$NON-NLS-1$
                Messages.getString("SearchFunction.form.function.parameter.type"), //$NON-NLS-1$
                Messages.getString("ParametersComposite.length"), //$NON-NLS-1$
                Messages.getString("ParametersComposite.description") }; //$NON-NLS-1$
        // Widths are in pixels and match the titles by index, since the loop reads widths with the
        // titles' index; both arrays must keep the same length.
        int[] widths = { 200, 100, 60, 250 };
        for (int i = 0; i < titles.length; i++) {
            TreeColumn column = new TreeColumn(paramViewer.getTree(), SWT.NONE);
            column.setText(titles[i]);
            column.setWidth(widths[i]);
        }
        // The column order above is the order of indexes the label provider is asked for, so
        // adding or moving a column means changing both.
        paramViewer.setContentProvider(new ParamTreeContentProvider());
        paramViewer.setLabelProvider(new ParamLabelProvider());
    }

    @Override
    public void setParamTreeData(SAPFunctionParamData paramTreeData) {
        // The base composite keeps the data before the viewer shows it.
        super.setParamTreeData(paramTreeData);
        paramViewer.setInput(paramTreeData);
        paramViewer.expandToLevel(2);
    }

    public TreeViewer getParamViewer() {
        return paramViewer;
    }
}
