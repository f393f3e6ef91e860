// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EFactory;
import org.talend.core.model.properties.impl.PropertiesFactoryImpl;

public interface PropertiesFactory extends EFactory {

    PropertiesFactory eINSTANCE = PropertiesFactoryImpl.init();

    Property createProperty();

    ItemState createItemState();

    ConnectionItem createConnectionItem();

    ProcessItem createProcessItem();

    FolderItem createFolderItem();

    ReferenceFileItem createReferenceFileItem();

    SQLPatternItem createSQLPatternItem();

    RoutinesJarItem createRoutinesJarItem();

    RoutineItem createRoutineItem();

    JobletProcessItem createJobletProcessItem();

    ContextItem createContextItem();

    User createUser();

    Project createProject();

    ProjectReference createProjectReference();

    MigrationTask createMigrationTask();

    ItemRelations createItemRelations();

    ItemRelation createItemRelation();

    Status createStatus();

    SpagoBiServer createSpagoBiServer();

    UserProjectAuthorization createUserProjectAuthorization();

    CustomComponentSetting createCustomComponentSetting();

    ExecutionServer createExecutionServer();

    ExecutionVirtualServer createExecutionVirtualServer();

    DatabaseConnectionItem createDatabaseConnectionItem();

    SAPConnectionItem createSAPConnectionItem();

    BRMSConnectionItem createBRMSConnectionItem();

    PropertiesPackage getPropertiesPackage();
}
