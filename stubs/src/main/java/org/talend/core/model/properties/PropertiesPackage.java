// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.talend.core.model.properties.impl.PropertiesPackageImpl;

public interface PropertiesPackage extends EPackage {

    String eNAME = "properties"; //$NON-NLS-1$

    String eNS_URI = "http://www.talend.org/properties"; //$NON-NLS-1$

    String eNS_PREFIX = "TalendProperties"; //$NON-NLS-1$

    PropertiesPackage eINSTANCE = PropertiesPackageImpl.init();

    int ITEM = 0;
    int ITEM__PROPERTY = 0;
    int ITEM__STATE = 1;
    int ITEM__PARENT = 2;
    int ITEM__REFERENCE_RESOURCES = 3;
    int ITEM__FILE_EXTENSION = 4;
    int ITEM__NEED_VERSION = 5;
    int ITEM_FEATURE_COUNT = 6;

    int PROPERTY = 1;
    int PROPERTY__ID = 0;
    int PROPERTY__LABEL = 1;
    int PROPERTY__DISPLAY_NAME = 2;
    int PROPERTY__PURPOSE = 3;
    int PROPERTY__DESCRIPTION = 4;
    int PROPERTY__CREATION_DATE = 5;
    int PROPERTY__MODIFICATION_DATE = 6;
    int PROPERTY__VERSION = 7;
    int PROPERTY__STATUS_CODE = 8;
    int PROPERTY__OLD_STATUS_CODE = 9;
    int PROPERTY__ITEM = 10;
    int PROPERTY__AUTHOR = 11;
    int PROPERTY__ADDITIONAL_PROPERTIES = 12;
    int PROPERTY__MAX_INFORMATION_LEVEL = 13;
    int PROPERTY_FEATURE_COUNT = 14;

    int ITEM_STATE = 2;
    int ITEM_STATE__PATH = 0;
    int ITEM_STATE__DELETED = 1;
    int ITEM_STATE__LOCKED = 2;
    int ITEM_STATE__LOCKER = 3;
    int ITEM_STATE__LOCK_DATE = 4;
    int ITEM_STATE__COMMIT_DATE = 5;
    int ITEM_STATE_FEATURE_COUNT = 6;

    int CONNECTION_ITEM = 3;
    int CONNECTION_ITEM__PROPERTY = 0;
    int CONNECTION_ITEM__STATE = 1;
    int CONNECTION_ITEM__PARENT = 2;
    int CONNECTION_ITEM__REFERENCE_RESOURCES = 3;
    int CONNECTION_ITEM__FILE_EXTENSION = 4;
    int CONNECTION_ITEM__NEED_VERSION = 5;
    int CONNECTION_ITEM__CONNECTION = 6;
    int CONNECTION_ITEM__TYPE_NAME = 7;
    int CONNECTION_ITEM_FEATURE_COUNT = 8;

    int PROCESS_ITEM = 4;
    int PROCESS_ITEM__PROPERTY = 0;
    int PROCESS_ITEM__STATE = 1;
    int PROCESS_ITEM__PARENT = 2;
    int PROCESS_ITEM__REFERENCE_RESOURCES = 3;
    int PROCESS_ITEM__FILE_EXTENSION = 4;
    int PROCESS_ITEM__NEED_VERSION = 5;
    int PROCESS_ITEM__PROCESS = 6;
    int PROCESS_ITEM_FEATURE_COUNT = 7;

    int FOLDER_ITEM = 5;
    int FOLDER_ITEM__PROPERTY = 0;
    int FOLDER_ITEM__STATE = 1;
    int FOLDER_ITEM__PARENT = 2;
    int FOLDER_ITEM__REFERENCE_RESOURCES = 3;
    int FOLDER_ITEM__FILE_EXTENSION = 4;
    int FOLDER_ITEM__NEED_VERSION = 5;
    int FOLDER_ITEM__CHILDREN = 6;
    int FOLDER_ITEM__TYPE = 7;
    int FOLDER_ITEM_FEATURE_COUNT = 8;

    int REFERENCE_FILE_ITEM = 6;
    int REFERENCE_FILE_ITEM__EXTENSION = 0;
    int REFERENCE_FILE_ITEM__NAME = 1;
    int REFERENCE_FILE_ITEM__CONTENT = 2;
    int REFERENCE_FILE_ITEM_FEATURE_COUNT = 3;

