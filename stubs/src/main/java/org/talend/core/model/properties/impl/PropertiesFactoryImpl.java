// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.properties.RoutinesJarItem;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.User;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.SpagoBiServer;
import org.talend.core.model.properties.UserProjectAuthorization;
import org.talend.core.model.properties.CustomComponentSetting;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.model.properties.BRMSConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.PropertiesPackage;

import host.model.HostEFactoryImpl;

public class PropertiesFactoryImpl extends HostEFactoryImpl implements PropertiesFactory {

    /**
     * Unlike the EMF-generated init, which catches any Exception and logs it through EcorePlugin,
     * this stub catches only RuntimeException and drops it without logging, and it falls back to a
     * new factory whenever the registered object is not a PropertiesFactory, not only when the
     * registry returns null.
     */
    public static PropertiesFactory init() {
        try {
            Object registered = EPackage.Registry.INSTANCE.getEFactory(PropertiesPackage.eNS_URI);
            if (registered instanceof PropertiesFactory) {
                return (PropertiesFactory) registered;
            }
        } catch (RuntimeException e) {
            // the package is being initialized: its factory is made below
        }
        return new PropertiesFactoryImpl();
    }

    public PropertiesFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // EMF-generated factories dispatch on the classifier ID alone; this stub first hands
        // classes of any other package to the superclass's create, so only classes of this package
        // reach the switch below.
        if (eClass.getEPackage() != getPropertiesPackage()) {
            return super.create(eClass);
        }
        switch (eClass.getClassifierID()) {
        case PropertiesPackage.PROPERTY:
            return createProperty();
        case PropertiesPackage.ITEM_STATE:
            return createItemState();
        case PropertiesPackage.CONNECTION_ITEM:
            return createConnectionItem();
        case PropertiesPackage.PROCESS_ITEM:
            return createProcessItem();
        case PropertiesPackage.FOLDER_ITEM:
            return createFolderItem();
        case PropertiesPackage.REFERENCE_FILE_ITEM:
            return createReferenceFileItem();
        case PropertiesPackage.SQLPATTERN_ITEM:
            return createSQLPatternItem();
        case PropertiesPackage.ROUTINES_JAR_ITEM:
            return createRoutinesJarItem();
        case PropertiesPackage.ROUTINE_ITEM:
            return createRoutineItem();
        case PropertiesPackage.JOBLET_PROCESS_ITEM:
            return createJobletProcessItem();
        case PropertiesPackage.CONTEXT_ITEM:
            return createContextItem();
        case PropertiesPackage.USER:
            return createUser();
        case PropertiesPackage.PROJECT:
            return createProject();
        case PropertiesPackage.PROJECT_REFERENCE:
            return createProjectReference();
        case PropertiesPackage.MIGRATION_TASK:
            return createMigrationTask();
        case PropertiesPackage.ITEM_RELATIONS:
            return createItemRelations();
        case PropertiesPackage.ITEM_RELATION:
            return createItemRelation();
        case PropertiesPackage.STATUS:
            return createStatus();
        case PropertiesPackage.SPAGO_BI_SERVER:
            return createSpagoBiServer();
        case PropertiesPackage.CUSTOM_COMPONENT_SETTING:
            return createCustomComponentSetting();
        case PropertiesPackage.EXECUTION_SERVER:
            return createExecutionServer();
        case PropertiesPackage.EXECUTION_VIRTUAL_SERVER:
            return createExecutionVirtualServer();
        case PropertiesPackage.DATABASE_CONNECTION_ITEM:
            return createDatabaseConnectionItem();
        case PropertiesPackage.SAP_CONNECTION_ITEM:
            return createSAPConnectionItem();
        case PropertiesPackage.BRMS_CONNECTION_ITEM:
            return createBRMSConnectionItem();
        case PropertiesPackage.USER_PROJECT_AUTHORIZATION:
            return createUserProjectAuthorization();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public Property createProperty() {
        return new PropertyImpl();
    }

    @Override
    public ItemState createItemState() {
        return new ItemStateImpl();
    }

    @Override
    public ConnectionItem createConnectionItem() {
        return new ConnectionItemImpl();
    }

    @Override
    public ProcessItem createProcessItem() {
        return new ProcessItemImpl();
    }

    @Override
    public FolderItem createFolderItem() {
        return new FolderItemImpl();
    }

    @Override
    public ReferenceFileItem createReferenceFileItem() {
        return new ReferenceFileItemImpl();
    }

    @Override
    public SQLPatternItem createSQLPatternItem() {
        return new SQLPatternItemImpl();
    }

    @Override
    public RoutinesJarItem createRoutinesJarItem() {
        return new RoutinesJarItemImpl();
    }

    @Override
    public RoutineItem createRoutineItem() {
        return new RoutineItemImpl();
    }

    @Override
    public JobletProcessItem createJobletProcessItem() {
        return new JobletProcessItemImpl();
    }

    @Override
    public ContextItem createContextItem() {
        return new ContextItemImpl();
    }

    @Override
    public User createUser() {
        return new UserImpl();
    }

    @Override
    public Project createProject() {
        return new ProjectImpl();
    }

    @Override
    public ProjectReference createProjectReference() {
        return new ProjectReferenceImpl();
    }

    @Override
    public MigrationTask createMigrationTask() {
        return new MigrationTaskImpl();
    }

    @Override
    public ItemRelations createItemRelations() {
        return new ItemRelationsImpl();
    }

    @Override
    public ItemRelation createItemRelation() {
        return new ItemRelationImpl();
    }

    @Override
    public Status createStatus() {
        return new StatusImpl();
    }

    @Override
    public SpagoBiServer createSpagoBiServer() {
        return new SpagoBiServerImpl();
    }

    @Override
    public UserProjectAuthorization createUserProjectAuthorization() {
        return new UserProjectAuthorizationImpl();
    }

    @Override
    public PropertiesPackage getPropertiesPackage() {
        return PropertiesPackage.eINSTANCE;
    }

    @Override
    public CustomComponentSetting createCustomComponentSetting() {
        return new CustomComponentSettingImpl();
    }

    @Override
    public ExecutionServer createExecutionServer() {
        return new ExecutionServerImpl();
    }

    @Override
    public ExecutionVirtualServer createExecutionVirtualServer() {
        return new ExecutionVirtualServerImpl();
    }

    @Override
    public DatabaseConnectionItem createDatabaseConnectionItem() {
        return new DatabaseConnectionItemImpl();
    }

    @Override
    public SAPConnectionItem createSAPConnectionItem() {
        return new SAPConnectionItemImpl();
    }

    @Override
    public BRMSConnectionItem createBRMSConnectionItem() {
        return new BRMSConnectionItemImpl();
    }
}
