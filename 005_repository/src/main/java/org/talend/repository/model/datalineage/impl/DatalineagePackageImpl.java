/*
 * Builds the Ecore metamodel for the data lineage elements in code: twenty-one EClasses held by
 * classifier id, their attributes and references, and two enums, then registers the package under
 * its namespace URI. init runs the steps in a fixed order. createPackageContents makes each meta
 * object with only its id, initializePackageContents then names, types and links them, and freeze
 * locks the result. The second step finds each feature by its position in the owning class, so the
 * order of creation in the first step and the index arguments in the second must match. The
 * getters hand out entries of the shared classes array.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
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
 * An implementation of the model <b>Package</b>. The classes are built in classifier id order, and each class lists
 * its own features after those of its super class, so the feature ids match the constants of DatalineagePackage.
 * Attributes that hold runtime objects (items, processes, images) are transient: they are not written out.
 */
public class DatalineagePackageImpl extends EPackageImpl implements DatalineagePackage {

    /**
     * Static and set before the contents are built, so later calls to init return the registered
     * package instead of building a second one.
     */
    private static boolean isInited = false;

    /**
     * One slot per classifier id from 0 to 20. The length must equal the number of entries in the
     * instanceClasses list in initializePackageContents, and the slots stay null until
     * createPackageContents runs.
     */
    private final EClass[] classes = new EClass[21];

    private EEnum columnOperationEEnum;

    private EEnum repositoryStateEEnum;

    /**
     * Per-instance guards that make createPackageContents and initializePackageContents run their
     * bodies only once.
     */
    private boolean isCreated = false;

    private boolean isInitialized = false;

    private DatalineagePackageImpl() {
        super(eNS_URI, DatalineageFactory.eINSTANCE);
    }

    /**
     * Creates, registers and initializes the package, once.
     */
    public static DatalineagePackage init() {
        if (isInited) {
            // Looks the package up by URI instead of keeping a static reference, so it relies on
            // the put at the end of the first call.
            return (DatalineagePackage) EPackage.Registry.INSTANCE.getEPackage(DatalineagePackage.eNS_URI);
        }
        Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
        // Reuses an instance already registered under the URI if it is of this class, otherwise
        // creates one; a registry value of another kind, such as a descriptor, is replaced by the
        // put below.
        DatalineagePackageImpl thePackage = (DatalineagePackageImpl) (registered instanceof DatalineagePackageImpl ? registered
                : new DatalineagePackageImpl());
        isInited = true;
        // Creation must come before initialization, because initialization reads the features by
        // index from the classes that creation filled.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        // Freezing after both steps marks the metamodel as finished before the registry makes it
        // public.
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(DatalineagePackage.eNS_URI, thePackage);
        return thePackage;
    }

