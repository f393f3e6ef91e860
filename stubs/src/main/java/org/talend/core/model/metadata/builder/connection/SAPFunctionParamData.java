// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EObject;

/** The parameter trees of a function: its input (import) and output (export and tables) parameters. */
public interface SAPFunctionParamData extends EObject {

    SAPFunctionParameter getInputRoot();

    void setInputRoot(SAPFunctionParameter value);

    SAPFunctionParameter getOutputRoot();

    void setOutputRoot(SAPFunctionParameter value);
}
