package org.talend.repository.sap.ui.wizards.widgetsmodel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.commons.ui.swt.tableviewer.tableeditor.CheckboxTableEditorContent;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.SAPTableField;
import org.talend.core.ui.metadata.editor.MetadataEmfTableEditorView;
import org.talend.repository.sap.SAPConstants;

/**
 * Field view of the SAP forms. Besides the usual columns it shows the business name and key of SAP fields, the check
 * table of plain SAP table fields (not BW ones), and for ODP content extractors the selections each field allows.
 */
public class SAPTableMetadataTableView extends MetadataEmfTableEditorView {

    private String bwTableType;

    private boolean odpType;

    public SAPTableMetadataTableView(Composite parentComposite, SAPTableFieldModel model, int mainCompositeStyle) {
        super(parentComposite, mainCompositeStyle, model, false, false, false, false);
    }

    /** The BW object type of the tables shown; null for SAP tables. */
    public void setBwTableType(String bwTableType) {
        this.bwTableType = bwTableType;
    }

    /** Whether the tables shown are ODP content extractors. */
    public void setODPType(boolean odpType) {
        this.odpType = odpType;
    }

    @Override
    protected void createColumns(TableViewerCreator<MetadataColumn> creator, Table table) {
        super.createColumns(creator, table);
        column(creator, "Business Name", "businessName", 120, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean instanceof SAPTableField ? ((SAPTableField) bean).getBusinessName() : null;
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                if (bean instanceof SAPTableField) {
                    ((SAPTableField) bean).setBusinessName(String.valueOf(value));
                }
            }
        }, false);
        column(creator, "Key", "key", 40, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean.isKey();
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                bean.setKey(Boolean.TRUE.equals(value));
            }
        }, false).setTableEditorContent(new CheckboxTableEditorContent());
        if (bwTableType == null && !odpType) {
            column(creator, "Check Table", "refTable", 100, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

                @Override
                public Object get(MetadataColumn bean) {
                    return bean instanceof SAPTableField ? String.join(",", ((SAPTableField) bean).getRefTable()) : null; //$NON-NLS-1$
                }

                @Override
                public void set(MetadataColumn bean, Object value) {
                    // the check tables come from SAP
                }
            }, false);
        }
        if (odpType) {
            selectionColumn(creator, "Mandatory", SAPConstants.ID_COLUMN_IS_MANDATORY_FOR_SELECTION); //$NON-NLS-1$
            selectionColumn(creator, "Interval", SAPConstants.ID_COLUMN_CAN_BE_USED_FOR_INTERVAL_SELECTION); //$NON-NLS-1$
            selectionColumn(creator, "Pattern", SAPConstants.ID_COLUMN_CAN_BE_USED_FOR_PATTERN_SELECTION); //$NON-NLS-1$
            selectionColumn(creator, "Single", SAPConstants.ID_COLUMN_CAN_BE_USED_FOR_SINGLE_SELECTION); //$NON-NLS-1$
        }
    }

    /** A read-only check-box column of one selection capability of the field, read from its stored properties. */
    private void selectionColumn(TableViewerCreator<MetadataColumn> creator, String title, final String key) {
        column(creator, title, key, 70, new IBeanPropertyAccessors<MetadataColumn, Object>() {

            @Override
            public Object get(MetadataColumn bean) {
                return Boolean.valueOf(bean.getProperties().get(key));
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                // the selections a field allows come from SAP
            }
        }, false).setTableEditorContent(new CheckboxTableEditorContent());
    }
}
