/*
 * Labels the rows of ElementsContentProvider and supplies their tooltips: contexts by name,
 * metadata objects by label and the placeholder by its text. The tooltip is built from that same
 * text.
 */
package org.talend.repository.datalineage.ui.view.provider;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public class ElementsLabelProvider extends LabelProvider implements IToolTipTextProvider {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.BaseLabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {
        return super.getImage(element);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {
        if (element instanceof ContextType) {
            return ((ContextType) element).getName();
        } else if (element instanceof AbstractMetadataObject) {
            return ((AbstractMetadataObject) element).getLabel();
        } else if (element instanceof FakeData) {
            return ((FakeData) element).getText();
        }
        // Any other element falls back to the LabelProvider default text.
        return super.getText(element);
    }

    @Override
    public String getToolTipText(Object element) {
        // A null element gets no tooltip; any other element starts from its display text.
        if (element != null) {
            StringBuffer tips = new StringBuffer();
            tips.append(getText(element));
            // Only metadata objects get the extra detail text from DataHelper appended directly
            // after the label.
            if (element instanceof AbstractMetadataObject) {
                tips.append(DataHelper.getToolTipText(element));
            }
            return tips.toString();
        }
        return null;
    }

}
