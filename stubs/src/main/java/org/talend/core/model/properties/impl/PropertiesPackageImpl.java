// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.model.properties.FileItem;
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
import org.talend.core.model.properties.FolderType;
import org.talend.core.model.properties.UserProjectAuthorizationType;
import org.talend.core.model.properties.CustomComponentSetting;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.model.properties.BRMSConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.PropertiesPackage;

import host.model.HostEPackageImpl;

public class PropertiesPackageImpl extends HostEPackageImpl implements PropertiesPackage {

    private static boolean isInited;

    private EClass itemClass;

    private EClass propertyClass;

    private EClass itemStateClass;

    private EClass connectionItemClass;

    private EClass processItemClass;

    private EClass folderItemClass;

    private EClass referenceFileItemClass;

    private EClass fileItemClass;

    private EClass sQLPatternItemClass;

    private EClass routinesJarItemClass;

    private EClass routineItemClass;

    private EClass jobletProcessItemClass;

    private EClass contextItemClass;

    private EClass userClass;

    private EClass projectClass;

    private EClass projectReferenceClass;

    private EClass migrationTaskClass;

    private EClass itemRelationsClass;

    private EClass itemRelationClass;

    private EClass statusClass;

    private EClass spagoBiServerClass;

    private EClass userProjectAuthorizationClass;

    private EClass customComponentSettingClass;

    private EClass executionServerClass;

    private EClass executionVirtualServerClass;

    private EClass databaseConnectionItemClass;

    private EClass sapConnectionItemClass;

    private EClass brmsConnectionItemClass;

    private EEnum folderTypeEnum;

    private EEnum userProjectAuthorizationTypeEnum;

    private PropertiesPackageImpl() {
        super(eNS_URI, PropertiesFactory.eINSTANCE);
    }

