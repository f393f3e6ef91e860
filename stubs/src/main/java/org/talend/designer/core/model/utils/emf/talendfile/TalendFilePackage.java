// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.designer.core.model.utils.emf.talendfile.impl.TalendFilePackageImpl;

/**
 * In this stub the package gives only one EClass getter per class, while the generated EMF package
 * also has a getter for each attribute and reference, which this interface lacks.
 */
public interface TalendFilePackage extends EPackage {

    String eNAME = "talendfile"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/talendfile"; //$NON-NLS-1$

    String eNS_PREFIX = "talendfile"; //$NON-NLS-1$

    TalendFilePackage eINSTANCE = TalendFilePackageImpl.init();

    int PROCESS_TYPE = 0;
    int PROCESS_TYPE__NODE = 0;
    int PROCESS_TYPE__CONNECTION = 1;
    int PROCESS_TYPE__CONTEXT = 2;
    int PROCESS_TYPE__PARAMETERS = 3;
    int PROCESS_TYPE__DEFAULT_CONTEXT = 4;
    int PROCESS_TYPE__JOB_TYPE = 5;
    int PROCESS_TYPE__SCREENSHOT = 6;

    int PROCESS_TYPE__SCREENSHOTS = 7;

    int PROCESS_TYPE__NAME = 8;

    int PROCESS_TYPE__NOTE = 9;

    int PROCESS_TYPE_FEATURE_COUNT = 10;

    int NODE_TYPE = 1;
    int NODE_TYPE__ELEMENT_PARAMETER = 0;
    int NODE_TYPE__METADATA = 1;
    int NODE_TYPE__NODE_DATA = 2;
    int NODE_TYPE__BINARY_DATA = 3;
    int NODE_TYPE__COMPONENT_NAME = 4;
    int NODE_TYPE__COMPONENT_VERSION = 5;
    int NODE_TYPE__POS_X = 6;
    int NODE_TYPE__POS_Y = 7;
    int NODE_TYPE_FEATURE_COUNT = 8;

    int CONNECTION_TYPE = 2;
    int CONNECTION_TYPE__ELEMENT_PARAMETER = 0;
    int CONNECTION_TYPE__CONNECTOR_NAME = 1;
    int CONNECTION_TYPE__LABEL = 2;
    int CONNECTION_TYPE__LINE_STYLE = 3;
    int CONNECTION_TYPE__METANAME = 4;
    int CONNECTION_TYPE__SOURCE = 5;
    int CONNECTION_TYPE__TARGET = 6;
    int CONNECTION_TYPE_FEATURE_COUNT = 7;

    int METADATA_TYPE = 3;
    int METADATA_TYPE__COLUMN = 0;
    int METADATA_TYPE__CONNECTOR = 1;
    int METADATA_TYPE__LABEL = 2;
    int METADATA_TYPE__NAME = 3;
    int METADATA_TYPE__COMMENT = 4;
    int METADATA_TYPE__SOURCE = 5;
    int METADATA_TYPE_FEATURE_COUNT = 6;

    int COLUMN_TYPE = 4;
    int COLUMN_TYPE__COMMENT = 0;
    int COLUMN_TYPE__DEFAULT_VALUE = 1;
    int COLUMN_TYPE__KEY = 2;
    int COLUMN_TYPE__LENGTH = 3;
    int COLUMN_TYPE__NAME = 4;
    int COLUMN_TYPE__NULLABLE = 5;
    int COLUMN_TYPE__ORIGINAL_DB_COLUMN_NAME = 6;
    int COLUMN_TYPE__PATTERN = 7;
    int COLUMN_TYPE__PRECISION = 8;
    int COLUMN_TYPE__SOURCE_TYPE = 9;
    int COLUMN_TYPE__TYPE = 10;
    int COLUMN_TYPE_FEATURE_COUNT = 11;

    int ELEMENT_PARAMETER_TYPE = 5;
    int ELEMENT_PARAMETER_TYPE__ELEMENT_VALUE = 0;
    int ELEMENT_PARAMETER_TYPE__FIELD = 1;
    int ELEMENT_PARAMETER_TYPE__NAME = 2;
    int ELEMENT_PARAMETER_TYPE__VALUE = 3;
    int ELEMENT_PARAMETER_TYPE__SHOW = 4;
    int ELEMENT_PARAMETER_TYPE_FEATURE_COUNT = 5;

    int ELEMENT_VALUE_TYPE = 6;
    int ELEMENT_VALUE_TYPE__ELEMENT_REF = 0;
    int ELEMENT_VALUE_TYPE__VALUE = 1;
    int ELEMENT_VALUE_TYPE__TYPE = 2;
    int ELEMENT_VALUE_TYPE_FEATURE_COUNT = 3;

