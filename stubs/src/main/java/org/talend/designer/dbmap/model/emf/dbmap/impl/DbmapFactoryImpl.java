// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapData;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTable;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTableEntry;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapFactory;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapPackage;

public class DbmapFactoryImpl extends EFactoryImpl implements DbmapFactory {

    /** A factory of its own: asking the registry here would build the package before this factory exists. */
    public static DbmapFactory init() {
        return new DbmapFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass.getEPackage() != getDbmapPackage()) {
            return super.create(eClass);
        }
        switch (eClass.getClassifierID()) {
        case DbmapPackage.DB_MAP_DATA:
            return createDBMapData();
        case DbmapPackage.DB_MAPPER_TABLE:
            return createDBMapperTable();
        case DbmapPackage.DB_MAPPER_TABLE_ENTRY:
            return createDBMapperTableEntry();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public DBMapData createDBMapData() {
        return new DBMapDataImpl();
    }

    @Override
    public DBMapperTable createDBMapperTable() {
        return new DBMapperTableImpl();
    }

    @Override
    public DBMapperTableEntry createDBMapperTableEntry() {
        return new DBMapperTableEntryImpl();
    }

    @Override
    public DbmapPackage getDbmapPackage() {
        return (DbmapPackage) getEPackage();
    }
}
