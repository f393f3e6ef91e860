/*
 * Supplies the rows of a JFace viewer of columns: a context yields its parameters, a metadata
 * table its columns and a single column itself, with a FakeData placeholder put first.
 */
package org.talend.repository.datalineage.ui.view.provider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.cwm.relational.TdColumn;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public class ColumnsContextProvider extends ArrayContentProvider {

    public ColumnsContextProvider() {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        List<Object> objs = new ArrayList<Object>();

        if (inputElement instanceof ContextType) {
            objs.addAll(((ContextType) inputElement).getContextParameter());
        } else if (inputElement instanceof MetadataTable) {
            objs.addAll(((MetadataTable) inputElement).getColumns());
        } else if (inputElement instanceof SAPFunctionUnit) {
            // SAP function units contribute no columns here
        } else if (inputElement instanceof TdColumn) {
            objs.add(inputElement);
        }

        // When nothing was collected (an SAP function unit, an unknown type, or a table with no
        // columns), the default array handling is used instead, so no placeholder row is added.
        if (objs.isEmpty()) {
            return super.getElements(inputElement);
        } else {
            objs.add(0, new FakeData());
            return objs.toArray();
        }
    }

}
