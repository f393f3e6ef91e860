/*
 * Gathers in one place the fixed strings and numbers used by the automatic merge code: option
 * keys, ordering weights for extractors, analysers and executions, node paths into parsed model
 * documents, attribute names and project-relative file paths. It holds no state and declares no
 * methods, so there is no call order to respect. Node paths begin with "#document" followed by
 * dot-separated segments. Many come in pairs: an element path, and the same path with a final
 * attribute segment such as "xmi:id", "id", "internalId" or "href", or with "#text" to select
 * element text.
 */
package org.talend.repository.gitmerge.automerge;

/**
 * Every member is a public static final constant expression, so javac copies its value into each
 * class that reads it; after changing a value here, recompile all users, or they keep the old one.
 */
public class AutoMergeConsts {

	// options

	public static final String OPTION_RESOLVE_PROJECT_POM = "talend.studio.git.autoMerge.resolveProjectPom"; //$NON-NLS-1$

	/**
	 * Option keys share the "talend.studio.git.autoMerge" prefix; only the key text is defined
	 * here, and how or where its value is read is decided elsewhere.
	 */
	public static final String OPTION_DEBUG = "talend.studio.git.autoMerge.debug"; //$NON-NLS-1$

	public static final String OPTION_ENABLE_LOG = "talend.studio.git.autoMerge.enableLog"; //$NON-NLS-1$

	/**
	 * Counterpart of OPTION_RESOLVE_PROJECT_POM: that key ends in "resolveProjectPom" and this one
	 * in "resolveProcessPoms", so the project pom and the process poms have separate switches.
	 */
	public static final String OPTION_RESOLVE_PROCESS_POMS = "talend.studio.git.autoMerge.resolveProcessPoms"; //$NON-NLS-1$

	public static final String OPTION_AUTO_MERGE_USE_EXTESION = "talend.studio.git.autoMerge.useExtension"; //$NON-NLS-1$

	/**
	 * This key and the next share the "analyse.multiThread" segment, so the enable flag and the
	 * pool-size limit sit together under one key prefix.
	 */
	public static final String OPTION_ANALYSE_MUTLTI_THREAD_ENABLE = "talend.studio.git.autoMerge.analyse.multiThread.enable"; //$NON-NLS-1$

	public static final String OPTION_ANALYSE_MUTLTI_THREAD_MAX_POOL_SIZE = "talend.studio.git.autoMerge.analyse.multiThread.maxPoolSize"; //$NON-NLS-1$

	/**
	 * Four ignore keys follow, one for each pairing of "properties" or "item" with "bothAdd" or
	 * "modified", e.g. this one is properties plus bothAdd and the one at the item/modified
	 * position ends "item.ignores.modified".
	 */
	public static final String OPTION_ANALYSE_PROPERTIES_IGNORES_BOTH_ADD = "talend.studio.git.autoMerge.analyse.properties.ignores.bothAdd"; //$NON-NLS-1$

	public static final String OPTION_ANALYSE_PROPERTIES_IGNORES_MODIFIED = "talend.studio.git.autoMerge.analyse.properties.ignores.modified"; //$NON-NLS-1$

	public static final String OPTION_ANALYSE_ITEM_IGNORES_BOTH_ADD = "talend.studio.git.autoMerge.analyse.item.ignores.bothAdd"; //$NON-NLS-1$

	public static final String OPTION_ANALYSE_ITEM_IGNORES_MODIFIED = "talend.studio.git.autoMerge.analyse.item.ignores.modified"; //$NON-NLS-1$

	/**
	 * Unlike the other analyse keys, this one ends in ".enable" under a "projectPom.quickResolve"
	 * segment, so it reads as an on/off switch for that one step.
	 */
	public static final String OPTION_ANALYSE_PROJECT_POM_QUICK_RESOLVE = "talend.studio.git.autoMerge.analyse.projectPom.quickResolve.enable"; //$NON-NLS-1$

	// extractor order

