/*
 * Provides the impact analysis view's action that shows the column details of a schema data
 * element. The action is enabled only when the selected data element is a SchemaDataElement;
 * running it opens ShowTableDialog for the model element when it holds a repository metadata
 * table, a job table, or both. The dialog shows each available table in an editor view inside a
 * sash form. When both tables are shown, the two views are linked so that selecting a column in
 * one selects the column with the same label in the other.
 */
package org.talend.repository.datalineage.ui.view.body.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.ConvertionHelper;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.core.ui.metadata.editor.MetadataTableEditor;
import org.talend.core.ui.metadata.editor.MetadataTableEditorView;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;
import org.talend.repository.datalineage.ui.view.ImpactAnalysisView;

@SuppressWarnings("nls")
public class ShowMetadataTableAction extends AbstractBodyAction {

    public static final String ID = "org.talend.repository.datalineage.ui.view.body.actions.ShowMetadataTableAction";

    public ShowMetadataTableAction(ImpactAnalysisView viewPart) {
        super(viewPart);
        setId(ID);
        setText("Show table details");
        // The icon comes from the metadata table repository type; the dialog's shell reuses the
        // same image.
        setImageDescriptor(CoreImageProvider.getImageDesc(ERepositoryObjectType.METADATA_CON_TABLE));
    }

    @Override
    public boolean calcEnable() {
        DataElement dataElement = getSelectDataElement();
        if (dataElement != null && dataElement instanceof SchemaDataElement) {
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        DataElement model = getModel();
        if (model instanceof SchemaDataElement) {
            SchemaDataElement dataElement = (SchemaDataElement) model;

            MetadataTable metadataTable = (MetadataTable) dataElement.getMetadataTable();
            IMetadataTable jobTable = (IMetadataTable) dataElement.getJobTable();
            if (metadataTable != null || jobTable != null) {
                ShowTableDialog dialog = new ShowTableDialog(getViewPart().getViewSite().getShell(), dataElement);
                dialog.open();
            }
        }

    }

    @SuppressWarnings("restriction")
    class ShowTableDialog extends Dialog {

        private SchemaDataElement dataElement;

        public ShowTableDialog(Shell parentShell, SchemaDataElement dataElement) {
            super(parentShell);
            this.dataElement = dataElement;
            // Resize and maximize are added to the default style so the user can enlarge the panes
            // beyond their minimum size.
            setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        }

        private SchemaDataElement getDataElement() {
            return this.dataElement;
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(ShowMetadataTableAction.this.getText());
            newShell.setImage(CoreImageProvider.getImage(ERepositoryObjectType.METADATA_CON_TABLE));
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // Replaces the default OK/Cancel pair with a single default OK button.
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);

            // Each editor view created with this sash form as parent becomes one pane. With
            // SWT.NONE the orientation is horizontal, so two views sit side by side within the
            // 800x250 minimum area.
            SashForm sachForm = new SashForm(composite, SWT.NONE);
            sachForm.setSashWidth(2);
            GridData sachLayout = new GridData(GridData.FILL_BOTH);
            sachLayout.minimumWidth = 800;
            sachLayout.minimumHeight = 250;
            sachForm.setLayoutData(sachLayout);

            IMetadataTable repTable = null;

            MetadataTable metadataTable = (MetadataTable) getDataElement().getMetadataTable();

            if (metadataTable != null) {
                // The repository table is converted into the IMetadataTable form that
                // MetadataTableEditor expects; repTable stays null when there is no repository
                // table.
                repTable = ConvertionHelper.convert(metadataTable);
            }

            IMetadataTable jobTable = (IMetadataTable) getDataElement().getJobTable();

            // There are three cases. With no repository table, only the job table is shown. With
            // no job table, only the repository table is shown. With both, the repository view is
            // created first, so it becomes the left pane, and the job view is placed on the right.
            if (repTable == null) {
                MetadataTableEditor metadataTableEditor = new MetadataTableEditor(jobTable, jobTable.getLabel());
                MetadataTableEditorView jobMetaView = new MetadataTableEditorView(sachForm, SWT.NONE, metadataTableEditor, true,
                        false, true, false);
                jobMetaView.initGraphicComponents();
            } else {
                if (jobTable == null) {
                    MetadataTableEditor metadataTableEditor = new MetadataTableEditor(repTable, repTable.getLabel());
                    MetadataTableEditorView tableEditorView = new MetadataTableEditorView(sachForm, SWT.NONE,
                            metadataTableEditor, true, false, true, false);
                    tableEditorView.initGraphicComponents();
                } else {
                    final MetadataTableEditorView tableEditorView = new MetadataTableEditorView(sachForm, SWT.NONE,
                            new MetadataTableEditor(repTable, repTable.getLabel()), true, false, true, false);
                    tableEditorView.initGraphicComponents();

                    final MetadataTableEditorView jobMetaView = new MetadataTableEditorView(sachForm, SWT.NONE,
                            new MetadataTableEditor(jobTable, jobTable.getLabel()), true, false, true, false);
                    jobMetaView.initGraphicComponents();

                    // Listeners are added in both directions. SWT does not raise widgetSelected
                    // for a programmatic setSelection, so syncing one view does not trigger a sync
                    // back.
                    tableEditorView.getTable().addSelectionListener(new SelectionAdapter() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            syncSelect(tableEditorView, jobMetaView);
                        }
                    });

                    jobMetaView.getTable().addSelectionListener(new SelectionAdapter() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            syncSelect(jobMetaView, tableEditorView);
                        }
                    });
                }
            }

            return composite;
        }

        // Selects the column with the same label in the other view, or clears its selection if none matches.
        private void syncSelect(MetadataTableEditorView eventView, MetadataTableEditorView syncView) {
            // The sync acts only when exactly one row is selected. An empty or multi-row selection
            // leaves the other view unchanged.
            TableItem[] selection = eventView.getTable().getSelection();
            if (selection != null && selection.length == 1) {
                Object data = selection[0].getData();
                if (data != null && data instanceof IMetadataColumn) {
                    IMetadataColumn selectedColumn = (IMetadataColumn) data;
                    boolean found = false;
                    for (TableItem syncItem : syncView.getTable().getItems()) {
                        if (syncItem.getData() instanceof IMetadataColumn) {
                            // Labels are compared with case-sensitive equals, and the first match
                            // wins. For example, selecting "id" in the left pane selects the first
                            // "id" row on the right, but not a row labelled "ID".
                            if (selectedColumn.getLabel().equals(((IMetadataColumn) syncItem.getData()).getLabel())) {
                                syncView.getTable().setSelection(syncItem);
                                found = true;
                                break;
                            }
                        }
                    }

                    // Clearing the selection keeps a stale highlight from suggesting a match
                    // between columns that do not correspond.
                    if (!found) {
                        syncView.getTable().deselectAll();
                    }
                }
            }

        }

    }

}
