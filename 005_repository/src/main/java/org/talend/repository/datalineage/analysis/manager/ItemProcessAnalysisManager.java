/*
 * Builds the data-lineage tree that shows where one repository object is used inside a single
 * job's process model. The object can be a context, a property connection, a validation rule, a
 * schema, a query, a called job, a joblet, an SAP function or an SQL template. Each retrieve
 * override walks the process nodes, or its contexts, and wraps every node in a NodeDataElement. It
 * attaches a child only where a parameter matches the analysed id, item or element, then passes
 * the node element to DataLineageManager.checkAndAddChildren on the root data element. All state
 * comes from the superclass accessors (getProcessType, getItem, getElement, getColumn, getId,
 * getDataElement), and analysis refuses to start when there is no process type.
 */
package org.talend.repository.datalineage.analysis.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.language.LanguageManager;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.core.model.utils.ParameterValueUtil;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.service.IDesignerMapperService;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.components.EmfComponent;
import org.talend.designer.core.model.metadata.MetadataEmfFactory;
import org.talend.designer.core.model.metadata.RepositoryObjectHelper;
import org.talend.designer.core.model.utils.emf.talendfile.AbstractExternalData;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.repository.ProjectManager;
import org.talend.repository.datalineage.analysis.model.context.ContextComparator;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.repository.model.datalineage.ContextDataElement;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.ContextParameterDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.JobSettingParameterDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.ParameterDataElement;
import org.talend.repository.model.datalineage.PropertyDataElement;
import org.talend.repository.model.datalineage.QueryDataElement;
import org.talend.repository.model.datalineage.ReferenceContextDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * Process-model flavour of ProcessAnalysisManager: every lookup reads the EMF ProcessType
 * directly, through raw node and parameter lists cast to NodeType and ElementParameterType.
 */
public class ItemProcessAnalysisManager extends ProcessAnalysisManager {

    public ItemProcessAnalysisManager(DataElement dataElement, Object process, Item item, EObject element, EObject column,
            String id, ERepositoryObjectType objectType) {
        // All arguments go to the superclass unchanged; the retrieve methods read them back
        // through its getters.
        super(dataElement, process, item, element, column, id, objectType);
    }

    @Override
    public boolean analysis() {
        // Each retrieve method below dereferences getProcessType() without a null check, so a
        // missing process stops the analysis here with false.
        if (getProcessType() == null) {
            return false;
        }
        return super.analysis();
    }

