// Stand-in for the host's business model (EMF package "business"): a context with a label and a comment.
package org.talend.designer.business.model.business;

import org.eclipse.emf.ecore.EObject;

public interface Context extends EObject {

    String getLabel();

    void setLabel(String value);

    String getComment();

    void setComment(String value);
}
