/*
 * Gives the display text for the rows of ColumnsContextProvider: a context parameter's name, a
 * metadata object's label or the placeholder text.
 */
package org.talend.repository.datalineage.ui.view.provider;

import org.eclipse.jface.viewers.LabelProvider;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;

public class ColumnsLabelProvider extends LabelProvider {

    public ColumnsLabelProvider() {
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ContextParameterType) {
            return ((ContextParameterType) element).getName();
        } else if (element instanceof AbstractMetadataObject) {
            return ((AbstractMetadataObject) element).getLabel();
        } else if (element instanceof FakeData) {
            return ((FakeData) element).getText();
        }
        // Any other element falls back to the LabelProvider default text.
        return super.getText(element);
    }

}