    @Override
    protected void retrieveContext() {
        ProcessType processType = getProcessType();
        ContextDataElement contextDataElement = DatalineageFactory.eINSTANCE.createContextDataElement();
        ReferenceContextDataElement refcontextDataElement = DatalineageFactory.eINSTANCE
                .createReferenceContextDataElement();
        // Stays true until the first context that passes the name filter has been processed,
        // because skipped contexts reach continue before first is cleared. Usage references are
        // therefore gathered once per parameter and not once per context.
        boolean first = true;
        for (ContextType context : processType.getContext()) {
            // When a specific context was selected, only the context with the same name is kept.
            // For example, an element named Prod yields a single Prod group even if the job also
            // has Default and Dev.
            if (getElement() != null && getElement() instanceof ContextType) {
                if (!context.getName().equals(((ContextType) getElement()).getName())) {
                    continue;
                }
            }
            boolean defaultContext = context.getName().equals(processType.getDefaultContext());
            ContextGroupDataElement contextGroupElement = DatalineageFactory.eINSTANCE.createContextGroupDataElement();
            contextGroupElement.setName(context.getName());
            contextGroupElement.setDefaultContext(defaultContext);
            contextGroupElement.setTitle(contextGroupElement.getName());
            for (Object parameterType : context.getContextParameter()) {
                ContextParameterType param = (ContextParameterType) parameterType;
                // In single-parameter mode the column is a ContextParameterType, and only the job
                // parameter with its name, linked to the analysed item, is listed. It is paired
                // with that column as its counterpart.
                if (analysisContextParam()) {
                    if (param.getName().equals(((ContextParameterType) getColumn()).getName())
                            && validParameter(param, getItem())) {
                        ContextParameterDataElement paramElemnt = DatalineageFactory.eINSTANCE
                                .createContextParameterDataElement();
                        paramElemnt.setParameters(param, getColumn());
                        contextGroupElement.addChildren(paramElemnt);
                        if (first) {
                            retrieveContextInParameters(refcontextDataElement, processType, param);
                        }
                    }
                } else {
                    // In whole-item mode every parameter linked to the item is listed. getItem()
                    // is cast to ContextItem, so this branch needs a context item.
                    if (validParameter(param, getItem())) {
                        // Finds the item's context with the same name as the job context, then the
                        // parameter with the same name inside it, so each job parameter can be
                        // shown beside its repository definition.
                        ContextType contextType = ContextUtils.getContextTypeByName(((ContextItem) getItem()).getContext(),
                                context.getName());
                        ContextParameterType contextParameterType = ContextUtils.getContextParameterTypeByName(contextType,
                                param.getName());
                        ContextParameterDataElement paramElemnt = DatalineageFactory.eINSTANCE
                                .createContextParameterDataElement();
                        paramElemnt.setParameters(param, contextParameterType);
                        contextGroupElement.addChildren(paramElemnt);
                        if (first) {
                            retrieveContextInParameters(refcontextDataElement, processType, param);
                        }
                    }
                }
            }
            // The group is handed over after all its parameters have been examined, including a
            // group that received no children.
            DataLineageManager.checkAndAddChildren(contextDataElement, contextGroupElement);
            first = false;
        }
        // The reference branch is added once, after every group, so it carries usages found only
        // during the first processed context.
        DataLineageManager.checkAndAddChildren(contextDataElement, refcontextDataElement);
        // Children end in the order ContextComparator defines, not in insertion order.
        contextDataElement.sortChildren(new ContextComparator<DataElement>());
        contextDataElement.setId(getId());
        DataLineageManager.checkAndAddChildren(getDataElement(), contextDataElement);
    }

    /**
     * A parameter belongs to the analysed item only when its repository context id equals the
     * item's property id; a null item or parameter gives false without any comparison.
     */
    private boolean validParameter(ContextParameterType param, Item item) {
        if (item == null || param == null) {
            return false;
        }
        if (item.getProperty().getId().equals(param.getRepositoryContextId())) {
            return true;
        }
        return false;
    }

    /**
     * Builds one simple parameter element whose children are a job-settings element, always at
     * index 0, followed by one node element per process node. Each of these holds the parameters
     * whose values reference the context parameter.
     */
    private void retrieveContextInParameters(DataElement paramDataElement, ProcessType process, ContextParameterType param) {
        ContextParameterDataElement oneParmElemnt = DatalineageFactory.eINSTANCE.createContextParameterDataElement();
        oneParmElemnt.setParameters(param, null);
        oneParmElemnt.setSimple(true);
        // contextCode is the scripted reference to the parameter in the current generation
        // language, and it is the text searched for in parameter values and binary node data.
        String contextCode = ContextParameterUtils.getNewScriptCode(param.getName(), LanguageManager.getCurrentLanguage());
        JobSettingParameterDataElement jobSettingElement = DatalineageFactory.eINSTANCE
                .createJobSettingParameterDataElement();
        Object paramObject;
        // Process-level parameters are the job settings; a parameter becomes a child when
        // ParameterValueUtil.isUseData reports that its value uses contextCode.
        for (Object o : process.getParameters().getElementParameter()) {
            paramObject = o;
            ElementParameterType elemParam = (ElementParameterType) paramObject;
            if (ParameterValueUtil.isUseData(elemParam, contextCode)) {
                ParameterDataElement paramElement = DatalineageFactory.eINSTANCE.createParameterDataElement();
                paramElement.setParameters(elemParam);
                jobSettingElement.addChildren(paramElement);
            }
        }
        // Index 0 places the job-settings entry ahead of the node entries added in the loop below.
        DataLineageManager.checkAndAddChildren(oneParmElemnt, jobSettingElement, 0);
        for (Object o : process.getNode()) {
            NodeType node = (NodeType) o;
            NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
            nodeElement.setParameters(node);
            // Nodes without binary data are checked parameter by parameter. Nodes with binary data
            // are checked as a whole by searching the bytes as text, and a hit is recorded as a
            // nested copy of the node element.
            if (node.getBinaryData() == null) {
                for (Object object : node.getElementParameter()) {
                    ElementParameterType elemParam = (ElementParameterType) object;
                    if (ParameterValueUtil.isUseData(elemParam, contextCode)) {
                        ParameterDataElement paramElement = DatalineageFactory.eINSTANCE.createParameterDataElement();
                        paramElement.setParameters(elemParam);
                        nodeElement.addChildren(paramElement);
                    }
                }
            } else {
                // new String(byte[]) decodes with the platform default charset before the text
                // search.
                if (ParameterValueUtil.valueContains(new String(node.getBinaryData()), contextCode)) {
                    NodeDataElement enpElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
                    enpElement.setParameters(node);
                    nodeElement.addChildren(enpElement);
                }
            }
            // Every node element is passed on, whether or not any parameter matched.
            DataLineageManager.checkAndAddChildren(oneParmElemnt, nodeElement);
        }
        DataLineageManager.checkAndAddChildren(paramDataElement, oneParmElemnt);
    }

