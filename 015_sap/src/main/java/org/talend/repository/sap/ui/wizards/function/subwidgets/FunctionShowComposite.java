/*
 * Displays one SAP function: a header with its label and the body of its first description, above
 * a tab folder with a parameters tab and a test tab. The constructor stores the client manager,
 * list form and function unit before building widgets, because the header and the test tab read
 * the unit while they are being built. The overridden setters for the function unit and the
 * parameter tree data pass each new value to both tab composites, and the unit setter also
 * refreshes the header. Read-only mode is passed only to the test tab.
 */
package org.talend.repository.sap.ui.wizards.function.subwidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.cwm.helper.ModelElementHelper;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.wizards.function.SAPFunctionListForm;
import org.talend.repository.sap.ui.wizards.function.TestComposite;

public class FunctionShowComposite extends AbsFunctionComposite {

    private TabFolder tabFolder;

    private TabItem paramterItem;

    private TabItem testItem;

    private Label functionDescLabel;

    private Label purposeLabel;

    private SAPFunctionListForm searchFuncitonForm;

    private ParametersComposite paramShowComposite;

    private TestComposite testComposite;

    private SAPClientManager clientManager;

    public FunctionShowComposite(Composite parent, int style, SAPClientManager clientManager,
            SAPFunctionListForm searchFuncitonForm, SAPFunctionUnit functionUnit) {
        super(parent, style);
        this.searchFuncitonForm = searchFuncitonForm;
        this.clientManager = clientManager;
        // Must be set before layoutForm and addFields, since createInformationFields fills the
        // header from it and TestComposite is built with it.
        this.functionUnit = functionUnit;
        layoutForm();
        addFields();
    }

    private void layoutForm() {
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        setLayout(layout);
    }

    private void addFields() {
        createInformationFields();
        Composite composite = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        // Two columns, but the tab folder spans both through horizontalSpan = 2.
        layout.numColumns = 2;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        tabFolder = new TabFolder(composite, SWT.TOP | SWT.MULTI);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        tabFolder.setLayoutData(data);

        paramterItem = new TabItem(tabFolder, SWT.NONE);
        paramterItem.setText(Messages.getString("SearchFunction.form.function.parameter")); //$NON-NLS-1$
        paramShowComposite = new ParametersComposite(tabFolder, SWT.NONE);
        paramterItem.setControl(paramShowComposite);

        testItem = new TabItem(tabFolder, SWT.NONE);
        testItem.setText(Messages.getString("SearchFunction.form.function.tab.testit")); //$NON-NLS-1$
        // The test tab gets the client manager and the current unit when it is built. Later unit
        // changes reach it through setFunctionUnit.
        testComposite = new TestComposite(tabFolder, SWT.NONE, this.clientManager, functionUnit);
        testItem.setControl(testComposite);
    }

    private void createInformationFields() {

        Composite composite = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        // Leaves 10 pixels below the header before the tab folder.
        layout.marginBottom = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label1 = new Label(composite, SWT.NONE);
        label1.setText(Messages.getString("SearchFunction.form.function.name")); //$NON-NLS-1$

        functionDescLabel = new Label(composite, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        functionDescLabel.setLayoutData(gridData);

        Label label2 = new Label(composite, SWT.NONE);
        label2.setText(Messages.getString("SearchFunction.form.function.purpose1")); //$NON-NLS-1$

        purposeLabel = new Label(composite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        purposeLabel.setLayoutData(gridData);

        // With a null unit the header labels stay empty. A null label or a null description body
        // is shown as an empty string. The result of getFirstDescription is used directly, so a
        // non-null unit needs at least one description.
        if (functionUnit != null) {
            functionDescLabel.setText(functionUnit.getLabel() == null ? "" : functionUnit.getLabel()); //$NON-NLS-1$
            String body = ModelElementHelper.getFirstDescription(functionUnit).getBody();
            purposeLabel.setText(body == null ? "" : body); //$NON-NLS-1$
        }
    }

    /**
     * Stores the data in the base class, then passes the same object to both tab composites so all
     * three refer to one parameter tree.
     */
    public void setParamTreeData(SAPFunctionParamData paramTreeData) {
        super.setParamTreeData(paramTreeData);
        paramShowComposite.setParamTreeData(paramTreeData);
        testComposite.setParamTreeData(paramTreeData);
    }

    /**
     * Unlike the constructor, this setter has no null check, so functionUnit must be non-null. It
     * updates both tabs and then refreshes the header from the new unit.
     */
    public void setFunctionUnit(SAPFunctionUnit functionUnit) {
        super.setFunctionUnit(functionUnit);
        this.paramShowComposite.setFunctionUnit(functionUnit);
        testComposite.setFunctionUnit(functionUnit);
        functionDescLabel.setText(functionUnit.getLabel() == null ? "" : functionUnit.getLabel()); //$NON-NLS-1$
        String body = ModelElementHelper.getFirstDescription(functionUnit).getBody();
        purposeLabel.setText(body == null ? "" : body); //$NON-NLS-1$
    }

    /**
     * Only the test tab reacts to read-only mode; the parameters tab is left unchanged.
     */
    public void adaptToReadOnly(boolean isReadOnly) {
        testComposite.adaptToReadOnly(isReadOnly);
    }
}