    /**
     * Creates the meta objects: one EClass a classifier id, with its own features.
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        isCreated = true;
        for (int id = 0; id < classes.length; id++) {
            // createEClass records the id as the classifier id; the class gets its name later, in
            // initializePackageContents.
            classes[id] = createEClass(id);
        }
        // Within each class, the order of the create calls sets the index of each feature in
        // getEStructuralFeatures, and the attribute and reference helpers rely on those indices.
        createEAttribute(classes[ROOT_DATA_ELEMENT], ROOT_DATA_ELEMENT__SCREENSHOT);
        EClass data = classes[DATA_ELEMENT];
        createEAttribute(data, DATA_ELEMENT__TITLE);
        createEAttribute(data, DATA_ELEMENT__IMAGE);
        createEReference(data, DATA_ELEMENT__CHILDREN);
        createEReference(data, DATA_ELEMENT__PARENT);
        // Creates one attribute for each id from ANALYSIS_ITEM to ALIAS_NAME.
        // initializePackageContents expects seven of them, at indices 4 to 10, so these ids must
        // be consecutive and exactly seven.
        for (int id = DATA_ELEMENT__ANALYSIS_ITEM; id <= DATA_ELEMENT__ALIAS_NAME; id++) {
            createEAttribute(data, id);
        }
        createEAttribute(classes[REPOSITORY_DATA_ELEMENT], REPOSITORY_DATA_ELEMENT__STATE);
        createEAttribute(classes[JOB_DATA_ELEMENT], JOB_DATA_ELEMENT__PROCESS);
        createEAttribute(classes[JOB_DATA_ELEMENT], JOB_DATA_ELEMENT__OPENED);
        createEAttribute(classes[JOB_DATA_ELEMENT], JOB_DATA_ELEMENT__VERSION);
        createEAttribute(classes[CONTEXT_GROUP_DATA_ELEMENT], CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT);
        createEAttribute(classes[CONTEXT_PARAMETER_DATA_ELEMENT], CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER);
        createEAttribute(classes[CONTEXT_PARAMETER_DATA_ELEMENT], CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER);
        createEAttribute(classes[CONTEXT_PARAMETER_DATA_ELEMENT], CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE);
        createEAttribute(classes[ROUTINE_DATA_ELEMENT], ROUTINE_DATA_ELEMENT__SYSTEM);
        createEAttribute(classes[NODE_DATA_ELEMENT], NODE_DATA_ELEMENT__NODE);
        createEAttribute(classes[NODE_DATA_ELEMENT], NODE_DATA_ELEMENT__UNIQUE_NAME);
        createEAttribute(classes[NODE_DATA_ELEMENT], NODE_DATA_ELEMENT__LABEL);
        createEReference(classes[NODE_DATA_ELEMENT], NODE_DATA_ELEMENT__COLUMNS);
        createEReference(classes[MULTI_COLUMNS_DATA_ELEMENT], MULTI_COLUMNS_DATA_ELEMENT__COLUMNS);
        // The same range pattern gives indices 0 to 4, metadataColumn through expression, so these
        // ids must be consecutive too.
        for (int id = COLUMN_DATA_ELEMENT__METADATA_COLUMN; id <= COLUMN_DATA_ELEMENT__EXPRESSION; id++) {
            createEAttribute(classes[COLUMN_DATA_ELEMENT], id);
        }
        createEAttribute(classes[PARAMETER_DATA_ELEMENT], PARAMETER_DATA_ELEMENT__PARAMETER);
        createEAttribute(classes[PARAMETER_DATA_ELEMENT], PARAMETER_DATA_ELEMENT__VALUE);
        // Indices 0 to 2, in order: query, paramValue, sql.
        for (int id = QUERY_DATA_ELEMENT__QUERY; id <= QUERY_DATA_ELEMENT__SQL; id++) {
            createEAttribute(classes[QUERY_DATA_ELEMENT], id);
        }
        createEAttribute(classes[SCHEMA_DATA_ELEMENT], SCHEMA_DATA_ELEMENT__METADATA_TABLE);
        createEAttribute(classes[SCHEMA_DATA_ELEMENT], SCHEMA_DATA_ELEMENT__JOB_TABLE);
        // The columns reference sits at index 2, between attributes, and the reference helper's
        // cast needs it to stay at that position.
        createEReference(classes[SCHEMA_DATA_ELEMENT], SCHEMA_DATA_ELEMENT__COLUMNS);
        createEAttribute(classes[SCHEMA_DATA_ELEMENT], SCHEMA_DATA_ELEMENT__ANALYSIS_COLUMN);
        // Indices 0 to 2, in order: table, entry, columnsMap.
        for (int id = MAPPER_COLUMN_DATA_ELEMENT__TABLE; id <= MAPPER_COLUMN_DATA_ELEMENT__COLUMNS_MAP; id++) {
            createEAttribute(classes[MAPPER_COLUMN_DATA_ELEMENT], id);
        }
        createEAttribute(classes[CONNECTION_DATA_ELEMENT], CONNECTION_DATA_ELEMENT__CONNECTION);
        createEAttribute(classes[CODE_JAR_DATA_ELEMENT], CODE_JAR_DATA_ELEMENT__JAR_TYPE);

        // Classes with no create call above, such as ContextDataElement, PropertyDataElement and
        // ResourceDataElement, declare no features of their own. The enums come last and get their
        // literals in initializePackageContents.
        columnOperationEEnum = createEEnum(COLUMN_OPERATION);
        repositoryStateEEnum = createEEnum(REPOSITORY_STATE);
    }

    /**
     * Names the meta objects, sets their types and the super classes.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        // The name, prefix and URI come from the constants of DatalineagePackage.
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        EClass data = classes[DATA_ELEMENT];
        // Listed in classifier id order: entry id is the interface for classes[id]. A new class
        // needs its slot here and a larger classes array.
        Class<?>[] instanceClasses = { RootDataElement.class, DataElement.class, RepositoryDataElement.class,
                JobSettingParameterDataElement.class, JobDataElement.class, ContextDataElement.class,
                ContextGroupDataElement.class, ReferenceContextDataElement.class, ContextParameterDataElement.class,
                RoutineDataElement.class, NodeDataElement.class, MultiColumnsDataElement.class, ColumnDataElement.class,
                ParameterDataElement.class, PropertyDataElement.class, QueryDataElement.class, SchemaDataElement.class,
                MapperColumnDataElement.class, ConnectionDataElement.class, ResourceDataElement.class,
                CodeJarDataElement.class };
        for (int id = 0; id < classes.length; id++) {
            EClass superClass = data;
            // Property, query and schema elements extend RepositoryDataElement, and mapper columns
            // extend ColumnDataElement. Every other class extends DataElement, including
            // RootDataElement and RepositoryDataElement.
            if (id == PROPERTY_DATA_ELEMENT || id == QUERY_DATA_ELEMENT || id == SCHEMA_DATA_ELEMENT) {
                superClass = classes[REPOSITORY_DATA_ELEMENT];
            } else if (id == MAPPER_COLUMN_DATA_ELEMENT) {
                superClass = classes[COLUMN_DATA_ELEMENT];
            }
            // DataElement is the top of the hierarchy and gets no super type; every other class
            // gets exactly one.
            if (id != DATA_ELEMENT) {
                classes[id].getESuperTypes().add(superClass);
            }
            // Each class takes the simple name of its interface, for example
            // ContextParameterDataElement, and is neither abstract nor an interface.
            initEClass(classes[id], instanceClasses[id], instanceClasses[id].getSimpleName(), false, false, true);
        }

        EClassifier string = ecorePackage.getEString();
        EClassifier bool = ecorePackage.getEBoolean();
        // The index counts only the features a class declares itself. So RepositoryDataElement's
        // state is index 0, even though its feature id comes after the features inherited from
        // DataElement.
        attribute(ROOT_DATA_ELEMENT, 0, null, "screenshot"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 0, string, "title"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 1, null, "image"); //$NON-NLS-1$
        // children holds many DataElements by containment. parent holds a single DataElement and
        // is transient; no opposite end is passed for either of them.
        reference(DATA_ELEMENT, 2, data, "children", true); //$NON-NLS-1$
        reference(DATA_ELEMENT, 3, data, "parent", false); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 4, null, "analysisItem"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 5, null, "jobItem"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 6, bool, "needDisposeImage"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 7, bool, "enableHover"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 8, string, "name"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 9, string, "id"); //$NON-NLS-1$
        attribute(DATA_ELEMENT, 10, string, "aliasName"); //$NON-NLS-1$
        // A non-null type is used as given; state takes the RepositoryState enum created earlier.
        attribute(REPOSITORY_DATA_ELEMENT, 0, repositoryStateEEnum, "state"); //$NON-NLS-1$
        attribute(JOB_DATA_ELEMENT, 0, null, "process"); //$NON-NLS-1$
        attribute(JOB_DATA_ELEMENT, 1, bool, "opened"); //$NON-NLS-1$
        attribute(JOB_DATA_ELEMENT, 2, string, "version"); //$NON-NLS-1$
        attribute(CONTEXT_GROUP_DATA_ELEMENT, 0, bool, "defaultContext"); //$NON-NLS-1$
        attribute(CONTEXT_PARAMETER_DATA_ELEMENT, 0, null, "parameter"); //$NON-NLS-1$
        attribute(CONTEXT_PARAMETER_DATA_ELEMENT, 1, null, "repositoryParameter"); //$NON-NLS-1$
        attribute(CONTEXT_PARAMETER_DATA_ELEMENT, 2, bool, "simple"); //$NON-NLS-1$
        attribute(ROUTINE_DATA_ELEMENT, 0, bool, "system"); //$NON-NLS-1$
        attribute(NODE_DATA_ELEMENT, 0, null, "node"); //$NON-NLS-1$
        attribute(NODE_DATA_ELEMENT, 1, string, "uniqueName"); //$NON-NLS-1$
        attribute(NODE_DATA_ELEMENT, 2, string, "label"); //$NON-NLS-1$
        // Node, multi-column and schema elements each hold their columns as a contained list of
        // ColumnDataElement.
        reference(NODE_DATA_ELEMENT, 3, classes[COLUMN_DATA_ELEMENT], "columns", true); //$NON-NLS-1$
        reference(MULTI_COLUMNS_DATA_ELEMENT, 0, classes[COLUMN_DATA_ELEMENT], "columns", true); //$NON-NLS-1$
        attribute(COLUMN_DATA_ELEMENT, 0, null, "metadataColumn"); //$NON-NLS-1$
        attribute(COLUMN_DATA_ELEMENT, 1, null, "jobColumn"); //$NON-NLS-1$
        attribute(COLUMN_DATA_ELEMENT, 2, columnOperationEEnum, "operation"); //$NON-NLS-1$
        attribute(COLUMN_DATA_ELEMENT, 3, string, "literalOperation"); //$NON-NLS-1$
        attribute(COLUMN_DATA_ELEMENT, 4, string, "expression"); //$NON-NLS-1$
        attribute(PARAMETER_DATA_ELEMENT, 0, null, "parameter"); //$NON-NLS-1$
        attribute(PARAMETER_DATA_ELEMENT, 1, string, "value"); //$NON-NLS-1$
        attribute(QUERY_DATA_ELEMENT, 0, null, "query"); //$NON-NLS-1$
        attribute(QUERY_DATA_ELEMENT, 1, string, "paramValue"); //$NON-NLS-1$
        attribute(QUERY_DATA_ELEMENT, 2, string, "sql"); //$NON-NLS-1$
        attribute(SCHEMA_DATA_ELEMENT, 0, null, "metadataTable"); //$NON-NLS-1$
        attribute(SCHEMA_DATA_ELEMENT, 1, null, "jobTable"); //$NON-NLS-1$
        reference(SCHEMA_DATA_ELEMENT, 2, classes[COLUMN_DATA_ELEMENT], "columns", true); //$NON-NLS-1$
        attribute(SCHEMA_DATA_ELEMENT, 3, bool, "analysisColumn"); //$NON-NLS-1$
        attribute(MAPPER_COLUMN_DATA_ELEMENT, 0, null, "table"); //$NON-NLS-1$
        attribute(MAPPER_COLUMN_DATA_ELEMENT, 1, null, "entry"); //$NON-NLS-1$
        attribute(MAPPER_COLUMN_DATA_ELEMENT, 2, null, "columnsMap"); //$NON-NLS-1$
        attribute(CONNECTION_DATA_ELEMENT, 0, null, "connection"); //$NON-NLS-1$
        attribute(CODE_JAR_DATA_ELEMENT, 0, string, "jarType"); //$NON-NLS-1$

        initEEnum(columnOperationEEnum, ColumnOperation.class, "ColumnOperation"); //$NON-NLS-1$
        // Literals are added in the order of VALUES, which sets their order in the EEnum.
        for (ColumnOperation literal : ColumnOperation.VALUES) {
            addEEnumLiteral(columnOperationEEnum, literal);
        }
        initEEnum(repositoryStateEEnum, RepositoryState.class, "RepositoryState"); //$NON-NLS-1$
        for (RepositoryState literal : RepositoryState.VALUES) {
            addEEnumLiteral(repositoryStateEEnum, literal);
        }

        // createResource puts the package in a resource under its namespace URI, so its contents
        // can be resolved by that URI.
        createResource(eNS_URI);
    }

    /**
     * Initializes the index-th feature declared by a class as an attribute. A null type means a runtime object,
     * which is transient.
     */
    private void attribute(int classId, int index, EClassifier type, String name) {
        // The get and the cast fail with IndexOutOfBoundsException or ClassCastException if the
        // index does not point to an attribute that createPackageContents declared for this class.
        EAttribute attribute = (EAttribute) classes[classId].getEStructuralFeatures().get(index);
        boolean runtime = type == null;
        // Every attribute is optional and single-valued (0..1), changeable, not unsettable, not an
        // id, unique, ordered and not derived, with no default. Only the transient flag varies,
        // and it is taken from runtime.
        initEAttribute(attribute, runtime ? ecorePackage.getEJavaObject() : type, name, null, 0, 1,
                classes[classId].getInstanceClass(), runtime, false, true, false, false, true, false, true);
    }

