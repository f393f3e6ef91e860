// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap;

import org.eclipse.emf.ecore.EFactory;
import org.talend.designer.dbmap.model.emf.dbmap.impl.DbmapFactoryImpl;

public interface DbmapFactory extends EFactory {

    DbmapFactory eINSTANCE = DbmapFactoryImpl.init();

    DBMapData createDBMapData();

    DBMapperTable createDBMapperTable();

    DBMapperTableEntry createDBMapperTableEntry();

    DbmapPackage getDbmapPackage();
}
