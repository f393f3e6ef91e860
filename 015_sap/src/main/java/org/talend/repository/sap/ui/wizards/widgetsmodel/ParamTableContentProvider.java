package org.talend.repository.sap.ui.wizards.widgetsmodel;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;

/**
 * Rows of a table of parameters: the children of a parameter (such as the input parameters under the input root), or
 * the elements of a collection.
 */
public class ParamTableContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof SAPFunctionParameter) {
            return ((SAPFunctionParameter) inputElement).getChildren().toArray();
        }
        if (inputElement instanceof Collection) {
            return ((Collection<?>) inputElement).toArray();
        }
        return new Object[0];
    }
}
