/*
 * Declares the EMF package of the data lineage model: its name and namespace, the shared instance,
 * integer ids for the twenty-one element classes and two enums, the feature ids that the
 * implementation classes compare in eGet, eSet, eUnset and eIsSet, and getters for the metadata
 * objects. The ids are plain constants. The EClass and EEnum objects exist only once eINSTANCE has
 * been built, so the Literals constants depend on that initialization.
 */
package org.talend.repository.model.datalineage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;

/**
 * The <b>Package</b> of the model: classifier ids, feature ids and literals.
 * 
 * @see org.talend.repository.model.datalineage.DatalineageFactory
 */
public interface DatalineagePackage extends EPackage {

    String eNAME = "datalineage"; //$NON-NLS-1$

    /**
     * Namespace URI that identifies this package; eNAME and eNS_PREFIX share one value.
     */
    String eNS_URI = "http://www.talend.org/datalineage"; //$NON-NLS-1$

    String eNS_PREFIX = "datalineage"; //$NON-NLS-1$

    /**
     * Built by DatalineagePackageImpl.init() when the interface is first loaded; Literals reads
     * every metadata object from it.
     */
    DatalineagePackage eINSTANCE = org.talend.repository.model.datalineage.impl.DatalineagePackageImpl.init();

    /**
     * Classifier ids follow declaration order: the classes take 0 to 20 and the two enums take 21
     * and 22.
     */
    int ROOT_DATA_ELEMENT = 0;

    int DATA_ELEMENT = 1;

    int REPOSITORY_DATA_ELEMENT = 2;

    int JOB_SETTING_PARAMETER_DATA_ELEMENT = 3;

    int JOB_DATA_ELEMENT = 4;

    int CONTEXT_DATA_ELEMENT = 5;

    int CONTEXT_GROUP_DATA_ELEMENT = 6;

    int REFERENCE_CONTEXT_DATA_ELEMENT = 7;

    int CONTEXT_PARAMETER_DATA_ELEMENT = 8;

    int ROUTINE_DATA_ELEMENT = 9;

    int NODE_DATA_ELEMENT = 10;

    int MULTI_COLUMNS_DATA_ELEMENT = 11;

    int COLUMN_DATA_ELEMENT = 12;

    int PARAMETER_DATA_ELEMENT = 13;

    int PROPERTY_DATA_ELEMENT = 14;

    int QUERY_DATA_ELEMENT = 15;

    int SCHEMA_DATA_ELEMENT = 16;

    int MAPPER_COLUMN_DATA_ELEMENT = 17;

    int CONNECTION_DATA_ELEMENT = 18;

    int RESOURCE_DATA_ELEMENT = 19;

    int CODE_JAR_DATA_ELEMENT = 20;

    int COLUMN_OPERATION = 21;

    int REPOSITORY_STATE = 22;

    // features of DataElement, shared by every class

    int DATA_ELEMENT__TITLE = 0;

    int DATA_ELEMENT__IMAGE = 1;

    int DATA_ELEMENT__CHILDREN = 2;

    int DATA_ELEMENT__PARENT = 3;

    int DATA_ELEMENT__ANALYSIS_ITEM = 4;

    int DATA_ELEMENT__JOB_ITEM = 5;

    int DATA_ELEMENT__NEED_DISPOSE_IMAGE = 6;

    int DATA_ELEMENT__ENABLE_HOVER = 7;

    int DATA_ELEMENT__NAME = 8;

    int DATA_ELEMENT__ID = 9;

    int DATA_ELEMENT__ALIAS_NAME = 10;

    /**
     * Eleven features with ids 0 to 10, so each subclass of DataElement starts its own features at
     * 11, as the ids below show.
     */
    int DATA_ELEMENT_FEATURE_COUNT = 11;

    // features of the subclasses, numbered after their super class

    int ROOT_DATA_ELEMENT__SCREENSHOT = 11;

    int REPOSITORY_DATA_ELEMENT__STATE = 11;

    /**
     * JobDataElement adds three features directly under DataElement, so they take 11, 12 and 13.
     */
    int JOB_DATA_ELEMENT__PROCESS = 11;

    int JOB_DATA_ELEMENT__OPENED = 12;

    int JOB_DATA_ELEMENT__VERSION = 13;

    int CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT = 11;

    int CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER = 11;

    int CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER = 12;

    int CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE = 13;

    int ROUTINE_DATA_ELEMENT__SYSTEM = 11;

    int NODE_DATA_ELEMENT__NODE = 11;

    int NODE_DATA_ELEMENT__UNIQUE_NAME = 12;

    int NODE_DATA_ELEMENT__LABEL = 13;

    int NODE_DATA_ELEMENT__COLUMNS = 14;

    int MULTI_COLUMNS_DATA_ELEMENT__COLUMNS = 11;

    int COLUMN_DATA_ELEMENT__METADATA_COLUMN = 11;

    int COLUMN_DATA_ELEMENT__JOB_COLUMN = 12;

    int COLUMN_DATA_ELEMENT__OPERATION = 13;

    int COLUMN_DATA_ELEMENT__LITERAL_OPERATION = 14;

    int COLUMN_DATA_ELEMENT__EXPRESSION = 15;