	public static final double EXTRACTOR_ORDER_DEFAULT = 10000D;

	// analyser order

	public static final double ANALYSER_ORDER_DEFAULT = 10000D;

	// execution order

	public static final double EXECUTION_ORDER_DEFAULT = 10000D;

	/**
	 * The three named execution weights sit just below the shared default of 10000 and are spaced
	 * by 10: routine 9880 < beans 9890 < project 9900 < default 10000. Because the type is double,
	 * a new weight can go between two neighbours without renumbering, e.g. 9885 falls between
	 * routine and beans.
	 */
	public static final double EXECUTION_ORDER_PROJECT_POM = 9900D;

	public static final double EXECUTION_ORDER_BEANS_POM = 9890D;

	public static final double EXECUTION_ORDER_ROUTINE_POM = 9880D;

	// xml node path commons

	public static final String TAG_JSON_TO_XML_ROOT = "root"; //$NON-NLS-1$

	/**
	 * Root-level id of a process document: the path stops at the ProcessType element and reads its
	 * "xmi:id" attribute.
	 */
	public static final String NODE_PATH_PROCESS_TYPE_XMI_ID = "#document.talendfile:ProcessType.xmi:id"; //$NON-NLS-1$

	/**
	 * The context element path is shared by this constant and the next; this one ends at the
	 * context's own "xmi:id", while the next goes one level down to contextParameter and reads
	 * "internalId" instead.
	 */
	public static final String NODE_PATH_PROCESS_CONTEXT_XMI_ID = "#document.talendfile:ProcessType.context.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROCESS_CONTEXT_INTERNAL_ID = "#document.talendfile:ProcessType.context.contextParameter.internalId"; //$NON-NLS-1$

	/**
	 * Unlike the parameters paths below, this goes through "node" before elementParameter, so it
	 * addresses parameters nested in process nodes rather than the process-level parameters block.
	 */
	public static final String NODE_PATH_PROCESS_NODE_ELEMENT_XMI_ID = "#document.talendfile:ProcessType.node.elementParameter.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_PROCESS_PARAMETERS_XMI_ID = "#document.talendfile:ProcessType.parameters.xmi:id"; //$NON-NLS-1$

	/**
	 * Element path for process-level element parameters; the next constant is this exact string
	 * plus ".xmi:id", so a string starting with this value also covers that attribute path.
	 */
	public static final String NODE_PATH_PROCESS_ELEMENET_PARAMETER = "#document.talendfile:ProcessType.parameters.elementParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_PROCESS_ELEMENET_PARAMETER_XMI_ID = "#document.talendfile:ProcessType.parameters.elementParameter.xmi:id"; //$NON-NLS-1$

	/**
	 * Routine parameters have three paths: the element, its "id" attribute and its "xmi:id"
	 * attribute; "id" and "xmi:id" are separate attributes here.
	 */
	public static final String NODE_PATH_PROCESS_ROUTINE_PARAMETER = "#document.talendfile:ProcessType.parameters.routinesParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_PROCESS_ROUTINE_PARAMETER_ID = "#document.talendfile:ProcessType.parameters.routinesParameter.id"; //$NON-NLS-1$

	public static final String NODE_PATH_PROCESS_ROUTINE_PARAMETER_XMI_ID = "#document.talendfile:ProcessType.parameters.routinesParameter.xmi:id"; //$NON-NLS-1$

	/**
	 * The value ends in contextParameter.internalId under a JobletProcess element nested in
	 * xmi:XMI, the same tail as the process internalId path but under a different root.
	 */
	public static final String NODE_PATH_JOBLET_PROCESS_CONTEXT_XMI_ID = "#document.xmi:XMI.model:JobletProcess.context.contextParameter.internalId"; //$NON-NLS-1$