    int FILE_ITEM = 7;
    int FILE_ITEM__PROPERTY = 0;
    int FILE_ITEM__STATE = 1;
    int FILE_ITEM__PARENT = 2;
    int FILE_ITEM__REFERENCE_RESOURCES = 3;
    int FILE_ITEM__FILE_EXTENSION = 4;
    int FILE_ITEM__NEED_VERSION = 5;
    int FILE_ITEM__NAME = 6;
    int FILE_ITEM__EXTENSION = 7;
    int FILE_ITEM__CONTENT = 8;
    int FILE_ITEM_FEATURE_COUNT = 9;

    int SQLPATTERN_ITEM = 8;
    int SQLPATTERN_ITEM__PROPERTY = 0;
    int SQLPATTERN_ITEM__STATE = 1;
    int SQLPATTERN_ITEM__PARENT = 2;
    int SQLPATTERN_ITEM__REFERENCE_RESOURCES = 3;
    int SQLPATTERN_ITEM__FILE_EXTENSION = 4;
    int SQLPATTERN_ITEM__NEED_VERSION = 5;
    int SQLPATTERN_ITEM__NAME = 6;
    int SQLPATTERN_ITEM__EXTENSION = 7;
    int SQLPATTERN_ITEM__CONTENT = 8;
    int SQLPATTERN_ITEM__SYSTEM = 9;
    int SQLPATTERN_ITEM_FEATURE_COUNT = 10;

    int ROUTINES_JAR_ITEM = 9;
    int ROUTINES_JAR_ITEM__PROPERTY = 0;
    int ROUTINES_JAR_ITEM__STATE = 1;
    int ROUTINES_JAR_ITEM__PARENT = 2;
    int ROUTINES_JAR_ITEM__REFERENCE_RESOURCES = 3;
    int ROUTINES_JAR_ITEM__FILE_EXTENSION = 4;
    int ROUTINES_JAR_ITEM__NEED_VERSION = 5;
    int ROUTINES_JAR_ITEM_FEATURE_COUNT = 6;

    int ROUTINE_ITEM = 10;
    int ROUTINE_ITEM__PROPERTY = 0;
    int ROUTINE_ITEM__STATE = 1;
    int ROUTINE_ITEM__PARENT = 2;
    int ROUTINE_ITEM__REFERENCE_RESOURCES = 3;
    int ROUTINE_ITEM__FILE_EXTENSION = 4;
    int ROUTINE_ITEM__NEED_VERSION = 5;
    int ROUTINE_ITEM__NAME = 6;
    int ROUTINE_ITEM__EXTENSION = 7;
    int ROUTINE_ITEM__CONTENT = 8;
    int ROUTINE_ITEM__BUILT_IN = 9;
    int ROUTINE_ITEM_FEATURE_COUNT = 10;

    int JOBLET_PROCESS_ITEM = 11;
    int JOBLET_PROCESS_ITEM__PROPERTY = 0;
    int JOBLET_PROCESS_ITEM__STATE = 1;
    int JOBLET_PROCESS_ITEM__PARENT = 2;
    int JOBLET_PROCESS_ITEM__REFERENCE_RESOURCES = 3;
    int JOBLET_PROCESS_ITEM__FILE_EXTENSION = 4;
    int JOBLET_PROCESS_ITEM__NEED_VERSION = 5;
    int JOBLET_PROCESS_ITEM__JOBLET_PROCESS = 6;
    int JOBLET_PROCESS_ITEM_FEATURE_COUNT = 7;

    int CONTEXT_ITEM = 12;
    int CONTEXT_ITEM__PROPERTY = 0;
    int CONTEXT_ITEM__STATE = 1;
    int CONTEXT_ITEM__PARENT = 2;
    int CONTEXT_ITEM__REFERENCE_RESOURCES = 3;
    int CONTEXT_ITEM__FILE_EXTENSION = 4;
    int CONTEXT_ITEM__NEED_VERSION = 5;
    int CONTEXT_ITEM__CONTEXT = 6;
    int CONTEXT_ITEM__DEFAULT_CONTEXT = 7;
    int CONTEXT_ITEM_FEATURE_COUNT = 8;

