/*
 * Wizard page holding one IDocForm, an inner form that edits the page's IDoc unit in place through
 * modify listeners, so the unit changes as the user types rather than on Finish. The form reports
 * each status change to a listener set by the page, which turns an error status into the page's
 * error message and withholds completion. The inner form reaches the page's connection item and
 * unit through the enclosing instance, and is built in createControl. After building, the page
 * runs one check so the starting name is validated at once.
 */
package org.talend.repository.sap.ui.wizards.idoc;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.wizards.AbstractSAPForm;

/**
 * Page of the IDoc wizard: the name of the IDoc, the gateway and program that send it, and the XML and HTML files it
 * is written to. The fields edit the IDoc unit in place; the page is complete when the name is set and no other IDoc
 * of the connection has it.
 */
public class SAPIDocPage extends WizardPage {

    private final ConnectionItem connectionItem;

    private final RepositoryNode node;

    private final SAPIDocUnit iDocUnit;

    private final boolean editable;

    private IDocForm form;

    public SAPIDocPage(ConnectionItem connectionItem, RepositoryNode node, SAPIDocUnit iDocUnit, boolean editable) {
        super("SAPIDocPage"); //$NON-NLS-1$
        this.connectionItem = connectionItem;
        this.node = node;
        this.iDocUnit = iDocUnit;
        this.editable = editable;
    }

    @Override
    public void createControl(Composite parent) {
        form = new IDocForm(parent);
        // Each reported status sets both completeness and the error message; when the page is not
        // editable, every report marks it incomplete even without an error.
        form.setListener(source -> {
            setPageComplete(!source.isStatusOnError() && editable);
            setErrorMessage(source.isStatusOnError() ? source.getStatus() : null);
        });
        form.setReadOnly(!editable);
        // The first check runs once the form is built, so an empty or already used name is
        // reported before the user types anything.
        form.checkFieldsValue();
        setControl(form);
    }

    public IDocForm getForm() {
        return form;
    }

    public RepositoryNode getNode() {
        return node;
    }

    /** The fields of the IDoc unit. */
    public class IDocForm extends AbstractSAPForm {

        private LabelledText nameText;

        private LabelledText programIdText;

        private LabelledText gatewayServiceText;

        private Button xmlButton;

        private LabelledText xmlFileText;

        private Button htmlButton;

        private LabelledText htmlFileText;

        IDocForm(Composite parent) {
            // The names array is null, so the base form starts with an empty list of existing
            // names.
            super(parent, SWT.NONE, null);
            // No temporary connection is given, so getConnection comes from this item; it is set
            // before setupForm builds the fields and their listeners, which use the connection.
            setConnectionItem(SAPIDocPage.this.connectionItem);
            setupForm();
        }

        @Override
        public SAPConnection getConnection() {
            // Overridden only to make the method public; it still returns the connection item's
            // connection.
            return super.getConnection();
        }

        public LabelledText getNameText() {
            return nameText;
        }

        @Override
        protected void addFields() {
            // The fields sit in their own two-column grid; the check boxes span both columns so
            // each takes a row of its own.
            Composite composite = new Composite(this, SWT.NONE);
            composite.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
            composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            nameText = new LabelledText(composite, Messages.getString("SAPIDocPage.name")); //$NON-NLS-1$
            programIdText = new LabelledText(composite, Messages.getString("SAPIDocPage.programId")); //$NON-NLS-1$
            gatewayServiceText = new LabelledText(composite, Messages.getString("SAPIDocPage.gatewayService")); //$NON-NLS-1$
            xmlButton = new Button(composite, SWT.CHECK);
            xmlButton.setText(Messages.getString("SAPIDocPage.xmlOutput")); //$NON-NLS-1$
            xmlButton.setLayoutData(spanTwo());
            xmlFileText = new LabelledText(composite, Messages.getString("SAPIDocPage.xmlFile")); //$NON-NLS-1$
            htmlButton = new Button(composite, SWT.CHECK);
            htmlButton.setText(Messages.getString("SAPIDocPage.htmlOutput")); //$NON-NLS-1$
            htmlButton.setLayoutData(spanTwo());
            htmlFileText = new LabelledText(composite, Messages.getString("SAPIDocPage.htmlFile")); //$NON-NLS-1$
        }