    @Override
    protected void retrieveProperty() {
        ProcessType processType = getProcessType();
        for (Object o : processType.getNode()) {
            NodeType node = (NodeType) o;
            NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
            nodeElement.setParameters(node);
            for (Object paramObject : node.getElementParameter()) {
                ElementParameterType repositoryTypeParam = (ElementParameterType) paramObject;
                if (repositoryTypeParam.getName().endsWith(":" + EParameterName.PROPERTY_TYPE.getName())) {
                    // The prefix is the text before the first colon. A parameter named "PROPERTY:"
                    // plus the PROPERTY_TYPE name gives the prefix "PROPERTY", and that prefix is
                    // used to build the name of the matching value parameter.
                    String name = repositoryTypeParam.getName().split(":")[0];
                    if (repositoryTypeParam == null || !"REPOSITORY".equals(repositoryTypeParam.getValue())) {
                        continue;
                    }
                    // only the first matching repository value parameter is checked
                    for (Object nextParamObject : node.getElementParameter()) {
                        ElementParameterType repositoryTypeValueParam = (ElementParameterType) nextParamObject;
                        if (repositoryTypeValueParam.getName()
                                .equals(name + ":" + EParameterName.REPOSITORY_PROPERTY_TYPE.getName())) {
                            String repositoryIdOrValue = repositoryTypeValueParam.getValue();
                            // The value parameter holds the repository id of the connection, and
                            // only an exact match with getId() adds a property child.
                            if (repositoryIdOrValue.equals(getId())) {
                                PropertyDataElement propertyElement = DatalineageFactory.eINSTANCE.createPropertyDataElement();
                                propertyElement.setParameters(node, getItem());
                                // The alias shown in the tree is the repository label of the
                                // analysed item, not the node's own label.
                                propertyElement.setAliasName(RepositoryObjectHelper.getRepositoryLabel(getItem()));
                                nodeElement.addChildren(propertyElement);
                            }
                            // A node with several property prefixes, each set to REPOSITORY, can
                            // still gain one property child per prefix, because the outer loop
                            // keeps scanning.
                            break;
                        }
                    }
                }
            }
            // The node element is handed on even when no property child was added.
            DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
        }
    }

