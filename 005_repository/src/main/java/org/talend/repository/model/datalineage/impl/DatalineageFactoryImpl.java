/*
 * Creates instances of the data-lineage model. init returns the factory registered in the global
 * EMF package registry under the package's namespace URI, or a new factory if none is registered
 * or the lookup throws. create maps an EClass to its implementation class by classifier ID, and
 * each typed create method returns a new instance not yet placed in any tree. createFromString and
 * convertToString translate the two enumerated data types, ColumnOperation and RepositoryState, to
 * and from strings. Unknown classifiers or literals are rejected with IllegalArgumentException.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.talend.repository.model.datalineage.CodeJarDataElement;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ColumnOperation;
import org.talend.repository.model.datalineage.ConnectionDataElement;
import org.talend.repository.model.datalineage.ContextDataElement;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.ContextParameterDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.JobSettingParameterDataElement;
import org.talend.repository.model.datalineage.MapperColumnDataElement;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.ParameterDataElement;
import org.talend.repository.model.datalineage.PropertyDataElement;
import org.talend.repository.model.datalineage.QueryDataElement;
import org.talend.repository.model.datalineage.ReferenceContextDataElement;
import org.talend.repository.model.datalineage.RepositoryDataElement;
import org.talend.repository.model.datalineage.RepositoryState;
import org.talend.repository.model.datalineage.ResourceDataElement;
import org.talend.repository.model.datalineage.RootDataElement;
import org.talend.repository.model.datalineage.RoutineDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class DatalineageFactoryImpl extends EFactoryImpl implements DatalineageFactory {

    /**
     * Creates the default factory implementation.
     */
    public static DatalineageFactory init() {
        try {
            // Looking in the registry first means callers share the factory tied to the registered
            // package. A null result, meaning nothing is registered, falls through to a new
            // instance.
            DatalineageFactory theDatalineageFactory = (DatalineageFactory) EPackage.Registry.INSTANCE
                    .getEFactory("http://www.talend.org/datalineage");
            if (theDatalineageFactory != null) {
                return theDatalineageFactory;
            }
        } catch (Exception exception) {
            // Any failure, including a result that is not a DatalineageFactory and so fails the
            // cast, is logged through EcorePlugin and not rethrown. init therefore always returns
            // a factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        // The new instance is returned but not put into the registry, so later init calls repeat
        // the lookup and each can create another factory.
        return new DatalineageFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public DatalineageFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Dispatch uses only the numeric classifier ID, not the EClass identity, so callers must
        // pass classes of this package. Example: the DATA_ELEMENT class yields a plain
        // DataElementImpl through createDataElement.
        switch (eClass.getClassifierID()) {
        case DatalineagePackage.ROOT_DATA_ELEMENT:
            return createRootDataElement();
        case DatalineagePackage.DATA_ELEMENT:
            return createDataElement();
        case DatalineagePackage.REPOSITORY_DATA_ELEMENT:
            return createRepositoryDataElement();
        case DatalineagePackage.JOB_SETTING_PARAMETER_DATA_ELEMENT:
            return createJobSettingParameterDataElement();
        case DatalineagePackage.JOB_DATA_ELEMENT:
            return createJobDataElement();
        case DatalineagePackage.CONTEXT_DATA_ELEMENT:
            return createContextDataElement();
        case DatalineagePackage.CONTEXT_GROUP_DATA_ELEMENT:
            return createContextGroupDataElement();
        case DatalineagePackage.REFERENCE_CONTEXT_DATA_ELEMENT:
            return createReferenceContextDataElement();
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT:
            return createContextParameterDataElement();
        case DatalineagePackage.ROUTINE_DATA_ELEMENT:
            return createRoutineDataElement();
        case DatalineagePackage.NODE_DATA_ELEMENT:
            return createNodeDataElement();
        case DatalineagePackage.MULTI_COLUMNS_DATA_ELEMENT:
            return createMultiColumnsDataElement();
        case DatalineagePackage.COLUMN_DATA_ELEMENT:
            return createColumnDataElement();
        case DatalineagePackage.PARAMETER_DATA_ELEMENT:
            return createParameterDataElement();
        case DatalineagePackage.PROPERTY_DATA_ELEMENT:
            return createPropertyDataElement();
        case DatalineagePackage.QUERY_DATA_ELEMENT:
            return createQueryDataElement();
        case DatalineagePackage.SCHEMA_DATA_ELEMENT:
            return createSchemaDataElement();
        case DatalineagePackage.MAPPER_COLUMN_DATA_ELEMENT:
            return createMapperColumnDataElement();
        case DatalineagePackage.CONNECTION_DATA_ELEMENT:
            return createConnectionDataElement();
        case DatalineagePackage.RESOURCE_DATA_ELEMENT:
            return createResourceDataElement();
        case DatalineagePackage.CODE_JAR_DATA_ELEMENT:
            return createCodeJarDataElement();
        default:
            // Any ID without a case here throws IllegalArgumentException naming the class.
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        // Only the two enumerated data types can be converted. The string is resolved by the
        // enum's static get method, and any other data type is rejected with
        // IllegalArgumentException.
        switch (eDataType.getClassifierID()) {
        case DatalineagePackage.COLUMN_OPERATION:
            return createColumnOperationFromString(eDataType, initialValue);
        case DatalineagePackage.REPOSITORY_STATE:
            return createRepositoryStateFromString(eDataType, initialValue);
        default:
            throw new IllegalArgumentException("The datatype '" + eDataType.getName()
                    + "' is not a valid classifier");
        }
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        // This mirrors createFromString for the same two data types and rejects any other data
        // type the same way.
        switch (eDataType.getClassifierID()) {
        case DatalineagePackage.COLUMN_OPERATION:
            return convertColumnOperationToString(eDataType, instanceValue);
        case DatalineagePackage.REPOSITORY_STATE:
            return convertRepositoryStateToString(eDataType, instanceValue);
        default:
            throw new IllegalArgumentException("The datatype '" + eDataType.getName()
                    + "' is not a valid classifier");
        }
    }

    @Override
    public DataElement createDataElement() {
        // Returns a new DataElementImpl with null attributes, both flags false, no children list
        // yet and no parent. The protected constructor is reachable because the factory shares its
        // package.
        DataElementImpl dataElement = new DataElementImpl();
        return dataElement;
    }

    @Override
    public RepositoryDataElement createRepositoryDataElement() {
        // Each typed create method only instantiates the matching implementation class. None of
        // them sets an attribute or attaches the new element to a parent, so building the tree is
        // left to addChildren.
        RepositoryDataElementImpl repositoryDataElement = new RepositoryDataElementImpl();
        return repositoryDataElement;
    }

    @Override
    public RootDataElement createRootDataElement() {
        // The returned object implements RootDataElement, so DataElementImpl.getAnalysisItem stops
        // its upward walk here and returns this element's own analysis item.
        RootDataElementImpl rootDataElement = new RootDataElementImpl();
        return rootDataElement;
    }

    @Override
    public JobSettingParameterDataElement createJobSettingParameterDataElement() {
        JobSettingParameterDataElementImpl jobSettingParameterDataElement = new JobSettingParameterDataElementImpl();
        return jobSettingParameterDataElement;
    }

    @Override
    public JobDataElement createJobDataElement() {
        // The returned object implements JobDataElement, so DataElementImpl.getJobItem stops its
        // upward walk here and returns this element's own job item.
        JobDataElementImpl jobDataElement = new JobDataElementImpl();
        return jobDataElement;
    }

    @Override
    public ContextDataElement createContextDataElement() {
        ContextDataElementImpl contextDataElement = new ContextDataElementImpl();
        return contextDataElement;
    }

    @Override
    public ContextGroupDataElement createContextGroupDataElement() {
        ContextGroupDataElementImpl contextGroupDataElement = new ContextGroupDataElementImpl();
        return contextGroupDataElement;
    }

    @Override
    public ReferenceContextDataElement createReferenceContextDataElement() {
        ReferenceContextDataElementImpl referenceContextDataElement = new ReferenceContextDataElementImpl();
        return referenceContextDataElement;
    }

    @Override
    public ContextParameterDataElement createContextParameterDataElement() {
        ContextParameterDataElementImpl contextParameterDataElement = new ContextParameterDataElementImpl();
        return contextParameterDataElement;
    }

    @Override
    public RoutineDataElement createRoutineDataElement() {
        RoutineDataElementImpl routineDataElement = new RoutineDataElementImpl();
        return routineDataElement;
    }

    @Override
    public NodeDataElement createNodeDataElement() {
        NodeDataElementImpl nodeDataElement = new NodeDataElementImpl();
        return nodeDataElement;
    }

    @Override
    public ColumnDataElement createColumnDataElement() {
        ColumnDataElementImpl columnDataElement = new ColumnDataElementImpl();
        return columnDataElement;
    }

    @Override
    public ParameterDataElement createParameterDataElement() {
        ParameterDataElementImpl parameterDataElement = new ParameterDataElementImpl();
        return parameterDataElement;
    }

    @Override
    public PropertyDataElement createPropertyDataElement() {
        PropertyDataElementImpl propertyDataElement = new PropertyDataElementImpl();
        return propertyDataElement;
    }

    @Override
    public QueryDataElement createQueryDataElement() {
        QueryDataElementImpl queryDataElement = new QueryDataElementImpl();
        return queryDataElement;
    }

    @Override
    public SchemaDataElement createSchemaDataElement() {
        SchemaDataElementImpl schemaDataElement = new SchemaDataElementImpl();
        return schemaDataElement;
    }

    @Override
    public MapperColumnDataElement createMapperColumnDataElement() {
        MapperColumnDataElementImpl mapperColumnDataElement = new MapperColumnDataElementImpl();
        return mapperColumnDataElement;
    }

    @Override
    public ConnectionDataElement createConnectionDataElement() {
        ConnectionDataElementImpl connectionDataElement = new ConnectionDataElementImpl();
        return connectionDataElement;
    }

    @Override
    public ResourceDataElement createResourceDataElement() {
        ResourceDataElementImpl resourceDataElement = new ResourceDataElementImpl();
        return resourceDataElement;
    }

    @Override
    public CodeJarDataElement createCodeJarDataElement() {
        CodeJarDataElementImpl codeJarDataElement = new CodeJarDataElementImpl();
        return codeJarDataElement;
    }

    @Override
    public MultiColumnsDataElement createMultiColumnsDataElement() {
        MultiColumnsDataElementImpl multiColumnsDataElement = new MultiColumnsDataElementImpl();
        return multiColumnsDataElement;
    }

    public ColumnOperation createColumnOperationFromString(EDataType eDataType, String initialValue) {
        // ColumnOperation.get looks up the enumerator for the given string. A null result, for an
        // unrecognised value, becomes an IllegalArgumentException that names both the value and
        // the data type.
        ColumnOperation result = ColumnOperation.get(initialValue);
        if (result == null) {
            throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '"
                    + eDataType.getName() + "'");
        }
        return result;
    }

    public String convertColumnOperationToString(EDataType eDataType, Object instanceValue) {
        // A null value converts to null rather than the text "null". Any other value is converted
        // with its toString.
        return instanceValue == null ? null : instanceValue.toString();
    }

    public RepositoryState createRepositoryStateFromString(EDataType eDataType, String initialValue) {
        // Applies the same lookup and rejection as for ColumnOperation, here to RepositoryState.
        RepositoryState result = RepositoryState.get(initialValue);
        if (result == null) {
            throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '"
                    + eDataType.getName() + "'");
        }
        return result;
    }

    public String convertRepositoryStateToString(EDataType eDataType, Object instanceValue) {
        // As for ColumnOperation, null stays null and any other value goes through toString.
        return instanceValue == null ? null : instanceValue.toString();
    }

    @Override
    public DatalineagePackage getDatalineagePackage() {
        // Returns the package linked to this factory, cast to the typed interface. The cast
        // assumes the linked package is a DatalineagePackage.
        return (DatalineagePackage) getEPackage();
    }

    @Deprecated
    public static DatalineagePackage getPackage() {
        // A static shortcut to the package singleton that does not depend on which factory
        // instance is in use. It is marked deprecated, and getDatalineagePackage is the
        // instance-level alternative.
        return DatalineagePackage.eINSTANCE;
    }

} // DatalineageFactoryImpl