    /**
     * Initializes the index-th feature declared by a class as a list of children (containment) or as a single
     * reference to the parent, which is transient since the containment already gives it.
     */
    private void reference(int classId, int index, EClass type, String name, boolean containment) {
        EReference reference = (EReference) classes[classId].getEStructuralFeatures().get(index);
        // Containment gives an unbounded list (upper bound -1) that is stored and resolves no
        // proxies. The non-containment case gives a single, transient reference that resolves
        // proxies. Both kinds are changeable, unique and ordered.
        initEReference(reference, type, null, name, null, 0, containment ? -1 : 1, classes[classId].getInstanceClass(),
                !containment, false, true, containment, !containment, false, true, false, true);
    }

    /**
     * Each getter returns the EClass built for its classifier id; the slot is null before
     * createPackageContents has run.
     */
    @Override
    public EClass getRootDataElement() {
        return classes[ROOT_DATA_ELEMENT];
    }

    @Override
    public EClass getDataElement() {
        return classes[DATA_ELEMENT];
    }

    @Override
    public EClass getRepositoryDataElement() {
        return classes[REPOSITORY_DATA_ELEMENT];
    }

    @Override
    public EClass getJobSettingParameterDataElement() {
        return classes[JOB_SETTING_PARAMETER_DATA_ELEMENT];
    }