	/**
	 * The TestContainer paths mirror the ProcessType ones with a different root element, e.g. this
	 * group matches the process context and internalId paths, and the elementParameter and
	 * routinesParameter groups further down match the process parameters groups.
	 */
	public static final String NODE_PATH_TEST_CONTAINER_CONTEXTPARAMETER = "#document.testcontainer:TestContainer.context.contextParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_TEST_CONTAINER_CONTEXTPARAMETER_XMI_ID = "#document.testcontainer:TestContainer.context.contextParameter.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_TEST_CONTAINER_CONTEXTPARAMETER_INTERNAL_ID = "#document.testcontainer:TestContainer.context.contextParameter.internalId"; //$NON-NLS-1$

	public static final String NODE_PATH_TEST_CONTAINER_ELEMENTPARAMETER = "#document.testcontainer:TestContainer.parameters.elementParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_TEST_CONTAINER_ELEMENTPARAMETER_XMI_ID = "#document.testcontainer:TestContainer.parameters.elementParameter.xmi:id"; //$NON-NLS-1$

	/**
	 * As with the process equivalent, "node" before elementParameter separates node-level
	 * parameters from the parameters-block ones two constants above.
	 */
	public static final String NODE_PATH_TEST_CONTAINER_NODE_ELEMENTPARAMETER_XMI_ID = "#document.testcontainer:TestContainer.node.elementParameter.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_TEST_CONTAINER_ROUTINESPARAMETER = "#document.testcontainer:TestContainer.parameters.routinesParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_TEST_CONTAINER_ROUTINESPARAMETER_ID = "#document.testcontainer:TestContainer.parameters.routinesParameter.id"; //$NON-NLS-1$
	public static final String NODE_PATH_TEST_CONTAINER_ROUTINESPARAMETER_XMI_ID = "#document.testcontainer:TestContainer.parameters.routinesParameter.xmi:id"; //$NON-NLS-1$

	/**
	 * testInstanceList.testDatas has no ProcessType counterpart here; it follows the same
	 * element-plus-"xmi:id" pairing.
	 */
	public static final String NODE_PATH_TEST_CONTAINER_TESTINSTANCELIST_TESTDATAS = "#document.testcontainer:TestContainer.testInstanceList.testDatas"; //$NON-NLS-1$
	public static final String NODE_PATH_TEST_CONTAINER_TESTINSTANCELIST_TESTDATAS_XMI_ID = "#document.testcontainer:TestContainer.testInstanceList.testDatas.xmi:id"; //$NON-NLS-1$

	/**
	 * Both this and the next constant read the DatabaseConnection root element, one for "xmi:id"
	 * and one for "id", which are two separate attributes of the same element.
	 */
	public static final String NODE_PATH_METADATA_CONNECTION_XMI_ID = "#document.TalendMetadata:DatabaseConnection.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_METADATA_CONNECTION_ID = "#document.TalendMetadata:DatabaseConnection.id"; //$NON-NLS-1$

	public static final String NODE_PATH_METADATA_TAGGEDVALUE_XMI_ID = "#document.TalendMetadata:DatabaseConnection.taggedValue.xmi:id"; //$NON-NLS-1$

	/**
	 * The root here is "TalendMetadata:Connection", not "TalendMetadata:DatabaseConnection" as in
	 * the paths above, and the path ends at the properties element with no attribute segment.
	 */
	public static final String NODE_PATH_METADATA_TACOKIT_PROPERTIES = "#document.TalendMetadata:Connection.properties"; //$NON-NLS-1$

	/**
	 * The GenericConnection paths go down three levels: ownedElement, then feature inside it, then
	 * taggedValue or initialValue inside feature; each level with an element constant also has a
	 * matching ".xmi:id" constant.
	 */
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT = "#document.TalendGenericMetadata:GenericConnection.ownedElement"; //$NON-NLS-1$
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_ID = "#document.TalendGenericMetadata:GenericConnection.ownedElement.id"; //$NON-NLS-1$
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_XMI_ID = "#document.TalendGenericMetadata:GenericConnection.ownedElement.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_TAGGEDVALUE = "#document.TalendGenericMetadata:GenericConnection.ownedElement.taggedValue"; //$NON-NLS-1$
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_TAGGEDVALUE_XMI_ID = "#document.TalendGenericMetadata:GenericConnection.ownedElement.taggedValue.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_FEATURE = "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature"; //$NON-NLS-1$
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_FEATURE_XMI_ID = "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_FEATURE_TAGGEDVALUE = "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.taggedValue"; //$NON-NLS-1$
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_FEATURE_TAGGEDVALUE_XMI_ID = "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.taggedValue.xmi:id"; //$NON-NLS-1$

