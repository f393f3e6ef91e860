package org.talend.repository.datalineage.ui.view;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.repository.datalineage.ui.view.provider.IToolTipTextProvider;

/**
 * Layout and state helpers of the header of the view.
 */
public class UIHelper {

    public GridLayout createGridLayout(int columns) {
        GridLayout layout = new GridLayout(columns, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        return layout;
    }

    public void initControlProperties(Control control) {
        control.setLayoutData(new GridData());
    }

    /** Gives the control the width hint. */
    public void initControlProperties(Control control, int width) {
        GridData data = new GridData();
        data.widthHint = width;
        control.setLayoutData(data);
    }

    /**
     * Puts the tooltip of the selected entry on the combo; with select, selects the first entry when nothing is.
     */
    public void refreshComboViewer(ComboViewer viewer, boolean select) {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selected == null && select && viewer.getCombo().getItemCount() > 0) {
            viewer.getCombo().select(0);
            selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        }
        String tip = null;
        if (selected != null && viewer.getLabelProvider() instanceof IToolTipTextProvider) {
            tip = ((IToolTipTextProvider) viewer.getLabelProvider()).getToolTipText(selected);
        }
        viewer.getCombo().setToolTipText(tip);
    }

    /** The kinds of item whose elements can be chosen: connections and contexts. */
    @SuppressWarnings("rawtypes")
    public Class[] getItemFilter() {
        return new Class[] { IRepositoryViewObject.class, ConnectionItem.class, ContextItem.class };
    }

    /** The kinds of element whose columns can be chosen: tables and contexts. */
    @SuppressWarnings("rawtypes")
    public Class[] getElementFilter() {
        return new Class[] { MetadataTable.class, ContextType.class };
    }

    /**
     * Enables the dependent combo only when the selection of the source combo is of one of the kinds.
     */
    @SuppressWarnings("rawtypes")
    public void setEnableComboView(ComboViewer source, ComboViewer dependent, Class[] filter) {
        Object selected = ((IStructuredSelection) source.getSelection()).getFirstElement();
        boolean enable = false;
        for (Class clazz : filter) {
            if (clazz.isInstance(selected)) {
                enable = true;
                break;
            }
        }
        if (dependent.getInput() != selected) {
            dependent.setInput(selected);
        }
        dependent.getControl().setEnabled(enable);
    }
}