    int CONTEXT_TYPE = 7;
    int CONTEXT_TYPE__CONTEXT_PARAMETER = 0;
    int CONTEXT_TYPE__CONFIRMATION_NEEDED = 1;
    int CONTEXT_TYPE__NAME = 2;
    int CONTEXT_TYPE_FEATURE_COUNT = 3;

    int CONTEXT_PARAMETER_TYPE = 8;
    int CONTEXT_PARAMETER_TYPE__COMMENT = 0;
    int CONTEXT_PARAMETER_TYPE__NAME = 1;
    int CONTEXT_PARAMETER_TYPE__PROMPT = 2;
    int CONTEXT_PARAMETER_TYPE__PROMPT_NEEDED = 3;
    int CONTEXT_PARAMETER_TYPE__TYPE = 4;
    int CONTEXT_PARAMETER_TYPE__VALUE = 5;
    int CONTEXT_PARAMETER_TYPE__REPOSITORY_CONTEXT_ID = 6;
    int CONTEXT_PARAMETER_TYPE__INTERNAL_ID = 7;
    int CONTEXT_PARAMETER_TYPE_FEATURE_COUNT = 8;

    int PARAMETERS_TYPE = 9;
    int PARAMETERS_TYPE__ELEMENT_PARAMETER = 0;
    int PARAMETERS_TYPE__ROUTINES_PARAMETER = 1;
    int PARAMETERS_TYPE_FEATURE_COUNT = 2;

    int ROUTINES_PARAMETER_TYPE = 10;
    int ROUTINES_PARAMETER_TYPE__ID = 0;
    int ROUTINES_PARAMETER_TYPE__NAME = 1;
    int ROUTINES_PARAMETER_TYPE__TYPE = 2;
    int ROUTINES_PARAMETER_TYPE_FEATURE_COUNT = 3;

    int ABSTRACT_EXTERNAL_DATA = 11;
    int ABSTRACT_EXTERNAL_DATA_FEATURE_COUNT = 0;

    /** The entries (name, image bytes) of a job's screenshots. */
    int SCREENSHOTS_MAP_ENTRY = 12;

    /** A note of a job: its place, size, text, opacity and parameters. */
    int NOTE_TYPE = 13;
    int NOTE_TYPE__ELEMENT_PARAMETER = 0;
    int NOTE_TYPE__OPAQUE = 1;
    int NOTE_TYPE__POS_X = 2;
    int NOTE_TYPE__POS_Y = 3;
    int NOTE_TYPE__SIZE_HEIGHT = 4;
    int NOTE_TYPE__SIZE_WIDTH = 5;
    int NOTE_TYPE__TEXT = 6;
    int NOTE_TYPE_FEATURE_COUNT = 7;

    /**
     * No EClass getter exists here for SCREENSHOTS_MAP_ENTRY, while the generated package has one
     * for every class it numbers, map entries included.
     */
    EClass getNoteType();

    EClass getProcessType();

    EClass getNodeType();

    EClass getConnectionType();

    EClass getMetadataType();

    EClass getColumnType();

    EClass getElementParameterType();

    EClass getElementValueType();

    EClass getContextType();

    EClass getContextParameterType();

    EClass getParametersType();

    EClass getRoutinesParameterType();

    EClass getAbstractExternalData();

    TalendFileFactory getTalendFileFactory();

    /**
     * These literals hold EClass values only, whereas generated EMF literals also list each
     * feature, and none is given here for the screenshot map entries.
     */
    interface Literals {

        EClass PROCESS_TYPE = eINSTANCE.getProcessType();

        EClass NOTE_TYPE = eINSTANCE.getNoteType();

        EClass NODE_TYPE = eINSTANCE.getNodeType();

        EClass CONNECTION_TYPE = eINSTANCE.getConnectionType();

        EClass METADATA_TYPE = eINSTANCE.getMetadataType();

        EClass COLUMN_TYPE = eINSTANCE.getColumnType();

        EClass ELEMENT_PARAMETER_TYPE = eINSTANCE.getElementParameterType();

        EClass ELEMENT_VALUE_TYPE = eINSTANCE.getElementValueType();

        EClass CONTEXT_TYPE = eINSTANCE.getContextType();

        EClass CONTEXT_PARAMETER_TYPE = eINSTANCE.getContextParameterType();

        EClass PARAMETERS_TYPE = eINSTANCE.getParametersType();

        EClass ROUTINES_PARAMETER_TYPE = eINSTANCE.getRoutinesParameterType();

        EClass ABSTRACT_EXTERNAL_DATA = eINSTANCE.getAbstractExternalData();

    }
}