	/**
	 * initialValue has only the "xmi:id" path, with no bare element path beside it as feature and
	 * taggedValue have.
	 */
	public static final String NODE_PATH_GENERIC_CONNECTION_OWNEDELEMENT_FEATURE_INITIALVALUE_XMI_ID = "#document.TalendGenericMetadata:GenericConnection.ownedElement.feature.initialValue.xmi:id"; //$NON-NLS-1$

	/**
	 * ContextType is a separate root element from ProcessType, so these two paths do not overlap
	 * the process context paths even though both reach contextParameter.internalId.
	 */
	public static final String NODE_PATH_CONTEXT_TYPE_XMI_ID = "#document.talendfile:ContextType.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_CONTEXT_TYPE_CONTEXTPARAMETER_INTERNALID_ID = "#document.talendfile:ContextType.contextParameter.internalId"; //$NON-NLS-1$

	/**
	 * The Property paths sit under the xmi:XMI element; ItemState at the end of this block is a
	 * sibling of Property under xmi:XMI, not a child of it.
	 */
	public static final String NODE_PATH_PROPERTIES_XMI_ID = "#document.xmi:XMI.TalendProperties:Property.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ID = "#document.xmi:XMI.TalendProperties:Property.id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ITEM = "#document.xmi:XMI.TalendProperties:Property.item"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_AUTHOR_HREF = "#document.xmi:XMI.TalendProperties:Property.author.href"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ADDITIONAL_PROPERTIES = "#document.xmi:XMI.TalendProperties:Property.additionalProperties"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ADDITIONAL_PROPERTIES_XMI_ID = "#document.xmi:XMI.TalendProperties:Property.additionalProperties.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ADDITIONAL_PROPERTIES_VALUE = "#document.xmi:XMI.TalendProperties:Property.additionalProperties.value"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ITEMSTATE_XMI_ID = "#document.xmi:XMI.TalendProperties:ItemState.xmi:id"; //$NON-NLS-1$

	/**
	 * Item types from here on each repeat the same shape under xmi:XMI: the item's "xmi:id", its
	 * "property" child and its "state" child, with extra paths only where that item type has them,
	 * such as a process or connection "href".
	 */
	public static final String NODE_PATH_PROPERTIES_PROCESS_ITEM_XMI_ID = "#document.xmi:XMI.TalendProperties:ProcessItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_PROCESS_ITEM_PROPERTY = "#document.xmi:XMI.TalendProperties:ProcessItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_PROCESS_ITEM_STATE = "#document.xmi:XMI.TalendProperties:ProcessItem.state"; //$NON-NLS-1$

	/**
	 * CamelProcessItem adds process.href beside the usual trio, and BeanItem only has imports
	 * paths, again as an element path and its "xmi:id".
	 */
	public static final String NODE_PATH_PROPERTIES_CAMEL_ITEM_XMI_ID = "#document.xmi:XMI.CamelProperties:CamelProcessItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_CAMEL_ITEM_PROPERTY = "#document.xmi:XMI.CamelProperties:CamelProcessItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_CAMEL_ITEM_STATE = "#document.xmi:XMI.CamelProperties:CamelProcessItem.state"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_CAMEL_ITEM_PROCESS_HREF = "#document.xmi:XMI.CamelProperties:CamelProcessItem.process.href"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_BEAN_ITEM_IMPORTS = "#document.xmi:XMI.CamelProperties:BeanItem.imports"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_BEAN_ITEM_IMPORTS_XMI_ID = "#document.xmi:XMI.CamelProperties:BeanItem.imports.xmi:id"; //$NON-NLS-1$

