// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A parameter of a function: a scalar of an SAP type, or a "structure" or "table" whose children are its fields. */
public interface SAPFunctionParameter extends EObject {

    String getName();

    void setName(String value);

    String getType();

    void setType(String value);

    String getDescription();

    void setDescription(String value);

    String getLength();

    void setLength(String value);

    /** The value a test run of the function passes. */
    String getTestValue();

    void setTestValue(String value);

    EList<SAPFunctionParameter> getChildren();
}
