// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.talend.core.model.metadata.builder.connection.GenericPackage;

import orgomg.cwm.objectmodel.core.TablePackage;

public class GenericPackageImpl extends TablePackage implements GenericPackage {
}
