// Stand-in for the host's metadata connection model (EMF): the connection an item holds. A package of tables of a
// connection; like the other packages of the stand-in it groups the tables its connection holds.
package org.talend.core.model.metadata.builder.connection;

import orgomg.cwm.objectmodel.core.Package;

public interface GenericPackage extends Package {
}
