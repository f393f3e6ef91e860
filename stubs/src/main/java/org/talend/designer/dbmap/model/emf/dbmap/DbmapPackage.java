// Stand-in for the host's stored settings of an ELT map (EMF "dbmap"): its input, variable and output tables.
package org.talend.designer.dbmap.model.emf.dbmap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.designer.dbmap.model.emf.dbmap.impl.DbmapPackageImpl;

public interface DbmapPackage extends EPackage {

    String eNAME = "dbmap"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/dbmap"; //$NON-NLS-1$

    String eNS_PREFIX = "dbmap"; //$NON-NLS-1$

    DbmapPackage eINSTANCE = DbmapPackageImpl.init();

    int DB_MAP_DATA = 0;
    int DB_MAP_DATA__INPUT_TABLES = 0;
    int DB_MAP_DATA__VAR_TABLES = 1;
    int DB_MAP_DATA__OUTPUT_TABLES = 2;
    int DB_MAP_DATA_FEATURE_COUNT = 3;

    int DB_MAPPER_TABLE = 1;
    int DB_MAPPER_TABLE__NAME = 0;
    int DB_MAPPER_TABLE__TABLE_NAME = 1;
    int DB_MAPPER_TABLE__ALIAS = 2;
    int DB_MAPPER_TABLE__JOIN_TYPE = 3;
    int DB_MAPPER_TABLE__DB_MAPPER_TABLE_ENTRIES = 4;
    int DB_MAPPER_TABLE__CUSTOM_WHERE_CONDITIONS_ENTRIES = 5;
    int DB_MAPPER_TABLE_FEATURE_COUNT = 6;

    int DB_MAPPER_TABLE_ENTRY = 2;
    int DB_MAPPER_TABLE_ENTRY__NAME = 0;
    int DB_MAPPER_TABLE_ENTRY__EXPRESSION = 1;
    int DB_MAPPER_TABLE_ENTRY__OPERATOR = 2;
    int DB_MAPPER_TABLE_ENTRY__JOIN = 3;
    int DB_MAPPER_TABLE_ENTRY_FEATURE_COUNT = 4;

    EClass getDBMapData();

    EClass getDBMapperTable();

    EClass getDBMapperTableEntry();

    DbmapFactory getDbmapFactory();

    /**
     * Holds only the three EClasses, whereas an EMF-generated package's Literals also holds an
     * EAttribute or EReference constant for each feature, which this stub lacks.
     */
    interface Literals {

        EClass DB_MAP_DATA = eINSTANCE.getDBMapData();

        EClass DB_MAPPER_TABLE = eINSTANCE.getDBMapperTable();

        EClass DB_MAPPER_TABLE_ENTRY = eINSTANCE.getDBMapperTableEntry();
    }
}
