/*
 * Maps a function parameter and a column index to display text for JFace viewers, and getText
 * reuses column 0 so that a plain list or tree shows the same name as a table's first column.
 */
package org.talend.repository.sap.ui.wizards.widgetsmodel;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;

/**
 * Labels of function parameters in tables and trees: name, type, length and description columns.
 */
public class ParamLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Any element that is not a parameter, and any column index past 3, yields null, which the
        // viewer shows as an empty cell.
        if (!(element instanceof SAPFunctionParameter)) {
            return null;
        }
        SAPFunctionParameter param = (SAPFunctionParameter) element;
        switch (columnIndex) {
        case 0:
            return param.getName();
        case 1:
            return param.getType();
        case 2:
            return param.getLength();
        case 3:
            return param.getDescription();
        default:
            return null;
        }
    }

    @Override
    public String getText(Object element) {
        return getColumnText(element, 0);
    }
}