    int USER = 13;
    int USER__LOGIN = 0;
    int USER__PASSWORD = 1;
    int USER__FIRST_NAME = 2;
    int USER__LAST_NAME = 3;
    int USER__CREATION_DATE = 4;
    int USER__DELETE_DATE = 5;
    int USER__DELETED = 6;
    int USER__TECHNICAL = 7;
    int USER__TYPE = 8;
    int USER__ADDITIONNAL_DATA = 9;
    int USER__AUTHENTICATION_INFO = 10;
    int USER__GIT_AUTHENTICATION_INFO = 11;
    int USER__LDAP_ID = 12;
    int USER__LDAP_LOGIN = 13;
    int USER__PROJECT_AUTHORIZATION = 14;
    int USER_FEATURE_COUNT = 15;

    int PROJECT = 14;
    int PROJECT__LABEL = 0;
    int PROJECT__TECHNICAL_LABEL = 1;
    int PROJECT__DESCRIPTION = 2;
    int PROJECT__LANGUAGE = 3;
    int PROJECT__LOCAL = 4;
    int PROJECT__DELETED = 5;
    int PROJECT__DELETE_DATE = 6;
    int PROJECT__CREATION_DATE = 7;
    int PROJECT__PRODUCT_VERSION = 8;
    int PROJECT__TYPE = 9;
    int PROJECT__URL = 10;
    int PROJECT__BIG_DATA = 11;
    int PROJECT__MAIN_BRANCH = 12;
    int PROJECT__AUTHOR = 13;
    int PROJECT__FOLDERS = 14;
    int PROJECT__REFERENCED_PROJECTS = 15;
    int PROJECT__AVAILABLE_REF_PROJECT = 16;
    int PROJECT__MIGRATION_TASK = 17;
    int PROJECT__ITEMS_RELATIONS = 18;
    int PROJECT__TECHNICAL_STATUS = 19;
    int PROJECT__DOCUMENTATION_STATUS = 20;
    int PROJECT__SPAGO_BI_SERVER = 21;
    int PROJECT__USER_AUTHORIZATION = 22;
    int PROJECT__ID = 23;
    int PROJECT__REFERENCE = 24;
    int PROJECT__CUSTOM_COMPONENT_SETTINGS = 25;
    int PROJECT_FEATURE_COUNT = 26;

    int PROJECT_REFERENCE = 15;
    int PROJECT_REFERENCE__PROJECT = 0;
    int PROJECT_REFERENCE__REFERENCED_PROJECT = 1;
    int PROJECT_REFERENCE__BRANCH = 2;
    int PROJECT_REFERENCE__REFERENCED_BRANCH = 3;
    int PROJECT_REFERENCE_FEATURE_COUNT = 4;

    int MIGRATION_TASK = 16;
    int MIGRATION_TASK__ID = 0;
    int MIGRATION_TASK__BREAKS = 1;
    int MIGRATION_TASK__VERSION = 2;
    int MIGRATION_TASK__STATUS = 3;
    int MIGRATION_TASK_FEATURE_COUNT = 4;

    int ITEM_RELATIONS = 17;
    int ITEM_RELATIONS__BASE_ITEM = 0;
    int ITEM_RELATIONS__RELATED_ITEMS = 1;
    int ITEM_RELATIONS_FEATURE_COUNT = 2;

    int ITEM_RELATION = 18;
    int ITEM_RELATION__ID = 0;
    int ITEM_RELATION__TYPE = 1;
    int ITEM_RELATION__VERSION = 2;
    int ITEM_RELATION_FEATURE_COUNT = 3;

    int STATUS = 19;
    int STATUS__CODE = 0;
    int STATUS__LABEL = 1;
    int STATUS_FEATURE_COUNT = 2;

    int SPAGO_BI_SERVER = 20;
    int SPAGO_BI_SERVER__ENGINE_NAME = 0;
    int SPAGO_BI_SERVER__SHORT_DESCRIPTION = 1;
    int SPAGO_BI_SERVER__HOST = 2;
    int SPAGO_BI_SERVER__PORT = 3;
    int SPAGO_BI_SERVER__LOGIN = 4;
    int SPAGO_BI_SERVER__PASSWORD = 5;
    int SPAGO_BI_SERVER__APPLICATION_CONTEXT = 6;
    int SPAGO_BI_SERVER_FEATURE_COUNT = 7;