    @Override
    public EClass getJobDataElement() {
        return classes[JOB_DATA_ELEMENT];
    }

    @Override
    public EClass getContextDataElement() {
        return classes[CONTEXT_DATA_ELEMENT];
    }

    @Override
    public EClass getContextGroupDataElement() {
        return classes[CONTEXT_GROUP_DATA_ELEMENT];
    }

    @Override
    public EClass getReferenceContextDataElement() {
        return classes[REFERENCE_CONTEXT_DATA_ELEMENT];
    }

    @Override
    public EClass getContextParameterDataElement() {
        return classes[CONTEXT_PARAMETER_DATA_ELEMENT];
    }

    @Override
    public EClass getRoutineDataElement() {
        return classes[ROUTINE_DATA_ELEMENT];
    }

    @Override
    public EClass getNodeDataElement() {
        return classes[NODE_DATA_ELEMENT];
    }

    @Override
    public EClass getMultiColumnsDataElement() {
        return classes[MULTI_COLUMNS_DATA_ELEMENT];
    }

    @Override
    public EClass getColumnDataElement() {
        return classes[COLUMN_DATA_ELEMENT];
    }

    @Override
    public EClass getParameterDataElement() {
        return classes[PARAMETER_DATA_ELEMENT];
    }

    @Override
    public EClass getPropertyDataElement() {
        return classes[PROPERTY_DATA_ELEMENT];
    }

