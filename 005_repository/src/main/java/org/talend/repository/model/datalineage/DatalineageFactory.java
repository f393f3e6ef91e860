/*
 * Declares the EMF factory of the data lineage model, with one creation method for each of the
 * twenty-one element classes and access to the package. Elements are obtained through the shared
 * eINSTANCE rather than through constructors, since the implementation constructors shown are
 * protected.
 */
package org.talend.repository.model.datalineage;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> of the model.
 * 
 * @see org.talend.repository.model.datalineage.DatalineagePackage
 */
public interface DatalineageFactory extends EFactory {

    /**
     * Set once, by DatalineageFactoryImpl.init(), when the interface is loaded; every create call
     * made through it reaches that single instance.
     */
    DatalineageFactory eINSTANCE = org.talend.repository.model.datalineage.impl.DatalineageFactoryImpl.init();

    RootDataElement createRootDataElement();

    DataElement createDataElement();

    RepositoryDataElement createRepositoryDataElement();

    JobSettingParameterDataElement createJobSettingParameterDataElement();

    JobDataElement createJobDataElement();

    ContextDataElement createContextDataElement();

    ContextGroupDataElement createContextGroupDataElement();

    ReferenceContextDataElement createReferenceContextDataElement();

    ContextParameterDataElement createContextParameterDataElement();

    RoutineDataElement createRoutineDataElement();

    NodeDataElement createNodeDataElement();

    MultiColumnsDataElement createMultiColumnsDataElement();

    ColumnDataElement createColumnDataElement();

    ParameterDataElement createParameterDataElement();

    PropertyDataElement createPropertyDataElement();

    QueryDataElement createQueryDataElement();

    SchemaDataElement createSchemaDataElement();

    MapperColumnDataElement createMapperColumnDataElement();

    ConnectionDataElement createConnectionDataElement();

    ResourceDataElement createResourceDataElement();

    CodeJarDataElement createCodeJarDataElement();

    /**
     * Returns the package whose classifier and feature ids the created objects use.
     */
    DatalineagePackage getDatalineagePackage();

} // DatalineageFactory