    int USER_PROJECT_AUTHORIZATION = 21;
    int USER_PROJECT_AUTHORIZATION__USER = 0;
    int USER_PROJECT_AUTHORIZATION__PROJECT = 1;
    int USER_PROJECT_AUTHORIZATION__TYPE = 2;
    int USER_PROJECT_AUTHORIZATION_FEATURE_COUNT = 3;

    int FOLDER_TYPE = 22;

    int USER_PROJECT_AUTHORIZATION_TYPE = 23;

    int CUSTOM_COMPONENT_SETTING = 24;
    int CUSTOM_COMPONENT_SETTING__NAME = 0;
    int CUSTOM_COMPONENT_SETTING_FEATURE_COUNT = 1;

    int EXECUTION_SERVER = 25;
    int EXECUTION_SERVER__ID = 0;
    int EXECUTION_SERVER__LABEL = 1;
    int EXECUTION_SERVER__DESCRIPTION = 2;
    int EXECUTION_SERVER__HOST = 3;
    int EXECUTION_SERVER__PORT = 4;
    int EXECUTION_SERVER__FILE_TRANSFERT_PORT = 5;
    int EXECUTION_SERVER__ACTIVE = 6;
    int EXECUTION_SERVER__MONITORING_PORT = 7;
    int EXECUTION_SERVER__TIMEOUT_UNKNOWN_STATE = 8;
    int EXECUTION_SERVER__USERNAME = 9;
    int EXECUTION_SERVER__PASSWORD = 10;
    int EXECUTION_SERVER__JMX_URL = 11;
    int EXECUTION_SERVER__WEB_CONSOLE_URL = 12;
    int EXECUTION_SERVER__TALEND_RUNTIME = 13;
    int EXECUTION_SERVER__MGMT_SERVER_PORT = 14;
    int EXECUTION_SERVER__MGMT_REG_PORT = 15;
    int EXECUTION_SERVER__ADMIN_CONSOLE_PORT = 16;
    int EXECUTION_SERVER__USE_SSL = 17;
    int EXECUTION_SERVER__INSTANCE = 18;
    int EXECUTION_SERVER_FEATURE_COUNT = 19;

    int EXECUTION_VIRTUAL_SERVER = 26;
    int EXECUTION_VIRTUAL_SERVER__ID = 0;
    int EXECUTION_VIRTUAL_SERVER__LABEL = 1;
    int EXECUTION_VIRTUAL_SERVER__DESCRIPTION = 2;
    int EXECUTION_VIRTUAL_SERVER__ACTIVE = 3;
    int EXECUTION_VIRTUAL_SERVER__EXECUTION_SERVERS = 4;
    int EXECUTION_VIRTUAL_SERVER_FEATURE_COUNT = 5;

    int DATABASE_CONNECTION_ITEM = 27;
    int DATABASE_CONNECTION_ITEM__PROPERTY = 0;
    int DATABASE_CONNECTION_ITEM__STATE = 1;
    int DATABASE_CONNECTION_ITEM__PARENT = 2;
    int DATABASE_CONNECTION_ITEM__REFERENCE_RESOURCES = 3;
    int DATABASE_CONNECTION_ITEM__FILE_EXTENSION = 4;
    int DATABASE_CONNECTION_ITEM__NEED_VERSION = 5;
    int DATABASE_CONNECTION_ITEM__CONNECTION = 6;
    int DATABASE_CONNECTION_ITEM__TYPE_NAME = 7;
    int DATABASE_CONNECTION_ITEM_FEATURE_COUNT = 8;

    /**
     * EMF-generated packages repeat each inherited feature id under the subclass's own prefix, as
     * done above for DATABASE_CONNECTION_ITEM; this stub gives the SAP and BRMS items only their
     * count of 8. Their ids must be taken from the matching CONNECTION_ITEM__ constants, since
     * inherited features come first and keep their positions.
     */
    int SAP_CONNECTION_ITEM = 28;
    int SAP_CONNECTION_ITEM_FEATURE_COUNT = 8;

    int BRMS_CONNECTION_ITEM = 29;
    int BRMS_CONNECTION_ITEM_FEATURE_COUNT = 8;

    EClass getItem();
    EReference getItem_Property();
    EReference getItem_State();
    EReference getItem_Parent();
    EReference getItem_ReferenceResources();
    EAttribute getItem_FileExtension();
    EAttribute getItem_NeedVersion();

