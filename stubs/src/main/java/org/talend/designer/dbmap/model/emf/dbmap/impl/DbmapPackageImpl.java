// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap.impl;

import host.model.HostEPackageImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapData;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTable;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTableEntry;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapFactory;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapPackage;

public class DbmapPackageImpl extends HostEPackageImpl implements DbmapPackage {

    private static boolean isInited;

    private EClass dbMapDataClass;

    private EClass dbMapperTableClass;

    private EClass dbMapperTableEntryClass;

    private DbmapPackageImpl() {
        super(eNS_URI, DbmapFactory.eINSTANCE);
    }

    public static DbmapPackage init() {
        if (isInited) {
            return (DbmapPackage) EPackage.Registry.INSTANCE.getEPackage(DbmapPackage.eNS_URI);
        }
        // On the first call this always builds a new package, while EMF's generated init first
        // takes a DbmapPackageImpl already registered under eNS_URI and builds one only if none is
        // there.
        DbmapPackageImpl thePackage = new DbmapPackageImpl();
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    private void build() {
        dbMapDataClass = createClass("DBMapData", DBMapData.class, false);
        dbMapperTableClass = createClass("DBMapperTable", DBMapperTable.class, false);
        dbMapperTableEntryClass = createClass("DBMapperTableEntry", DBMapperTableEntry.class, false);
        dbMapDataClass.getESuperTypes().add(TalendFilePackage.Literals.ABSTRACT_EXTERNAL_DATA);
        addReference(dbMapDataClass, "inputTables", dbMapperTableClass, true, true);
        addReference(dbMapDataClass, "varTables", dbMapperTableClass, true, true);
        addReference(dbMapDataClass, "outputTables", dbMapperTableClass, true, true);
        addAttribute(dbMapperTableClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(dbMapperTableClass, "tableName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(dbMapperTableClass, "alias", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(dbMapperTableClass, "joinType", EcorePackage.Literals.ESTRING, false, null);
        addReference(dbMapperTableClass, "dBMapperTableEntries", dbMapperTableEntryClass, true, true);
        addReference(dbMapperTableClass, "customWhereConditionsEntries", dbMapperTableEntryClass, true, true);
        addAttribute(dbMapperTableEntryClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(dbMapperTableEntryClass, "expression", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(dbMapperTableEntryClass, "operator", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(dbMapperTableEntryClass, "join", EcorePackage.Literals.EBOOLEAN, false, "false");
    }

    @Override
    public EClass getDBMapData() {
        return dbMapDataClass;
    }

    @Override
    public EClass getDBMapperTable() {
        return dbMapperTableClass;
    }

    @Override
    public EClass getDBMapperTableEntry() {
        return dbMapperTableEntryClass;
    }

    @Override
    public DbmapFactory getDbmapFactory() {
        return (DbmapFactory) getEFactoryInstance();
    }
}