	/**
	 * ContextItem adds context.href; RoutineItem below it has only the standard trio.
	 */
	public static final String NODE_PATH_PROPERTIES_CONTEXTITEM_PROPERTY = "#document.xmi:XMI.TalendProperties:ContextItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_CONTEXTITEM_STATE = "#document.xmi:XMI.TalendProperties:ContextItem.state"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_CONTEXTITEM_XMI_ID = "#document.xmi:XMI.TalendProperties:ContextItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_CONTEXTITEM_CONTEXT_HREF = "#document.xmi:XMI.TalendProperties:ContextItem.context.href"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ROUTINEITEM_XMI_ID = "#document.xmi:XMI.TalendProperties:RoutineItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ROUTINEITEM_PROPERTY = "#document.xmi:XMI.TalendProperties:RoutineItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_ROUTINEITEM_STATE = "#document.xmi:XMI.TalendProperties:RoutineItem.state"; //$NON-NLS-1$

	/**
	 * ResourceItem uses the "ResourcesProperties" prefix rather than "TalendProperties" but
	 * otherwise follows the same id, state and property pattern.
	 */
	public static final String NODE_PATH_PROPERTIES_RESOURCE_ITEM_XMI_ID = "#document.xmi:XMI.ResourcesProperties:ResourceItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_RESOURCE_ITEM_STATE = "#document.xmi:XMI.ResourcesProperties:ResourceItem.state"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_RESOURCE_ITEM_PROPERTY = "#document.xmi:XMI.ResourcesProperties:ResourceItem.property"; //$NON-NLS-1$

	/**
	 * DatabaseConnectionItem adds connection.href to the standard trio of xmi:id, property and
	 * state.
	 */
	public static final String NODE_PATH_PROPERTIES_DATABASECONNECTION_ITEM_XMI_ID = "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_DATABASECONNECTION_ITEM_CONNECTION_HREF = "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.connection.href"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_DATABASECONNECTION_ITEM_PROPERTY = "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_DATABASECONNECTION_ITEM_STATE = "#document.xmi:XMI.TalendProperties:DatabaseConnectionItem.state"; //$NON-NLS-1$

	/**
	 * Each of the four dataquality item types has four constants: the bare item element with no
	 * attribute segment, then its "xmi:id", "property" and "state" paths.
	 */
	public static final String NODE_PATH_PROPERTIES_TDQ_INDICATOR_DEFINITION_ITEM = "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_INDICATOR_DEFINITION_ITEM_XMI_ID = "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_INDICATOR_DEFINITION_ITEM_PROPERTY = "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_INDICATOR_DEFINITION_ITEM_STATE = "#document.xmi:XMI.dataquality.properties:TDQIndicatorDefinitionItem.state"; //$NON-NLS-1$

	public static final String NODE_PATH_PROPERTIES_TDQ_PATTERN_ITEM = "#document.xmi:XMI.dataquality.properties:TDQPatternItem"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_PATTERN_ITEM_XMI_ID = "#document.xmi:XMI.dataquality.properties:TDQPatternItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_PATTERN_ITEM_PROPERTY = "#document.xmi:XMI.dataquality.properties:TDQPatternItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_PATTERN_ITEM_STATE = "#document.xmi:XMI.dataquality.properties:TDQPatternItem.state"; //$NON-NLS-1$

	public static final String NODE_PATH_PROPERTIES_TDQ_BUSINESS_RULE_ITEM = "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_BUSINESS_RULE_ITEM_XMI_ID = "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_BUSINESS_RULE_ITEM_PROPERTY = "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_BUSINESS_RULE_ITEM_STATE = "#document.xmi:XMI.dataquality.properties:TDQBusinessRuleItem.state"; //$NON-NLS-1$