    public static PropertiesPackage init() {
        if (isInited) {
            return (PropertiesPackage) EPackage.Registry.INSTANCE.getEPackage(PropertiesPackage.eNS_URI);
        }
        // The generated init reuses a package already present in the EPackage registry before
        // building one; this stub constructs a new instance whenever isInited is false.
        PropertiesPackageImpl thePackage = new PropertiesPackageImpl();
        if (!(thePackage.getEFactoryInstance() instanceof PropertiesFactory)) {
            // the factory was being initialized first: it takes the package's own
            thePackage.setEFactoryInstance(new PropertiesFactoryImpl());
        }
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    private void build() {
        itemClass = createClass("Item", Item.class, true);
        propertyClass = createClass("Property", Property.class, false);
        itemStateClass = createClass("ItemState", ItemState.class, false);
        connectionItemClass = createClass("ConnectionItem", ConnectionItem.class, false);
        processItemClass = createClass("ProcessItem", ProcessItem.class, false);
        folderItemClass = createClass("FolderItem", FolderItem.class, false);
        referenceFileItemClass = createClass("ReferenceFileItem", ReferenceFileItem.class, false);
        fileItemClass = createClass("FileItem", FileItem.class, true);
        sQLPatternItemClass = createClass("SQLPatternItem", SQLPatternItem.class, false);
        routinesJarItemClass = createClass("RoutinesJarItem", RoutinesJarItem.class, false);
        routineItemClass = createClass("RoutineItem", RoutineItem.class, false);
        jobletProcessItemClass = createClass("JobletProcessItem", JobletProcessItem.class, false);
        contextItemClass = createClass("ContextItem", ContextItem.class, false);
        userClass = createClass("User", User.class, false);
        projectClass = createClass("Project", Project.class, false);
        projectReferenceClass = createClass("ProjectReference", ProjectReference.class, false);
        migrationTaskClass = createClass("MigrationTask", MigrationTask.class, false);
        itemRelationsClass = createClass("ItemRelations", ItemRelations.class, false);
        itemRelationClass = createClass("ItemRelation", ItemRelation.class, false);
        statusClass = createClass("Status", Status.class, false);
        spagoBiServerClass = createClass("SpagoBiServer", SpagoBiServer.class, false);
        userProjectAuthorizationClass = createClass("UserProjectAuthorization", UserProjectAuthorization.class, false);
        connectionItemClass.getESuperTypes().add(itemClass);
        processItemClass.getESuperTypes().add(itemClass);
        folderItemClass.getESuperTypes().add(itemClass);
        fileItemClass.getESuperTypes().add(itemClass);
        sQLPatternItemClass.getESuperTypes().add(fileItemClass);
        routinesJarItemClass.getESuperTypes().add(itemClass);
        routineItemClass.getESuperTypes().add(fileItemClass);
        jobletProcessItemClass.getESuperTypes().add(itemClass);
        contextItemClass.getESuperTypes().add(itemClass);
        folderTypeEnum = createEnum("FolderType", FolderType.class, FolderType.values());
        userProjectAuthorizationTypeEnum = createEnum("UserProjectAuthorizationType", UserProjectAuthorizationType.class, UserProjectAuthorizationType.values());
        addReference(itemClass, "property", propertyClass, false, false);
        addReference(itemClass, "state", itemStateClass, false, false);
        addReference(itemClass, "parent", EcorePackage.Literals.EOBJECT, false, false);
        addReference(itemClass, "referenceResources", referenceFileItemClass, true, true);
        addAttribute(itemClass, "fileExtension", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(itemClass, "needVersion", EcorePackage.Literals.EBOOLEAN, false, "true");
        addAttribute(propertyClass, "id", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "displayName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "purpose", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "creationDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(propertyClass, "modificationDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(propertyClass, "version", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "statusCode", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(propertyClass, "oldStatusCode", EcorePackage.Literals.ESTRING, false, null);
        addReference(propertyClass, "item", itemClass, false, false);
        addReference(propertyClass, "author", userClass, false, false);
        addReference(propertyClass, "additionalProperties", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, true);
        addAttribute(propertyClass, "maxInformationLevel", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(itemStateClass, "path", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(itemStateClass, "deleted", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(itemStateClass, "locked", EcorePackage.Literals.EBOOLEAN, false, null);
        addReference(itemStateClass, "locker", userClass, false, false);
        addAttribute(itemStateClass, "lockDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(itemStateClass, "commitDate", EcorePackage.Literals.EDATE, false, null);
        // The connection, process, jobletProcess and context references are typed as plain EObject
        // in this stub, whereas the generated package types them with classes from other Talend
        // model packages, such as ProcessType for the process reference.
        addReference(connectionItemClass, "connection", EcorePackage.Literals.EOBJECT, false, false);
        addAttribute(connectionItemClass, "typeName", EcorePackage.Literals.ESTRING, false, null);
        addReference(processItemClass, "process", EcorePackage.Literals.EOBJECT, false, false);
        addReference(folderItemClass, "children", itemClass, true, true);
        addAttribute(folderItemClass, "type", folderTypeEnum, false, null);
        addAttribute(referenceFileItemClass, "extension", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(referenceFileItemClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(referenceFileItemClass, "content", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        addAttribute(fileItemClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(fileItemClass, "extension", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(fileItemClass, "content", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        addAttribute(routineItemClass, "builtIn", EcorePackage.Literals.EBOOLEAN, false, null);
        addReference(jobletProcessItemClass, "jobletProcess", EcorePackage.Literals.EOBJECT, false, false);
        addReference(contextItemClass, "context", EcorePackage.Literals.EOBJECT, true, true);
        addAttribute(contextItemClass, "defaultContext", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "login", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "password", EcorePackage.Literals.EBYTE_ARRAY, false, null);
        addAttribute(userClass, "firstName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "lastName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "creationDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(userClass, "deleteDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(userClass, "deleted", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(userClass, "technical", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(userClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "additionnalData", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "authenticationInfo", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "gitAuthenticationInfo", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "ldapId", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(userClass, "ldapLogin", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "technicalLabel", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "language", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "local", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(projectClass, "deleted", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(projectClass, "deleteDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(projectClass, "creationDate", EcorePackage.Literals.EDATE, false, null);
        addAttribute(projectClass, "productVersion", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "url", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectClass, "bigData", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(projectClass, "mainBranch", EcorePackage.Literals.ESTRING, false, null);
        addReference(projectClass, "author", userClass, false, false);
        addReference(projectClass, "folders", folderItemClass, true, true);
        addReference(projectClass, "referencedProjects", projectReferenceClass, true, true);
        addReference(projectClass, "availableRefProject", projectReferenceClass, true, true);
        addReference(projectClass, "migrationTask", migrationTaskClass, true, true);
        addReference(projectClass, "itemsRelations", itemRelationsClass, true, true);
        addReference(projectClass, "technicalStatus", statusClass, true, true);
        addReference(projectClass, "documentationStatus", statusClass, true, true);
        addReference(projectClass, "spagoBiServer", spagoBiServerClass, true, true);
        addReference(projectClass, "userAuthorization", userProjectAuthorizationClass, true, true);
        addReference(projectReferenceClass, "project", projectClass, false, false);
        addReference(projectReferenceClass, "referencedProject", projectClass, false, false);
        addAttribute(projectReferenceClass, "branch", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(projectReferenceClass, "referencedBranch", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(migrationTaskClass, "id", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(migrationTaskClass, "breaks", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(migrationTaskClass, "version", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(migrationTaskClass, "status", EcorePackage.Literals.ESTRING, false, null);
        addReference(itemRelationsClass, "baseItem", itemRelationClass, true, false);
        addReference(itemRelationsClass, "relatedItems", itemRelationClass, true, true);
        addAttribute(itemRelationClass, "id", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(itemRelationClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(itemRelationClass, "version", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(statusClass, "code", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(statusClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "engineName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "shortDescription", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "host", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "port", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "login", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "password", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(spagoBiServerClass, "applicationContext", EcorePackage.Literals.ESTRING, false, null);
        addReference(userProjectAuthorizationClass, "user", userClass, false, false);
        addReference(userProjectAuthorizationClass, "project", projectClass, false, false);
        addAttribute(userProjectAuthorizationClass, "type", userProjectAuthorizationTypeEnum, false, null);
        customComponentSettingClass = createClass("CustomComponentSetting", CustomComponentSetting.class, false);
        executionServerClass = createClass("ExecutionServer", ExecutionServer.class, false);
        executionVirtualServerClass = createClass("ExecutionVirtualServer", ExecutionVirtualServer.class, false);
        databaseConnectionItemClass = createClass("DatabaseConnectionItem", DatabaseConnectionItem.class, false);
        databaseConnectionItemClass.getESuperTypes().add(connectionItemClass);
        sapConnectionItemClass = createClass("SAPConnectionItem", SAPConnectionItem.class, false);
        sapConnectionItemClass.getESuperTypes().add(connectionItemClass);
        addAttribute(customComponentSettingClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "id", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "host", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "port", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "fileTransfertPort", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "active", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(executionServerClass, "monitoringPort", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "timeoutUnknownState", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "username", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "password", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "jmxUrl", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "webConsoleUrl", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionServerClass, "talendRuntime", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(executionServerClass, "mgmtServerPort", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "mgmtRegPort", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "adminConsolePort", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionServerClass, "useSSL", EcorePackage.Literals.EBOOLEAN, false, null);
        addAttribute(executionServerClass, "instance", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionVirtualServerClass, "id", EcorePackage.Literals.EINT, false, null);
        addAttribute(executionVirtualServerClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionVirtualServerClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(executionVirtualServerClass, "active", EcorePackage.Literals.EBOOLEAN, false, null);
        addReference(executionVirtualServerClass, "executionServers", executionServerClass, false, true);
        addAttribute(projectClass, "id", EcorePackage.Literals.EINT, false, null);
        addAttribute(projectClass, "reference", EcorePackage.Literals.EBOOLEAN, false, null);
        addReference(projectClass, "customComponentSettings", customComponentSettingClass, true, true);
        addReference(userClass, "projectAuthorization", userProjectAuthorizationClass, false, true);
        addAttribute(sQLPatternItemClass, "system", EcorePackage.Literals.EBOOLEAN, false, null);
        opposite(itemClass, "property", propertyClass, "item");
        opposite(propertyClass, "item", itemClass, "property");
        brmsConnectionItemClass = createClass("BRMSConnectionItem", BRMSConnectionItem.class, false);
        brmsConnectionItemClass.getESuperTypes().add(connectionItemClass);
    }

    @Override
    public EClass getItem() {
        return itemClass;
    }

    @Override
    public EReference getItem_Property() {
        // Features are looked up by name in this stub, so a feature renamed or left out in build()
        // makes its accessor return null, since EClass.getEStructuralFeature gives null for an
        // unknown name; the generated package instead takes the feature by its index in the
        // class's feature list.
        return (EReference) itemClass.getEStructuralFeature("property"); //$NON-NLS-1$
    }

    @Override
    public EReference getItem_State() {
        return (EReference) itemClass.getEStructuralFeature("state"); //$NON-NLS-1$
    }

    @Override
    public EReference getItem_Parent() {
        return (EReference) itemClass.getEStructuralFeature("parent"); //$NON-NLS-1$
    }

    @Override
    public EReference getItem_ReferenceResources() {
        return (EReference) itemClass.getEStructuralFeature("referenceResources"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItem_FileExtension() {
        return (EAttribute) itemClass.getEStructuralFeature("fileExtension"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItem_NeedVersion() {
        return (EAttribute) itemClass.getEStructuralFeature("needVersion"); //$NON-NLS-1$
    }

    @Override
    public EClass getProperty() {
        return propertyClass;
    }

    @Override
    public EAttribute getProperty_Id() {
        return (EAttribute) propertyClass.getEStructuralFeature("id"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_Label() {
        return (EAttribute) propertyClass.getEStructuralFeature("label"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_DisplayName() {
        return (EAttribute) propertyClass.getEStructuralFeature("displayName"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_Purpose() {
        return (EAttribute) propertyClass.getEStructuralFeature("purpose"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_Description() {
        return (EAttribute) propertyClass.getEStructuralFeature("description"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_CreationDate() {
        return (EAttribute) propertyClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_ModificationDate() {
        return (EAttribute) propertyClass.getEStructuralFeature("modificationDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_Version() {
        return (EAttribute) propertyClass.getEStructuralFeature("version"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_StatusCode() {
        return (EAttribute) propertyClass.getEStructuralFeature("statusCode"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_OldStatusCode() {
        return (EAttribute) propertyClass.getEStructuralFeature("oldStatusCode"); //$NON-NLS-1$
    }

    @Override
    public EReference getProperty_Item() {
        return (EReference) propertyClass.getEStructuralFeature("item"); //$NON-NLS-1$
    }

    @Override
    public EReference getProperty_Author() {
        return (EReference) propertyClass.getEStructuralFeature("author"); //$NON-NLS-1$
    }

    @Override
    public EReference getProperty_AdditionalProperties() {
        return (EReference) propertyClass.getEStructuralFeature("additionalProperties"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProperty_MaxInformationLevel() {
        return (EAttribute) propertyClass.getEStructuralFeature("maxInformationLevel"); //$NON-NLS-1$
    }

    @Override
    public EClass getItemState() {
        return itemStateClass;
    }

    @Override
    public EAttribute getItemState_Path() {
        return (EAttribute) itemStateClass.getEStructuralFeature("path"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItemState_Deleted() {
        return (EAttribute) itemStateClass.getEStructuralFeature("deleted"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItemState_Locked() {
        return (EAttribute) itemStateClass.getEStructuralFeature("locked"); //$NON-NLS-1$
    }

    @Override
    public EReference getItemState_Locker() {
        return (EReference) itemStateClass.getEStructuralFeature("locker"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItemState_LockDate() {
        return (EAttribute) itemStateClass.getEStructuralFeature("lockDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItemState_CommitDate() {
        return (EAttribute) itemStateClass.getEStructuralFeature("commitDate"); //$NON-NLS-1$
    }

    @Override
    public EClass getConnectionItem() {
        return connectionItemClass;
    }

    @Override
    public EReference getConnectionItem_Connection() {
        return (EReference) connectionItemClass.getEStructuralFeature("connection"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getConnectionItem_TypeName() {
        return (EAttribute) connectionItemClass.getEStructuralFeature("typeName"); //$NON-NLS-1$
    }

    @Override
    public EClass getProcessItem() {
        return processItemClass;
    }

    @Override
    public EReference getProcessItem_Process() {
        return (EReference) processItemClass.getEStructuralFeature("process"); //$NON-NLS-1$
    }

    @Override
    public EClass getFolderItem() {
        return folderItemClass;
    }

    @Override
    public EReference getFolderItem_Children() {
        return (EReference) folderItemClass.getEStructuralFeature("children"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getFolderItem_Type() {
        return (EAttribute) folderItemClass.getEStructuralFeature("type"); //$NON-NLS-1$
    }

    @Override
    public EClass getReferenceFileItem() {
        return referenceFileItemClass;
    }

    @Override
    public EAttribute getReferenceFileItem_Extension() {
        return (EAttribute) referenceFileItemClass.getEStructuralFeature("extension"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getReferenceFileItem_Name() {
        return (EAttribute) referenceFileItemClass.getEStructuralFeature("name"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getReferenceFileItem_Content() {
        return (EAttribute) referenceFileItemClass.getEStructuralFeature("content"); //$NON-NLS-1$
    }

    @Override
    public EClass getFileItem() {
        return fileItemClass;
    }

    @Override
    public EAttribute getFileItem_Name() {
        return (EAttribute) fileItemClass.getEStructuralFeature("name"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getFileItem_Extension() {
        return (EAttribute) fileItemClass.getEStructuralFeature("extension"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getFileItem_Content() {
        return (EAttribute) fileItemClass.getEStructuralFeature("content"); //$NON-NLS-1$
    }

    @Override
    public EClass getSQLPatternItem() {
        return sQLPatternItemClass;
    }

    @Override
    public EClass getRoutinesJarItem() {
        return routinesJarItemClass;
    }

    @Override
    public EClass getRoutineItem() {
        return routineItemClass;
    }

    @Override
    public EAttribute getRoutineItem_BuiltIn() {
        return (EAttribute) routineItemClass.getEStructuralFeature("builtIn"); //$NON-NLS-1$
    }

    @Override
    public EClass getJobletProcessItem() {
        return jobletProcessItemClass;
    }

    @Override
    public EReference getJobletProcessItem_JobletProcess() {
        return (EReference) jobletProcessItemClass.getEStructuralFeature("jobletProcess"); //$NON-NLS-1$
    }

    @Override
    public EClass getContextItem() {
        return contextItemClass;
    }

    @Override
    public EReference getContextItem_Context() {
        return (EReference) contextItemClass.getEStructuralFeature("context"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getContextItem_DefaultContext() {
        return (EAttribute) contextItemClass.getEStructuralFeature("defaultContext"); //$NON-NLS-1$
    }

    @Override
    public EClass getUser() {
        return userClass;
    }

    @Override
    public EAttribute getUser_Login() {
        return (EAttribute) userClass.getEStructuralFeature("login"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_Password() {
        return (EAttribute) userClass.getEStructuralFeature("password"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_FirstName() {
        return (EAttribute) userClass.getEStructuralFeature("firstName"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_LastName() {
        return (EAttribute) userClass.getEStructuralFeature("lastName"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_CreationDate() {
        return (EAttribute) userClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_DeleteDate() {
        return (EAttribute) userClass.getEStructuralFeature("deleteDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_Deleted() {
        return (EAttribute) userClass.getEStructuralFeature("deleted"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_Technical() {
        return (EAttribute) userClass.getEStructuralFeature("technical"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_Type() {
        return (EAttribute) userClass.getEStructuralFeature("type"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_AdditionnalData() {
        return (EAttribute) userClass.getEStructuralFeature("additionnalData"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_AuthenticationInfo() {
        return (EAttribute) userClass.getEStructuralFeature("authenticationInfo"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_GitAuthenticationInfo() {
        return (EAttribute) userClass.getEStructuralFeature("gitAuthenticationInfo"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_LdapId() {
        return (EAttribute) userClass.getEStructuralFeature("ldapId"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUser_LdapLogin() {
        return (EAttribute) userClass.getEStructuralFeature("ldapLogin"); //$NON-NLS-1$
    }

    @Override
    public EClass getProject() {
        return projectClass;
    }

    @Override
    public EAttribute getProject_Label() {
        return (EAttribute) projectClass.getEStructuralFeature("label"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_TechnicalLabel() {
        return (EAttribute) projectClass.getEStructuralFeature("technicalLabel"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_Description() {
        return (EAttribute) projectClass.getEStructuralFeature("description"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_Language() {
        return (EAttribute) projectClass.getEStructuralFeature("language"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_Local() {
        return (EAttribute) projectClass.getEStructuralFeature("local"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_Deleted() {
        return (EAttribute) projectClass.getEStructuralFeature("deleted"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_DeleteDate() {
        return (EAttribute) projectClass.getEStructuralFeature("deleteDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_CreationDate() {
        return (EAttribute) projectClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_ProductVersion() {
        return (EAttribute) projectClass.getEStructuralFeature("productVersion"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_Type() {
        return (EAttribute) projectClass.getEStructuralFeature("type"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_Url() {
        return (EAttribute) projectClass.getEStructuralFeature("url"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_BigData() {
        return (EAttribute) projectClass.getEStructuralFeature("bigData"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProject_MainBranch() {
        return (EAttribute) projectClass.getEStructuralFeature("mainBranch"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_Author() {
        return (EReference) projectClass.getEStructuralFeature("author"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_Folders() {
        return (EReference) projectClass.getEStructuralFeature("folders"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_ReferencedProjects() {
        return (EReference) projectClass.getEStructuralFeature("referencedProjects"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_AvailableRefProject() {
        return (EReference) projectClass.getEStructuralFeature("availableRefProject"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_MigrationTask() {
        return (EReference) projectClass.getEStructuralFeature("migrationTask"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_ItemsRelations() {
        return (EReference) projectClass.getEStructuralFeature("itemsRelations"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_TechnicalStatus() {
        return (EReference) projectClass.getEStructuralFeature("technicalStatus"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_DocumentationStatus() {
        return (EReference) projectClass.getEStructuralFeature("documentationStatus"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_SpagoBiServer() {
        return (EReference) projectClass.getEStructuralFeature("spagoBiServer"); //$NON-NLS-1$
    }

    @Override
    public EReference getProject_UserAuthorization() {
        return (EReference) projectClass.getEStructuralFeature("userAuthorization"); //$NON-NLS-1$
    }

    @Override
    public EClass getProjectReference() {
        return projectReferenceClass;
    }

    @Override
    public EReference getProjectReference_Project() {
        return (EReference) projectReferenceClass.getEStructuralFeature("project"); //$NON-NLS-1$
    }

    @Override
    public EReference getProjectReference_ReferencedProject() {
        return (EReference) projectReferenceClass.getEStructuralFeature("referencedProject"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProjectReference_Branch() {
        return (EAttribute) projectReferenceClass.getEStructuralFeature("branch"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getProjectReference_ReferencedBranch() {
        return (EAttribute) projectReferenceClass.getEStructuralFeature("referencedBranch"); //$NON-NLS-1$
    }

    @Override
    public EClass getMigrationTask() {
        return migrationTaskClass;
    }

    @Override
    public EAttribute getMigrationTask_Id() {
        return (EAttribute) migrationTaskClass.getEStructuralFeature("id"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getMigrationTask_Breaks() {
        return (EAttribute) migrationTaskClass.getEStructuralFeature("breaks"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getMigrationTask_Version() {
        return (EAttribute) migrationTaskClass.getEStructuralFeature("version"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getMigrationTask_Status() {
        return (EAttribute) migrationTaskClass.getEStructuralFeature("status"); //$NON-NLS-1$
    }

    @Override
    public EClass getItemRelations() {
        return itemRelationsClass;
    }

    @Override
    public EReference getItemRelations_BaseItem() {
        return (EReference) itemRelationsClass.getEStructuralFeature("baseItem"); //$NON-NLS-1$
    }

    @Override
    public EReference getItemRelations_RelatedItems() {
        return (EReference) itemRelationsClass.getEStructuralFeature("relatedItems"); //$NON-NLS-1$
    }

    @Override
    public EClass getItemRelation() {
        return itemRelationClass;
    }

    @Override
    public EAttribute getItemRelation_Id() {
        return (EAttribute) itemRelationClass.getEStructuralFeature("id"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItemRelation_Type() {
        return (EAttribute) itemRelationClass.getEStructuralFeature("type"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getItemRelation_Version() {
        return (EAttribute) itemRelationClass.getEStructuralFeature("version"); //$NON-NLS-1$
    }

    @Override
    public EClass getStatus() {
        return statusClass;
    }

    @Override
    public EAttribute getStatus_Code() {
        return (EAttribute) statusClass.getEStructuralFeature("code"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getStatus_Label() {
        return (EAttribute) statusClass.getEStructuralFeature("label"); //$NON-NLS-1$
    }

    @Override
    public EClass getSpagoBiServer() {
        return spagoBiServerClass;
    }

    @Override
    public EAttribute getSpagoBiServer_EngineName() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("engineName"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getSpagoBiServer_ShortDescription() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("shortDescription"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getSpagoBiServer_Host() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("host"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getSpagoBiServer_Port() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("port"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getSpagoBiServer_Login() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("login"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getSpagoBiServer_Password() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("password"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getSpagoBiServer_ApplicationContext() {
        return (EAttribute) spagoBiServerClass.getEStructuralFeature("applicationContext"); //$NON-NLS-1$
    }

    @Override
    public EClass getUserProjectAuthorization() {
        return userProjectAuthorizationClass;
    }

    @Override
    public EReference getUserProjectAuthorization_User() {
        return (EReference) userProjectAuthorizationClass.getEStructuralFeature("user"); //$NON-NLS-1$
    }

    @Override
    public EReference getUserProjectAuthorization_Project() {
        return (EReference) userProjectAuthorizationClass.getEStructuralFeature("project"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getUserProjectAuthorization_Type() {
        return (EAttribute) userProjectAuthorizationClass.getEStructuralFeature("type"); //$NON-NLS-1$
    }

    @Override
    public EEnum getFolderType() {
        return folderTypeEnum;
    }

    @Override
    public EEnum getUserProjectAuthorizationType() {
        return userProjectAuthorizationTypeEnum;
    }

    @Override
    public PropertiesFactory getPropertiesFactory() {
        return (PropertiesFactory) getEFactoryInstance();
    }

    @Override
    public EClass getCustomComponentSetting() {
        return customComponentSettingClass;
    }

    @Override
    public EClass getExecutionServer() {
        return executionServerClass;
    }

    @Override
    public EClass getExecutionVirtualServer() {
        return executionVirtualServerClass;
    }

    @Override
    public EClass getDatabaseConnectionItem() {
        return databaseConnectionItemClass;
    }

    @Override
    public EClass getSAPConnectionItem() {
        return sapConnectionItemClass;
    }

    @Override
    public EClass getBRMSConnectionItem() {
        return brmsConnectionItemClass;
    }
}