    @Override
    public EClass getQueryDataElement() {
        return classes[QUERY_DATA_ELEMENT];
    }

    @Override
    public EClass getSchemaDataElement() {
        return classes[SCHEMA_DATA_ELEMENT];
    }

    @Override
    public EClass getMapperColumnDataElement() {
        return classes[MAPPER_COLUMN_DATA_ELEMENT];
    }

    @Override
    public EClass getConnectionDataElement() {
        return classes[CONNECTION_DATA_ELEMENT];
    }

    @Override
    public EClass getResourceDataElement() {
        return classes[RESOURCE_DATA_ELEMENT];
    }

    @Override
    public EClass getCodeJarDataElement() {
        return classes[CODE_JAR_DATA_ELEMENT];
    }

    /**
     * The two enum getters return the EEnums made in createPackageContents, or null before it has
     * run.
     */
    @Override
    public EEnum getColumnOperation() {
        return columnOperationEEnum;
    }

    @Override
    public EEnum getRepositoryState() {
        return repositoryStateEEnum;
    }

    @Override
    public DatalineageFactory getDatalineageFactory() {
        // The factory was set from DatalineageFactory.eINSTANCE in the constructor; the cast gives
        // callers the model's own factory interface.
        return (DatalineageFactory) getEFactoryInstance();
    }

} // DatalineagePackageImpl