	public static final String NODE_PATH_PROPERTIES_TDQ_SOURCE_FILE_ITEM = "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_SOURCE_FILE_ITEM_XMI_ID = "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem.xmi:id"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_SOURCE_FILE_ITEM_PROPERTY = "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem.property"; //$NON-NLS-1$
	public static final String NODE_PATH_PROPERTIES_TDQ_SOURCE_FILE_ITEM_STATE = "#document.xmi:XMI.dataquality.properties:TDQSourceFileItem.state"; //$NON-NLS-1$

	public static final String NODE_PATH_PROPERTIES_TDQ_REPORT_TAGGED_VALUE = "#document.dataquality.reports:TdReport.taggedValue.value"; //$NON-NLS-1$
	/**
	 * This value is the TdReport taggedValue.value path with ".same.password.conflict" appended,
	 * so a string starting with the previous constant's value also matches this one; check the
	 * longer path first if both must be told apart.
	 */
	public static final String NODE_PATH_PROPERTIES_TDQ_REPORT_TAGGED_VALUE_SAME_PASSWORD = "#document.dataquality.reports:TdReport.taggedValue.value.same.password.conflict"; //$NON-NLS-1$

	/**
	 * Project-file paths: Project attributes such as creationDate, author, productVersion and url
	 * hang directly off the Project element, while User is a sibling of Project under xmi:XMI.
	 */
	public static final String NODE_PATH_TALEND_PROJECT_XMI_ID = "#document.xmi:XMI.TalendProperties:Project.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_TALEND_PROJECT_CREATIONDATE = "#document.xmi:XMI.TalendProperties:Project.creationDate"; //$NON-NLS-1$

	public static final String NODE_PATH_TALEND_PROJECT_AUTHOR = "#document.xmi:XMI.TalendProperties:Project.author"; //$NON-NLS-1$

	public static final String NODE_PATH_TALEND_PROJECT_PRODUCTVERSION = "#document.xmi:XMI.TalendProperties:Project.productVersion"; //$NON-NLS-1$

	public static final String NODE_PATH_TALEND_PROJECT_USER = "#document.xmi:XMI.TalendProperties:User"; //$NON-NLS-1$

	public static final String NODE_PATH_TALEND_PROJECT_USER_XMI_ID = "#document.xmi:XMI.TalendProperties:User.xmi:id"; //$NON-NLS-1$

	public static final String NODE_PATH_TALEND_PROJECT_URL = "#document.xmi:XMI.TalendProperties:Project.url"; //$NON-NLS-1$

	/**
	 * migrationTask follows the element-plus-"xmi:id" pairing used throughout.
	 */
	public static final String NODE_PATH_TALEND_PROJECT_MIGRATION = "#document.xmi:XMI.TalendProperties:Project.migrationTask"; //$NON-NLS-1$
	public static final String NODE_PATH_TALEND_PROJECT_MIGRATION_XMI_ID = "#document.xmi:XMI.TalendProperties:Project.migrationTask.xmi:id"; //$NON-NLS-1$

	/**
	 * POM paths start at the "project" element directly under "#document", with no xmi:XMI
	 * wrapper; the modules pair gives the module element and, via "#text", its text content.
	 */
	public static final String NODE_PATH_POM_MODULES = "#document.project.modules.module"; //$NON-NLS-1$
	public static final String NODE_PATH_POM_MODULES_VALUE = "#document.project.modules.module.#text"; //$NON-NLS-1$
	/**
	 * Ends in "#text", so it selects the text of the element rather than an attribute; keep the
	 * dotted segments before it exactly as written.
	 */
	public static final String NODE_PATH_POM_PRODUCT_VERSION_VALUE = "#document.project.properties.talend.product.version.#text"; //$NON-NLS-1$

