// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EObject;

/** The change data capture settings of a database connection. */
public interface CDCConnection extends EObject {
}