    EClass getProperty();
    EAttribute getProperty_Id();
    EAttribute getProperty_Label();
    EAttribute getProperty_DisplayName();
    EAttribute getProperty_Purpose();
    EAttribute getProperty_Description();
    EAttribute getProperty_CreationDate();
    EAttribute getProperty_ModificationDate();
    EAttribute getProperty_Version();
    EAttribute getProperty_StatusCode();
    EAttribute getProperty_OldStatusCode();
    EReference getProperty_Item();
    EReference getProperty_Author();
    EReference getProperty_AdditionalProperties();
    EAttribute getProperty_MaxInformationLevel();

    EClass getItemState();
    EAttribute getItemState_Path();
    EAttribute getItemState_Deleted();
    EAttribute getItemState_Locked();
    EReference getItemState_Locker();
    EAttribute getItemState_LockDate();
    EAttribute getItemState_CommitDate();

    EClass getConnectionItem();
    EReference getConnectionItem_Connection();
    EAttribute getConnectionItem_TypeName();

    EClass getProcessItem();
    EReference getProcessItem_Process();

    EClass getFolderItem();
    EReference getFolderItem_Children();
    EAttribute getFolderItem_Type();

    EClass getReferenceFileItem();
    EAttribute getReferenceFileItem_Extension();
    EAttribute getReferenceFileItem_Name();
    EAttribute getReferenceFileItem_Content();

    EClass getFileItem();
    EAttribute getFileItem_Name();
    EAttribute getFileItem_Extension();
    EAttribute getFileItem_Content();

    /**
     * Its inherited features are reached through the FileItem getters, as in EMF. Unlike a
     * generated package, this stub has no getter for its own SQLPATTERN_ITEM__SYSTEM feature
     * (index 9).
     */
    EClass getSQLPatternItem();

    EClass getRoutinesJarItem();

    EClass getRoutineItem();
    EAttribute getRoutineItem_BuiltIn();

    EClass getJobletProcessItem();
    EReference getJobletProcessItem_JobletProcess();

    EClass getContextItem();
    EReference getContextItem_Context();
    EAttribute getContextItem_DefaultContext();

    EClass getUser();
    EAttribute getUser_Login();
    EAttribute getUser_Password();
    EAttribute getUser_FirstName();
    EAttribute getUser_LastName();
    EAttribute getUser_CreationDate();
    EAttribute getUser_DeleteDate();
    EAttribute getUser_Deleted();
    EAttribute getUser_Technical();
    EAttribute getUser_Type();
    EAttribute getUser_AdditionnalData();
    EAttribute getUser_AuthenticationInfo();
    EAttribute getUser_GitAuthenticationInfo();
    EAttribute getUser_LdapId();
    /**
     * EMF generates one getter per feature. This stub's User getters stop at LdapLogin, so
     * USER__PROJECT_AUTHORIZATION (index 14) has an id but no EReference to reach it by.
     */
    EAttribute getUser_LdapLogin();

    EClass getProject();
    EAttribute getProject_Label();
    EAttribute getProject_TechnicalLabel();
    EAttribute getProject_Description();
    EAttribute getProject_Language();
    EAttribute getProject_Local();
    EAttribute getProject_Deleted();
    EAttribute getProject_DeleteDate();
    EAttribute getProject_CreationDate();
    EAttribute getProject_ProductVersion();
    EAttribute getProject_Type();
    EAttribute getProject_Url();
    EAttribute getProject_BigData();
    EAttribute getProject_MainBranch();
    EReference getProject_Author();
    EReference getProject_Folders();
    EReference getProject_ReferencedProjects();
    EReference getProject_AvailableRefProject();
    EReference getProject_MigrationTask();
    EReference getProject_ItemsRelations();
    EReference getProject_TechnicalStatus();
    EReference getProject_DocumentationStatus();
    EReference getProject_SpagoBiServer();
    /**
     * This stub's Project getters stop at UserAuthorization. The features PROJECT__ID,
     * PROJECT__REFERENCE and PROJECT__CUSTOM_COMPONENT_SETTINGS (indexes 23 to 25) therefore have
     * ids but no EAttribute or EReference getter, unlike an EMF-generated package.
     */
    EReference getProject_UserAuthorization();

    EClass getProjectReference();
    EReference getProjectReference_Project();
    EReference getProjectReference_ReferencedProject();
    EAttribute getProjectReference_Branch();
    EAttribute getProjectReference_ReferencedBranch();