	/**
	 * The "root" segment equals TAG_JSON_TO_XML_ROOT, so these paths address a document whose top
	 * element carries that tag; the first two reach elementParameter under two different settings
	 * blocks.
	 */
	public static final String NODE_PATH_PROJECT_SETTINGS_STAT_LOGS_ELEM_PARAM = "#document.root.statAndLogsSettings.parameters.elementParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_PROJECT_SETTINGS_IMPLICIT_ELEM_PARAM = "#document.root.implicitContextSettings.parameters.elementParameter"; //$NON-NLS-1$
	public static final String NODE_PATH_PROJECT_SETTINGS_DOC_STATUS = "#document.root.documentationStatus"; //$NON-NLS-1$
	public static final String NODE_PATH_PROJECT_SETTINGS_TECH_STATUS = "#document.root.technicalStatus"; //$NON-NLS-1$

	public static final String NODE_NAME_TALEND_DUMMY = "___talend_dummy_node___"; //$NON-NLS-1$
	public static final String NODE_NAME_SIGNATURE = "Signature"; //$NON-NLS-1$

	// attribute names

	public static final String ATTR_ID = "id"; //$NON-NLS-1$
	/**
	 * Bare attribute names, used on their own rather than as the last segment of a node path.
	 */
	public static final String ATTR_NAME = "name"; //$NON-NLS-1$
	public static final String ATTR_LOGIN = "login"; //$NON-NLS-1$
	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	public static final String ATTR_KEY = "key"; //$NON-NLS-1$
	public static final String ATTR_TAG = "tag"; //$NON-NLS-1$
	public static final String ATTR_CODE = "code"; //$NON-NLS-1$
	public static final String ATTR_PARAMETER_NAME = "paramemterName"; //$NON-NLS-1$
	public static final String ATTR_BEAN_IMPORTS_MODEL = "mODULE"; //$NON-NLS-1$

	/**
	 * The created and modified keys form two matching trios of fullname, version and date,
	 * differing only in the "created_" or "modified_" prefix.
	 */
	public static final String ATTR_CREATED_PRODUCT_FULLNAME = "created_product_fullname"; //$NON-NLS-1$
	public static final String ATTR_CREATED_PRODUCT_VERSION = "created_product_version"; //$NON-NLS-1$
	public static final String ATTR_CREATED_DATE = "created_date"; //$NON-NLS-1$
	public static final String ATTR_MODIFIED_PRODUCT_FULLNAME = "modified_product_fullname"; //$NON-NLS-1$
	public static final String ATTR_MODIFIED_PRODUCT_VERSION = "modified_product_version"; //$NON-NLS-1$
	public static final String ATTR_MODIFIED_DATE = "modified_date"; //$NON-NLS-1$

	// relative path of files

	public static final String PROJECT_POM = "poms/pom.xml"; //$NON-NLS-1$
	/**
	 * The three pom paths match by name the three EXECUTION_ORDER constants for project, beans and
	 * routines; paths are relative and use forward slashes.
	 */
	public static final String ROUTINES_POM = "poms/code/routines/pom.xml"; //$NON-NLS-1$
	public static final String BEANS_POM = "poms/code/beans/pom.xml"; //$NON-NLS-1$

	/**
	 * The two ".settings/" entries here, like PROJECT_SETTING below, name single files inside the
	 * same settings folder.
	 */
	public static final String REFERENCE_PROJECT_SETTINGS = ".settings/reference_projects.settings"; //$NON-NLS-1$
	public static final String TACOKIT_COMPONENT_INDEX = ".settings/component.index"; //$NON-NLS-1$
	/**
	 * Unlike the other entries, IMAGES_FOLDER ends in "/", so it names a folder and can be used as
	 * a path prefix for the files inside it.
	 */
	public static final String IMAGES_FOLDER = "images/"; //$NON-NLS-1$
	public static final String PROJECT_SETTING = ".settings/project.settings"; //$NON-NLS-1$
	/**
	 * A bare file name with no folder, unlike the other entries here, which sit under poms/,
	 * .settings/ or images/.
	 */
	public static final String TALEND_PROJECT = "talend.project"; //$NON-NLS-1$

}
