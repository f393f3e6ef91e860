/*
 * Drives a JFace tree from a function's parameter data: getElements picks the roots, getChildren
 * and hasChildren expand each parameter through its children list, and getParent walks back up
 * through the EMF container.
 */
package org.talend.repository.sap.ui.wizards.widgetsmodel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;

/**
 * Tree of parameters: the roots of a function's parameter data (input, then output), each parameter with its fields as
 * children.
 */
public class ParamTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof SAPFunctionParamData) {
            SAPFunctionParamData data = (SAPFunctionParamData) inputElement;
            // Always two roots, input before output.
            return new Object[] { data.getInputRoot(), data.getOutputRoot() };
        }
        if (inputElement instanceof SAPFunctionParameter) {
            // A single parameter given as input becomes its own sole root, so its fields show
            // beneath it.
            return new Object[] { inputElement };
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof SAPFunctionParameter) {
            return ((SAPFunctionParameter) parentElement).getChildren().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof SAPFunctionParameter) {
            // The parent is the EMF containing object, or null when the parameter is not
            // contained.
            return ((SAPFunctionParameter) element).eContainer();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof SAPFunctionParameter && !((SAPFunctionParameter) element).getChildren().isEmpty();
    }
}