    @Override
    protected void retrieveValidationRules() {
        ProcessType processType = getProcessType();
        for (Object o : processType.getNode()) {
            NodeType node = (NodeType) o;
            NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
            nodeElement.setParameters(node);
            Map<String, ElementParameterType> finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                    "VALIDATION_RULE_TYPE", EParameterName.VALIDATION_RULE_TYPE.getName(),
                    EParameterName.REPOSITORY_VALIDATION_RULE_TYPE.getName());
            ElementParameterType parameterType = finParameters.get("VALIDATION_RULE_TYPE:"
                    + EParameterName.VALIDATION_RULE_TYPE.getName());
            if (parameterType != null && "REPOSITORY".equals(parameterType.getValue())) {
                parameterType = finParameters.get("VALIDATION_RULE_TYPE:"
                        + EParameterName.REPOSITORY_VALIDATION_RULE_TYPE.getName());
                // A null getId() skips the comparison, so no rule child can be produced without an
                // analysed id.
                if (parameterType != null && getId() != null && parameterType.getValue().equals(getId())) {
                    PropertyDataElement propertyElement = DatalineageFactory.eINSTANCE.createPropertyDataElement();
                    propertyElement.setParameters(node, getItem());
                    nodeElement.addChildren(propertyElement);
                }
            }
            DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
        }
    }

    @Override
    @Deprecated
    protected void retrieveSchema() {
        ProcessType processType = getProcessType();
        for (Object nodeObj : processType.getNode()) {
            NodeType node = (NodeType) nodeObj;
            NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
            nodeElement.setParameters(node);
            // tSAP components are not analyzed
            if (!node.getComponentName().startsWith("tSAP")) {
                // Walks the SCHEMAS table values and stops at the first REPOSITORY SCHEMA entry
                // whose value matches a metadata name or label on the node.
                if (isMultSchemaNodeInRepository(node)) {
                    Map<String, ElementParameterType> finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                            "SCHEMAS", EParameterFieldType.TABLE);
                    if (finParameters != null) {
                        ElementParameterType parameterType = finParameters.get("SCHEMAS");
                        if (parameterType != null) {
                            List<ElementValueType> values = parameterType.getElementValue();
                            for (ElementValueType v : values) {
                                if ("REPOSITORY".equals(v.getType()) && "SCHEMA".equals(v.getElementRef())) {
                                    if (analysisSchema(nodeElement, node, v.getValue(), true)) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (isTMapSchemaNodeInRepository(node)) {
                    // getMapperSchemaIds keeps only ids equal to getId() and drops duplicates, so
                    // this loop runs once at most. The mapper service is queried twice for such a
                    // node, once in the check above and once here.
                    List<String> schemaIds = getMapperSchemaIds(node);
                    for (String schemaId : schemaIds) {
                        analysisTMapSchema(nodeElement, schemaId, false);
                    }
                } else {
                    // Components that expose no SCHEMA-prefixed type parameters are retried with
                    // the SCHEMA_FLOW prefix, and the chosen prefix is reused to build both keys
                    // below.
                    String prefixSchemaParamName = "SCHEMA";
                    Map<String, ElementParameterType> finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                            prefixSchemaParamName, EParameterName.SCHEMA_TYPE.getName(),
                            EParameterName.REPOSITORY_SCHEMA_TYPE.getName());
                    if (finParameters.isEmpty()) {
                        prefixSchemaParamName = "SCHEMA_FLOW";
                        finParameters = DataHelper.findMultiParameters(node.getElementParameter(), prefixSchemaParamName,
                                EParameterName.SCHEMA_TYPE.getName(), EParameterName.REPOSITORY_SCHEMA_TYPE.getName());
                    }
                    ElementParameterType parameterType = finParameters.get(prefixSchemaParamName + ":"
                            + EParameterName.SCHEMA_TYPE.getName());
                    if (parameterType != null && "REPOSITORY".equals(parameterType.getValue())) {
                        parameterType = finParameters.get(prefixSchemaParamName + ":"
                                + EParameterName.REPOSITORY_SCHEMA_TYPE.getName());
                        // A schema child is added only when the schema type is REPOSITORY, the
                        // stored repository schema id equals getId(), and the analysed element is
                        // a MetadataTable.
                        if (parameterType != null && getId() != null && parameterType.getValue().equals(getId())) {

                            if (getElement() instanceof MetadataTable) {
                                finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                                        EParameterName.UNIQUE_NAME.getName());
                                if (finParameters != null) {
                                    ElementParameterType uniqueNameParameterType = finParameters
                                            .get(EParameterName.UNIQUE_NAME.getName());
                                    if (uniqueNameParameterType != null) {
                                        // First the node's metadata is matched by the node's
                                        // unique name, comparing names only because withLabel is
                                        // false.
                                        analysisSchema(nodeElement, node, uniqueNameParameterType.getValue(), false);
                                    }
                                }
                                // fall back to the label of the repository table
                                if (nodeElement.getChildren().isEmpty() && parameterType != null
                                        && getElement() instanceof MetadataTable) {
                                    analysisSchema(nodeElement, node, ((MetadataTable) getElement()).getLabel(), true);
                                }
                            }

                        }

                    }
                }
            }
            DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
        }
    }

    /**
     * Scans every metadata block of the node and keeps the last one whose name, or label when
     * withLabel is set, equals schemaName. It converts that block through MetadataEmfFactory into
     * a metadata table, wraps it as a schema child and returns true; it returns false when nothing
     * matched.
     */
    private boolean analysisSchema(NodeDataElement nodeElement, NodeType node, String schemaName, boolean withLabel) {
        MetadataEmfFactory metadataEmf = new MetadataEmfFactory();
        MetadataType meta = null, metadataType = null;
        for (Object metaone : node.getMetadata()) {
            meta = (MetadataType) metaone;
            if (meta.getName().equals(schemaName) || (withLabel && meta.getLabel().equals(schemaName))) {
                // the last matching metadata is used
                metadataType = meta;
            }
        }
        if (metadataType != null) {
            metadataEmf.setMetadataType(metadataType);
            SchemaDataElement schemaElement = createSchemaElement(metadataEmf.getMetadataTable());
            nodeElement.addChildren(schemaElement);
            return true;
        }
        return false;
    }

    private void analysisTMapSchema(NodeDataElement nodeElement, String schemaId, boolean withLabel) {
        // The schema is loaded from the repository by its id, not from the node's own metadata,
        // and wrapped with the analysed element and the superclass's column-analysis flag.
        IMetadataTable schema = MetadataToolHelper.getMetadataFromRepository(schemaId);
        SchemaDataElement schemaElement = DatalineageFactory.eINSTANCE.createSchemaDataElement();
        schemaElement.setParameters(getElement(), schema, analysisMetadataColumn());
        nodeElement.addChildren(schemaElement);
    }

    /**
     * check if it is a multi-schema node in repository
     */
    private boolean isMultSchemaNodeInRepository(NodeType node) {
        // True only for an EmfComponent with multi-schema output whose PROPERTY type is REPOSITORY
        // and whose repository property id equals the analysed item's property id; the check uses
        // the item id, not getId().
        IComponent component = ComponentsFactoryProvider.getInstance().get(node.getComponentName());
        if (component != null && component instanceof EmfComponent) {
            if (((EmfComponent) component).isMultiSchemaOutput()) {
                Map<String, ElementParameterType> finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                        "PROPERTY", EParameterName.PROPERTY_TYPE.getName(), EParameterName.REPOSITORY_PROPERTY_TYPE.getName());
                ElementParameterType parameterType = finParameters.get("PROPERTY:" + EParameterName.PROPERTY_TYPE.getName());
                if (parameterType != null && "REPOSITORY".equals(parameterType.getValue())) {
                    parameterType = finParameters.get("PROPERTY:" + EParameterName.REPOSITORY_PROPERTY_TYPE.getName());
                    // A null item makes the whole check false instead of comparing against a
                    // missing id.
                    if (parameterType != null && getItem() != null && parameterType.getValue().equals(getItem().getProperty().getId())) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    private boolean isTMapSchemaNodeInRepository(NodeType node) {
        // A node counts as mapper-based exactly when its mapper data references the analysed
        // schema id.
        List<String> schemaIds = this.getMapperSchemaIds(node);
        if (schemaIds.size() > 0) {
            return true;
        }
        return false;
    }

    private List<String> getMapperSchemaIds(NodeType node) {
        // The list stays empty when the mapper service is not registered, when the node or its
        // node data is null, or when the service reports no repository schema ids.
        List<String> ids = new ArrayList<String>();
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IDesignerMapperService.class)) {
            IDesignerMapperService service = (IDesignerMapperService) GlobalServiceRegister.getDefault().getService(
                    IDesignerMapperService.class);
            if (service != null && node != null && node.getNodeData() != null) {
                AbstractExternalData nodeData = node.getNodeData();
                List<String> schemaIds = service.getRepositorySchemaIds(nodeData);
                if (schemaIds != null && schemaIds.size() > 0) {
                    for (String schemaId : schemaIds) {
                        if (schemaId != null && schemaId.equals(getId())) { // find the tmap related to current schema
                            // id
                            if (!ids.contains(schemaId)) {
                                ids.add(schemaId);
                            }
                        }
                    }
                    // Because of the equality filter, the returned list holds getId() once or is
                    // empty.
                    return ids;
                }
            }
        }
        return ids;

    }

    @Override
    protected void retrieveQuery() {
        ProcessType processType = getProcessType();
        for (Object nodeObj : processType.getNode()) {
            NodeType node = (NodeType) nodeObj;
            NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
            nodeElement.setParameters(node);
            Map<String, ElementParameterType> finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                    "QUERYSTORE", EParameterName.QUERYSTORE_TYPE.getName(), EParameterName.REPOSITORY_QUERYSTORE_TYPE.getName());
            ElementParameterType parameterType = finParameters.get("QUERYSTORE:" + EParameterName.QUERYSTORE_TYPE.getName());
            if (parameterType != null && "REPOSITORY".equals(parameterType.getValue())) {
                parameterType = finParameters.get("QUERYSTORE:" + EParameterName.REPOSITORY_QUERYSTORE_TYPE.getName());
                if (parameterType != null && getId() != null && parameterType.getValue().equals(getId())) {
                    finParameters = DataHelper.findMultiParameters(node.getElementParameter(), "QUERY",
                            EParameterFieldType.MEMO_SQL);
                    parameterType = finParameters.get("QUERY");
                    // A node without a QUERY parameter still gets a query child, with an empty SQL
                    // string.
                    String value = "";
                    if (parameterType != null) {
                        value = parameterType.getValue();
                    }
                    QueryDataElement queryElement = DatalineageFactory.eINSTANCE.createQueryDataElement();
                    queryElement.setParameters(getElement(), value);
                    queryElement.setId(getId());
                    // getElement() is cast to Query for the alias label, so this path expects the
                    // analysed element to be a query or null.
                    queryElement.setAliasName(RepositoryObjectHelper.getRepositoryLabel(getItem(), (Query) getElement()));
                    nodeElement.addChildren(queryElement);
                }
            }
            DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
        }
    }

    @Override
    protected void retrieveRunJobComponent() {
        ProcessType processType = getProcessType();
        for (Object obj : processType.getNode()) {
            NodeType node = (NodeType) obj;

            NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
            nodeElement.setParameters(node);
            if ("tRunJob".equals(node.getComponentName())) {
                if (node instanceof NodeType) {
                    // The label is replaced before any id is compared, so every tRunJob node shows
                    // the analysed item's label whether or not it ends up with a job child.
                    nodeElement.setLabel(getItem().getProperty().getLabel());
                }
                Map<String, ElementParameterType> finParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                        "PROCESS", EParameterName.PROCESS_TYPE_PROCESS.getName());
                ElementParameterType processParamType = finParameters.get("PROCESS:"
                        + EParameterName.PROCESS_TYPE_PROCESS.getName());

                if (processParamType != null && processParamType.getValue() != null) {
                    // For example, a value of "a;b" yields the candidate ids a and b, which are
                    // checked in that order.
                    List<String> relatedIds = Arrays.asList(processParamType.getValue().split(";"));
                    if (getId() != null) {
                        for (String relatedId : relatedIds) {
                            String projectLabel = ProcessUtils.getProjectLabelFromItemId(relatedId);
                            // When an id carries a project label, the bare id is used for
                            // comparison. If that project is known and differs from the analysed
                            // item's project, the candidate is skipped even when the bare ids are
                            // equal.
                            if (projectLabel != null) {
                                relatedId = ProcessUtils.getPureItemId(relatedId);
                                if (ProjectManager.getInstance().getProjectFromProjectTechLabel(projectLabel) != null) {
                                    Project itemProject = ProjectManager.getInstance().getProject(getItem().getProperty());
                                    // if the project are not the same, will not consider them as the same job
                                    if (itemProject != null && !projectLabel.equals(itemProject.getTechnicalLabel())) {
                                        continue;
                                    }
                                }
                            }
                            // The first candidate that ProcessUtils.isSameProperty accepts adds
                            // one job child and ends the search for this node.
                            if (ProcessUtils.isSameProperty(relatedId, getId(), true)) {
                                JobDataElement jobElement = DatalineageFactory.eINSTANCE.createJobDataElement();
                                jobElement.setParameters(getItem());
                                nodeElement.addChildren(jobElement);
                                break;
                            }
                        }
                    }
                }
            }
            // Every node, tRunJob or not, is passed on.
            DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
        }
    }

    @Override
    protected void retrieveJoblet() {
        // A null item returns early, because both the name match and the job child need the item's
        // property.
        if (getItem() == null) {
            return;
        }
        ProcessType processType = getProcessType();
        for (Object obj : processType.getNode()) {
            NodeType node = (NodeType) obj;

            if (node.getComponentName().equals(this.getItem().getProperty().getLabel())) {
                NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
                nodeElement.setParameters(node);
                JobDataElement jobElement = DatalineageFactory.eINSTANCE.createJobDataElement();
                jobElement.setParameters(getItem());
                nodeElement.addChildren(jobElement);
                DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
            }
        }
    }

    @Override
    protected void retrieveSAPFunction() {
        // Runs only when the analysed element is an SAP function unit; its name is compared
        // against the SAP_FUNCTION parameters of tSAP nodes.
        if (getElement() == null || !(getElement() instanceof SAPFunctionUnit)) {
            return;
        }
        String funName = ((SAPFunctionUnit) getElement()).getName();
        ProcessType processType = getProcessType();
        for (Object obj : processType.getNode()) {
            NodeType node = (NodeType) obj;
            if (node.getComponentName().startsWith("tSAP")) {
                Map<String, ElementParameterType> multiParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                        EParameterName.SAP_FUNCTION.getName());
                // Nodes without any SAP_FUNCTION parameter are not added to the tree at all,
                // unlike the other retrieve methods.
                if (!multiParameters.isEmpty()) {
                    NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
                    nodeElement.setParameters(node);
                    for (ElementParameterType param : multiParameters.values()) {
                        // The stored value is compared after TalendTextUtils.removeQuotes, so a
                        // quoted function name can still match the unquoted name of the unit. Each
                        // matching parameter adds its own child.
                        String value = TalendTextUtils.removeQuotes(param.getValue());
                        if (value.equals(funName)) {
                            DataElement funElem = DatalineageFactory.eINSTANCE.createDataElement();
                            funElem.setTitle(funName);
                            funElem.setImage(CoreImageProvider.getImage(ERepositoryObjectType.METADATA_SAP_FUNCTION));
                            nodeElement.addChildren(funElem);
                        }
                    }
                    DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
                }
            }
        }
    }

    @Override
    protected void retrieveSQLTemplate() {
        String id = getId();
        // A null id stops the scan, because matching relies on id.equals.
        if (id == null) {
            return;
        }
        ProcessType processType = getProcessType();
        for (Object obj : processType.getNode()) {
            NodeType node = (NodeType) obj;
            // Only nodes that carry SQLPATTERN_VALUE parameters are examined and added.
            Map<String, ElementParameterType> multiParameters = DataHelper.findMultiParameters(node.getElementParameter(),
                    EParameterName.SQLPATTERN_VALUE.getName());
            if (!multiParameters.isEmpty()) {
                NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
                nodeElement.setParameters(node);
                for (ElementParameterType param : multiParameters.values()) {
                    for (Object o : param.getElementValue()) {
                        ElementValueType evt = (ElementValueType) o;
                        // Each table row whose element reference is SQLPATTERNLIST and whose value
                        // equals the analysed id adds a child titled with the item's label and
                        // carrying that id.
                        if (evt.getElementRef().equals("SQLPATTERNLIST") && id.equals(evt.getValue())) {
                            DataElement sqlTempElem = DatalineageFactory.eINSTANCE.createDataElement();
                            sqlTempElem.setTitle(getItem().getProperty().getLabel());
                            sqlTempElem.setImage(CoreImageProvider.getImage(ERepositoryObjectType.SQLPATTERNS));
                            sqlTempElem.setId(id);
                            nodeElement.addChildren(sqlTempElem);
                        }
                    }
                }
                DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
            }
        }
    }
}
