// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EObject;

public interface AdditionalConnectionProperty extends EObject {

    String getPropertyName();

    void setPropertyName(String value);

    String getValue();

    void setValue(String value);
}