        private GridData spanTwo() {
            GridData data = new GridData();
            data.horizontalSpan = 2;
            return data;
        }

        @Override
        protected void addFieldsListeners() {
            // A name change sets both label and name of the unit and then rechecks, since the name
            // alone decides whether the page is complete.
            nameText.addModifyListener(e -> {
                iDocUnit.setLabel(nameText.getText());
                iDocUnit.setName(nameText.getText());
                checkFieldsValue();
            });
            // The other texts are stored as typed and are never checked.
            programIdText.addModifyListener(e -> iDocUnit.setProgramId(programIdText.getText()));
            gatewayServiceText.addModifyListener(e -> iDocUnit.setGatewayService(gatewayServiceText.getText()));
            xmlFileText.addModifyListener(e -> iDocUnit.setXmlFile(xmlFileText.getText()));
            htmlFileText.addModifyListener(e -> iDocUnit.setHtmlFile(htmlFileText.getText()));
        }

        @Override
        protected void addUtilsButtonListeners() {
            xmlButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The file text follows its box, and stays disabled on a read-only form
                    // whatever the box says.
                    iDocUnit.setUseXmlOutput(xmlButton.getSelection());
                    xmlFileText.setEnabled(xmlButton.getSelection() && !isReadOnly());
                }
            });
            htmlButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Same rule as the XML box, for the HTML file.
                    iDocUnit.setUseHtmlOutput(htmlButton.getSelection());
                    htmlFileText.setEnabled(htmlButton.getSelection() && !isReadOnly());
                }
            });
        }

        @Override
        protected void initialize() {
            // the XML and HTML settings are set before the texts: their listeners store the texts in the unit
            boolean useXml = iDocUnit.isUseXmlOutput();
            boolean useHtml = iDocUnit.isUseHtmlOutput();
            // The label is preferred; the name is used only when no label is set.
            String name = iDocUnit.getLabel() == null ? iDocUnit.getName() : iDocUnit.getLabel();
            String programId = iDocUnit.getProgramId();
            String gatewayService = iDocUnit.getGatewayService();
            String xmlFile = iDocUnit.getXmlFile();
            String htmlFile = iDocUnit.getHtmlFile();
            // Setting a button's selection in code fires no selection event, so the unit's flags
            // are not rewritten and the file texts' enabled state is left to adaptFormToReadOnly.
            // All values were read into locals first, since the name text's listener writes the
            // shown label into both label and name of the unit.
            xmlButton.setSelection(useXml);
            htmlButton.setSelection(useHtml);
            nameText.setText(name);
            programIdText.setText(programId);
            gatewayServiceText.setText(gatewayService);
            xmlFileText.setText(xmlFile);
            htmlFileText.setText(htmlFile);
        }

        @Override
        protected void adaptFormToReadOnly() {
            // A file text is enabled only when the form is editable and its box is checked, the
            // same rule the box listeners apply.
            boolean editableForm = !isReadOnly();
            nameText.setEditable(editableForm);
            programIdText.setEditable(editableForm);
            gatewayServiceText.setEditable(editableForm);
            xmlButton.setEnabled(editableForm);
            htmlButton.setEnabled(editableForm);
            xmlFileText.setEnabled(editableForm && xmlButton.getSelection());
            htmlFileText.setEnabled(editableForm && htmlButton.getSelection());
        }

        /** The name must be set, and no other IDoc of the connection may have it. */
        @Override
        protected boolean checkFieldsValue() {
            // Only the check trims: the unit keeps the text as typed, and a name of spaces only
            // counts as empty.
            String name = nameText.getText().trim();
            if (name.isEmpty()) {
                updateStatus(IStatus.ERROR, Messages.getString("SAPForm.alert", Messages.getString("SAPIDocPage.name"))); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            // The unit being edited is skipped by identity, so keeping its own name is no
            // conflict; the comparison is case-sensitive, so "ORDERS" and "orders" may coexist.
            for (SAPIDocUnit other : getConnection().getIDocs()) {
                if (other != iDocUnit && name.equals(other.getName())) {
                    updateStatus(IStatus.ERROR, Messages.getString("SAPIDocPage.nameExists", name)); //$NON-NLS-1$
                    return false;
                }
            }
            // An OK status lets the page listener clear the error message and mark the page
            // complete when editable.
            updateStatus(IStatus.OK, null);
            return true;
        }
    }
}