    int PARAMETER_DATA_ELEMENT__PARAMETER = 11;

    int PARAMETER_DATA_ELEMENT__VALUE = 12;

    /**
     * QueryDataElement extends RepositoryDataElement, which already uses 11 for its state, so the
     * query's own features start at 12.
     */
    int QUERY_DATA_ELEMENT__QUERY = 12;

    int QUERY_DATA_ELEMENT__PARAM_VALUE = 13;

    int QUERY_DATA_ELEMENT__SQL = 14;

    /**
     * SchemaDataElement also inherits the state feature at 11, so its four features run from 12 to
     * 15.
     */
    int SCHEMA_DATA_ELEMENT__METADATA_TABLE = 12;

    int SCHEMA_DATA_ELEMENT__JOB_TABLE = 13;

    int SCHEMA_DATA_ELEMENT__COLUMNS = 14;

    int SCHEMA_DATA_ELEMENT__ANALYSIS_COLUMN = 15;

    /**
     * MapperColumnDataElement extends ColumnDataElement, whose five features end at 15, so the
     * mapper features take 16 to 18.
     */
    int MAPPER_COLUMN_DATA_ELEMENT__TABLE = 16;

    int MAPPER_COLUMN_DATA_ELEMENT__ENTRY = 17;

    int MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP = 18;

    int CONNECTION_DATA_ELEMENT__CONNECTION = 11;

    /**
     * Same number as CONNECTION_DATA_ELEMENT__CONNECTION and several others; a feature id is
     * unique only within one class hierarchy, so it must always be read together with the class it
     * belongs to.
     */
    int CODE_JAR_DATA_ELEMENT__JAR_TYPE = 11;

    EClass getRootDataElement();

    EClass getDataElement();

    EClass getRepositoryDataElement();

    EClass getJobSettingParameterDataElement();

    EClass getJobDataElement();

    EClass getContextDataElement();

    EClass getContextGroupDataElement();

    EClass getReferenceContextDataElement();

    EClass getContextParameterDataElement();

    EClass getRoutineDataElement();

    EClass getNodeDataElement();

    EClass getMultiColumnsDataElement();

    EClass getColumnDataElement();

    EClass getParameterDataElement();

    EClass getPropertyDataElement();

    EClass getQueryDataElement();

    EClass getSchemaDataElement();

    EClass getMapperColumnDataElement();

    EClass getConnectionDataElement();

    EClass getResourceDataElement();

    EClass getCodeJarDataElement();

    EEnum getColumnOperation();

    EEnum getRepositoryState();

    DatalineageFactory getDatalineageFactory();

    /**
     * The meta objects of the model.
     */
    interface Literals {

        /**
         * Each constant is fetched from eINSTANCE when Literals is first loaded, which the
         * implementation classes trigger through eStaticClass.
         */
        EClass ROOT_DATA_ELEMENT = eINSTANCE.getRootDataElement();

        EClass DATA_ELEMENT = eINSTANCE.getDataElement();

        EClass REPOSITORY_DATA_ELEMENT = eINSTANCE.getRepositoryDataElement();

        EClass JOB_SETTING_PARAMETER_DATA_ELEMENT = eINSTANCE.getJobSettingParameterDataElement();

        EClass JOB_DATA_ELEMENT = eINSTANCE.getJobDataElement();

        EClass CONTEXT_DATA_ELEMENT = eINSTANCE.getContextDataElement();

        EClass CONTEXT_GROUP_DATA_ELEMENT = eINSTANCE.getContextGroupDataElement();

        EClass REFERENCE_CONTEXT_DATA_ELEMENT = eINSTANCE.getReferenceContextDataElement();

        EClass CONTEXT_PARAMETER_DATA_ELEMENT = eINSTANCE.getContextParameterDataElement();

        EClass ROUTINE_DATA_ELEMENT = eINSTANCE.getRoutineDataElement();

        EClass NODE_DATA_ELEMENT = eINSTANCE.getNodeDataElement();

        EClass MULTI_COLUMNS_DATA_ELEMENT = eINSTANCE.getMultiColumnsDataElement();

        EClass COLUMN_DATA_ELEMENT = eINSTANCE.getColumnDataElement();

        EClass PARAMETER_DATA_ELEMENT = eINSTANCE.getParameterDataElement();

        EClass PROPERTY_DATA_ELEMENT = eINSTANCE.getPropertyDataElement();

        EClass QUERY_DATA_ELEMENT = eINSTANCE.getQueryDataElement();

        EClass SCHEMA_DATA_ELEMENT = eINSTANCE.getSchemaDataElement();

        EClass MAPPER_COLUMN_DATA_ELEMENT = eINSTANCE.getMapperColumnDataElement();

        EClass CONNECTION_DATA_ELEMENT = eINSTANCE.getConnectionDataElement();

        EClass RESOURCE_DATA_ELEMENT = eINSTANCE.getResourceDataElement();

        EClass CODE_JAR_DATA_ELEMENT = eINSTANCE.getCodeJarDataElement();

        EEnum COLUMN_OPERATION = eINSTANCE.getColumnOperation();

        EEnum REPOSITORY_STATE = eINSTANCE.getRepositoryState();
    }

} // DatalineagePackage
