// Stand-in for the host's stored settings of a tMap (EMF "mapper"): its input, variable and output tables.
package org.talend.designer.mapper.model.emf.mapper;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.designer.mapper.model.emf.mapper.impl.MapperPackageImpl;

/**
 * The host's generated package declares more features for these classes than this stub does, so
 * its feature IDs and feature counts differ from the ones below.
 */
public interface MapperPackage extends EPackage {

    String eNAME = "mapper"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/mapper"; //$NON-NLS-1$

    String eNS_PREFIX = "mapper"; //$NON-NLS-1$

    MapperPackage eINSTANCE = MapperPackageImpl.init();

    int MAPPER_DATA = 0;
    int MAPPER_DATA__INPUT_TABLES = 0;
    int MAPPER_DATA__VAR_TABLES = 1;
    int MAPPER_DATA__OUTPUT_TABLES = 2;
    int MAPPER_DATA_FEATURE_COUNT = 3;

    int INPUT_TABLE = 1;
    int INPUT_TABLE__NAME = 0;
    int INPUT_TABLE__MAPPER_TABLE_ENTRIES = 1;
    int INPUT_TABLE__MATCHING_MODE = 2;
    int INPUT_TABLE__LOOKUP_MODE = 3;
    int INPUT_TABLE_FEATURE_COUNT = 4;

    int VAR_TABLE = 2;
    int VAR_TABLE__NAME = 0;
    int VAR_TABLE__MAPPER_TABLE_ENTRIES = 1;
    int VAR_TABLE_FEATURE_COUNT = 2;

    int OUTPUT_TABLE = 3;
    int OUTPUT_TABLE__NAME = 0;
    int OUTPUT_TABLE__MAPPER_TABLE_ENTRIES = 1;
    int OUTPUT_TABLE__REJECT = 2;
    int OUTPUT_TABLE__EXPRESSION_FILTER = 3;
    int OUTPUT_TABLE_FEATURE_COUNT = 4;

    int MAPPER_TABLE_ENTRY = 4;
    int MAPPER_TABLE_ENTRY__NAME = 0;
    int MAPPER_TABLE_ENTRY__EXPRESSION = 1;
    int MAPPER_TABLE_ENTRY__TYPE = 2;
    int MAPPER_TABLE_ENTRY__NULLABLE = 3;
    int MAPPER_TABLE_ENTRY_FEATURE_COUNT = 4;

    EClass getMapperData();

    EClass getInputTable();

    EClass getVarTable();

    EClass getOutputTable();

    EClass getMapperTableEntry();

    MapperFactory getMapperFactory();

    interface Literals {

        EClass MAPPER_DATA = eINSTANCE.getMapperData();

        EClass INPUT_TABLE = eINSTANCE.getInputTable();

        EClass VAR_TABLE = eINSTANCE.getVarTable();

        EClass OUTPUT_TABLE = eINSTANCE.getOutputTable();

        EClass MAPPER_TABLE_ENTRY = eINSTANCE.getMapperTableEntry();

    }
}
