// Stand-in for the host's controller of one kind of parameter field in a parameters composite: builds the field's
// controls and shows the parameter's value in them.
package org.talend.designer.core.ui.editor.properties.controllers;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.core.model.process.IElementParameter;

public interface ISWTBusinessControllerUI {

    /** Builds the controls of the parameter in the composite, at the given row top; returns the last control. */
    Control createControl(Composite subComposite, IElementParameter param, int numInRow, int nbInRow, int top,
            Control lastControl);

    /** The height one row of the parameter takes. */
    int estimateRowSize(Composite subComposite, IElementParameter param);

    /** Height the controls may take beyond one row. */
    void setAdditionalHeightSize(int additionalHeightSize);

    /** Shows the parameter's value again. */
    void refresh(IElementParameter param, boolean check);
}