    EClass getMigrationTask();
    EAttribute getMigrationTask_Id();
    EAttribute getMigrationTask_Breaks();
    EAttribute getMigrationTask_Version();
    EAttribute getMigrationTask_Status();

    EClass getItemRelations();
    EReference getItemRelations_BaseItem();
    EReference getItemRelations_RelatedItems();

    EClass getItemRelation();
    EAttribute getItemRelation_Id();
    EAttribute getItemRelation_Type();
    EAttribute getItemRelation_Version();

    EClass getStatus();
    EAttribute getStatus_Code();
    EAttribute getStatus_Label();

    EClass getSpagoBiServer();
    EAttribute getSpagoBiServer_EngineName();
    EAttribute getSpagoBiServer_ShortDescription();
    EAttribute getSpagoBiServer_Host();
    EAttribute getSpagoBiServer_Port();
    EAttribute getSpagoBiServer_Login();
    EAttribute getSpagoBiServer_Password();
    EAttribute getSpagoBiServer_ApplicationContext();

    EClass getUserProjectAuthorization();
    EReference getUserProjectAuthorization_User();
    EReference getUserProjectAuthorization_Project();
    EAttribute getUserProjectAuthorization_Type();

    EEnum getFolderType();

    EEnum getUserProjectAuthorizationType();

    /**
     * From here on, CustomComponentSetting, ExecutionServer and ExecutionVirtualServer get only
     * their EClass in this stub. None of their features has a getter, for example none for
     * EXECUTION_SERVER__HOST, where an EMF-generated package would have one per feature.
     */
    EClass getCustomComponentSetting();

    EClass getExecutionServer();

    EClass getExecutionVirtualServer();

    EClass getDatabaseConnectionItem();

    EClass getSAPConnectionItem();

    EClass getBRMSConnectionItem();

    PropertiesFactory getPropertiesFactory();

    /**
     * An EMF-generated Literals interface holds a constant for every class and enum and one for
     * every attribute and reference. This stub's holds only 22 classes and the 2 enums. It leaves
     * out CUSTOM_COMPONENT_SETTING, EXECUTION_SERVER, EXECUTION_VIRTUAL_SERVER and the DATABASE,
     * SAP and BRMS connection items, as well as every feature. Code needing one of these must call
     * the matching getter on eINSTANCE instead, for example getItem_Property() or
     * getExecutionServer().
     */
    interface Literals {

        EClass ITEM = eINSTANCE.getItem();
        EClass PROPERTY = eINSTANCE.getProperty();
        EClass ITEM_STATE = eINSTANCE.getItemState();
        EClass CONNECTION_ITEM = eINSTANCE.getConnectionItem();
        EClass PROCESS_ITEM = eINSTANCE.getProcessItem();
        EClass FOLDER_ITEM = eINSTANCE.getFolderItem();
        EClass REFERENCE_FILE_ITEM = eINSTANCE.getReferenceFileItem();
        EClass FILE_ITEM = eINSTANCE.getFileItem();
        EClass SQLPATTERN_ITEM = eINSTANCE.getSQLPatternItem();
        EClass ROUTINES_JAR_ITEM = eINSTANCE.getRoutinesJarItem();
        EClass ROUTINE_ITEM = eINSTANCE.getRoutineItem();
        EClass JOBLET_PROCESS_ITEM = eINSTANCE.getJobletProcessItem();
        EClass CONTEXT_ITEM = eINSTANCE.getContextItem();
        EClass USER = eINSTANCE.getUser();
        EClass PROJECT = eINSTANCE.getProject();
        EClass PROJECT_REFERENCE = eINSTANCE.getProjectReference();
        EClass MIGRATION_TASK = eINSTANCE.getMigrationTask();
        EClass ITEM_RELATIONS = eINSTANCE.getItemRelations();
        EClass ITEM_RELATION = eINSTANCE.getItemRelation();
        EClass STATUS = eINSTANCE.getStatus();
        EClass SPAGO_BI_SERVER = eINSTANCE.getSpagoBiServer();
        EClass USER_PROJECT_AUTHORIZATION = eINSTANCE.getUserProjectAuthorization();
        EEnum FOLDER_TYPE = eINSTANCE.getFolderType();
        EEnum USER_PROJECT_AUTHORIZATION_TYPE = eINSTANCE.getUserProjectAuthorizationType();
    }
}
