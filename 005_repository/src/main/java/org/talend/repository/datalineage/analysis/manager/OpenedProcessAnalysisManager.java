/*
 * Builds the data-lineage tree for one repository object by scanning the graphical nodes of an
 * open process and finding the nodes that refer to that object through their parameters. Each
 * retrieve method walks getProcess().getGraphicalNodes(), builds a NodeDataElement per node and
 * hangs any match found (property, validation rule, query, job, SAP function, SQL template,
 * joblet) beneath it. It then hands the node element to DataLineageManager.checkAndAddChildren on
 * the root getDataElement(). Most matches compare a repository id stored in a node parameter with
 * getId(). Context lineage groups parameters per context and lists their uses, and schema lineage
 * delegates to node column and schema analysers. The reversible flag decides whether outgoing or
 * incoming connections are followed when picking the end node of a flow.
 */
package org.talend.repository.datalineage.analysis.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.language.LanguageManager;
import org.talend.core.model.context.ContextUtils;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.INodeConnector;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.ContextParameterUtils;
import org.talend.core.model.utils.ParameterValueUtil;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.service.IDesignerMapperService;
import org.talend.core.ui.IJobletProviderService;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.metadata.RepositoryObjectHelper;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.ProjectManager;
import org.talend.repository.datalineage.analysis.model.context.ContextComparator;
import org.talend.repository.datalineage.analysis.tools.node.NodeAnalysiserFactory;
import org.talend.repository.datalineage.analysis.tools.node.column.NodeColumnAnalysiser;
import org.talend.repository.datalineage.analysis.tools.node.schema.NodeSchemaAnalysiser;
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

/**
 * 
 * Link: compared to ProcessAnalysisManager,uses a reversible flag to control the direction to find the end component currently. use the
 * reversible flag like the initial input.
 * 
 */
public class OpenedProcessAnalysisManager extends ProcessAnalysisManager {

	/**
	 * Direction of the search: true follows outgoing FLOW_MAIN and TABLE connections to their
	 * targets, false follows incoming ones to their sources; it is also passed to the node
	 * analysers created in analysisSchema.
	 */
	private final boolean reversible;

	/**
	 * Every argument except reversible is handed to the superclass, whose getters (getElement,
	 * getColumn, getId, getItem, getDataElement) the retrieve methods rely on.
	 */
	public OpenedProcessAnalysisManager(DataElement dataElement, IProcess process, Item item, EObject element,
			EObject column, String id, ERepositoryObjectType type, boolean reversible) {
		super(dataElement, process, item, element, column, id, type);
		this.reversible = reversible;
	}

	public boolean isReversible() {
		return this.reversible;
	}

	/**
	 * Narrows the superclass result to IProcess so the context manager, element parameters and
	 * graphical nodes can be read directly.
	 */
	protected IProcess getProcess() {
		return (IProcess) super.getProcess();
	}

	/**
	 * Builds one ContextGroupDataElement per process context plus one ReferenceContextDataElement
	 * listing where the parameters are used. When getElement() is a ContextType, only the context
	 * of the same name is kept. Parameters are taken from the item only, so built-in ones are left
	 * out. After all groups are attached, the reference element is added, the children are sorted
	 * with ContextComparator, and the whole context element is attached to the root under getId().
	 */
	protected void retrieveContext() {

		ContextDataElement contextDataElement = DatalineageFactory.eINSTANCE.createContextDataElement();
		ReferenceContextDataElement refcontextDataElement = DatalineageFactory.eINSTANCE
				.createReferenceContextDataElement();

		// Usage lookup keys on the parameter name, so references are collected only while handling
		// the first context that passes the name filter; skipped contexts leave this flag true
		// because continue bypasses the reset.
		boolean first = true;

		IContextManager contextManager = getProcess().getContextManager();

		for (IContext context : contextManager.getListContext()) {
			// With a ContextType element, contexts of any other name are skipped, so for element
			// "Prod" only the "Prod" group is built.
			if (getElement() != null
					&& getElement() instanceof ContextType
					&& !context.getName().equals(((ContextType) getElement()).getName())) {
				continue;
			}
			// is default
			boolean defaultContext = context.getName().equals(contextManager.getDefaultContext().getName());
			ContextGroupDataElement contextGroupElement = DatalineageFactory.eINSTANCE.createContextGroupDataElement();
			contextGroupElement.setName(context.getName());
			contextGroupElement.setDefaultContext(defaultContext);
			contextGroupElement.setTitle(contextGroupElement.getName());

			// Without a single parameter to analyse, every valid parameter of the context is
			// listed; otherwise only the one named by getColumn() is.
			if (!this.analysisContextParam()) {
				for (IContextParameter param : context.getContextParameterList()) {
					if (this.validParameter(param, getItem())) {
						// This branch expects the item to be a ContextItem; the matching
						// ContextParameterType is looked up by context name and then parameter
						// name and stored alongside the runtime parameter.
						ContextType contextType = (ContextType) ContextUtils.getContextTypeByName(
								((ContextItem) this.getItem()).getContext(), context.getName());
						ContextParameterType contextParameterType = ContextUtils.getContextParameterTypeByName(
								contextType, param.getName());

						ContextParameterDataElement paramElemnt = DatalineageFactory.eINSTANCE
								.createContextParameterDataElement();

						paramElemnt.setParameters(param, contextParameterType);

						contextGroupElement.addChildren(paramElemnt);
						if (first) {
							this.retrieveContextInParameters(refcontextDataElement, getProcess(), param);
						}
					}
				}
			} else {
				// getColumn() is expected to be a ContextParameterType here; if the context has no
				// parameter of that name the lookup yields null, which validParameter rejects.
				IContextParameter param = context.getContextParameter(((ContextParameterType) getColumn()).getName());
				if (this.validParameter(param, getItem())) {
					ContextParameterDataElement paramElemnt = DatalineageFactory.eINSTANCE
							.createContextParameterDataElement();

					paramElemnt.setParameters(param, this.getColumn());
					contextGroupElement.addChildren(paramElemnt);
					if (first) {
						this.retrieveContextInParameters(refcontextDataElement, getProcess(), param);
					}
				}
			}
			DataLineageManager.checkAndAddChildren(contextDataElement, contextGroupElement);
			first = false;
		}

		// The reference element goes in after all groups; the comparator then decides the final
		// order.
		DataLineageManager.checkAndAddChildren(contextDataElement, refcontextDataElement);
		contextDataElement.sortChildren(new ContextComparator<DataElement>());
		contextDataElement.setId(getId());
		DataLineageManager.checkAndAddChildren(getDataElement(), contextDataElement);

	}

	/**
	 * True only when both arguments are non-null, the parameter's source is not "built-in", and
	 * the source equals the item's property id. A parameter with source "built-in" gives false
	 * even if the ids otherwise line up.
	 */
	private boolean validParameter(IContextParameter param, Item item) {
		if (item != null && param != null) {
			if (!"built-in".equals(param.getSource())) {
				if (item.getProperty().getId().equals(param.getSource())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a simple element for one context parameter and gives it two kinds of children. The
	 * first is a job-settings element with each process-level parameter whose value uses the
	 * parameter. The rest are one node element per graphical node, listing its parameters that use
	 * it. The result is attached under paramDataElement.
	 */
	private void retrieveContextInParameters(DataElement paramDataElement, IProcess process, IContextParameter param) {
		ContextParameterDataElement oneParmElemnt = DatalineageFactory.eINSTANCE.createContextParameterDataElement();
		oneParmElemnt.setParameters(param, null);
		oneParmElemnt.setSimple(true);

		// Script form of the parameter name in the current language; this text is what
		// ParameterValueUtil.isUseData and useData search for in parameter values.
		String contextCode = ContextParameterUtils.getNewScriptCode(param.getName(),
				LanguageManager.getCurrentLanguage());

		// Process
		JobSettingParameterDataElement jobSettingElement = DatalineageFactory.eINSTANCE
				.createJobSettingParameterDataElement();
		for (IElementParameter elemParam : process.getElementParameters()) {
			if (ParameterValueUtil.isUseData(elemParam, contextCode)) {

				ParameterDataElement paramElement = DatalineageFactory.eINSTANCE.createParameterDataElement();

				paramElement.setParameters(elemParam);
				jobSettingElement.addChildren(paramElement);
			}

		}
		// Index 0 puts the job-settings element ahead of the node elements added below.
		DataLineageManager.checkAndAddChildren(oneParmElemnt, jobSettingElement, 0);

		// Node
		for (INode node : process.getGraphicalNodes()) {

			NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
			nodeElement.setParameters(node);

			// Ordinary nodes are checked parameter by parameter; nodes with an external node are
			// asked as a whole through useData, since their settings are held in the external
			// part.
			if (node.getExternalNode() == null) {

				for (IElementParameter elemParam : node.getElementParameters()) {
					if (ParameterValueUtil.isUseData(elemParam, contextCode)) {

						ParameterDataElement paramElement = DatalineageFactory.eINSTANCE.createParameterDataElement();

						paramElement.setParameters(elemParam);
						nodeElement.addChildren(paramElement);
					}
				}
			} else if (node.getExternalNode().useData(contextCode)) {

				// For an external node the usage is recorded as a second NodeDataElement for the
				// same node, nested under the first, rather than as individual parameters.
				NodeDataElement enpElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
				enpElement.setParameters(node);
				nodeElement.addChildren(enpElement);
			}

			DataLineageManager.checkAndAddChildren(oneParmElemnt, nodeElement);
		}

		DataLineageManager.checkAndAddChildren(paramDataElement, oneParmElemnt);

	}

	/**
	 * Marks each designer Node whose property type is "REPOSITORY" and whose repository property
	 * id equals getId() with a PropertyDataElement labelled by the item's repository label. A node
	 * element is built and passed to checkAndAddChildren for every graphical node, whether or not
	 * it matched.
	 */
	protected void retrieveProperty() {
		for (INode node : getProcess().getGraphicalNodes()) {

			NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
			nodeElement.setParameters(node);

			if (node instanceof Node) {
				Node tmpNode = (Node) node;
				IElementParameter propertyTypeParam = tmpNode
						.getElementParameterFromField(EParameterFieldType.PROPERTY_TYPE);
				if (propertyTypeParam != null) {
					// A null getId() or a property-type parameter without children means no node
					// can match.
					if (getId() != null && propertyTypeParam.getChildParameters() != null) {
						IElementParameter param = (IElementParameter) propertyTypeParam.getChildParameters().get(
								EParameterName.PROPERTY_TYPE.getName());
						if (param != null) {
							// Built-in property settings carry no repository id, so only
							// "REPOSITORY" values go on to the id comparison.
							if ("REPOSITORY".equals(param.getValue())) {
								param = (IElementParameter) propertyTypeParam.getChildParameters().get(
										EParameterName.REPOSITORY_PROPERTY_TYPE.getName());
								if (param != null) {
									if (getId().equals(param.getValue())) {

										PropertyDataElement propertyElement = DatalineageFactory.eINSTANCE
												.createPropertyDataElement();
										Item item = getItem();
										propertyElement.setParameters(tmpNode, item);
										propertyElement.setAliasName(RepositoryObjectHelper.getRepositoryLabel(getItem()));
										nodeElement.addChildren(propertyElement);
									}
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
	 * Same walk as retrieveProperty but over the VALIDATION_RULE_TYPE field and its
	 * REPOSITORY_VALIDATION_RULE_TYPE child; the added PropertyDataElement gets no alias name.
	 */
	protected void retrieveValidationRules() {
		for (INode node : getProcess().getGraphicalNodes()) {

			NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
			nodeElement.setParameters(node);

			if (node instanceof Node) {
				Node tmpNode = (Node) node;

				IElementParameter validationRuleTypeParam = tmpNode
						.getElementParameterFromField(EParameterFieldType.VALIDATION_RULE_TYPE);
				if (validationRuleTypeParam != null) {
					if (getId() != null && validationRuleTypeParam.getChildParameters() != null) {
						IElementParameter param = (IElementParameter) validationRuleTypeParam.getChildParameters().get(
								EParameterName.VALIDATION_RULE_TYPE.getName());
						if (param != null) {
							if ("REPOSITORY".equals(param.getValue())) {
								param = (IElementParameter) validationRuleTypeParam.getChildParameters().get(
										EParameterName.REPOSITORY_VALIDATION_RULE_TYPE.getName());
								if (param != null) {
									if (getId().equals(param.getValue())) {
										PropertyDataElement propertyElement = DatalineageFactory.eINSTANCE
												.createPropertyDataElement();
										propertyElement.setParameters(tmpNode, getItem());
										nodeElement.addChildren(propertyElement);
									}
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
	 * Finds designer nodes that use the analysed schema in one of three ways and passes each
	 * schema found to analysisSchema. The first is a node whose repository schema type equals
	 * getId(). The second is a multi-schema or HL7 output node bound to the item, whose table rows
	 * name schemas. The third is a mapper node whose repository schema ids include getId(). Only
	 * the first matching case is tried for a node.
	 */
	protected void retrieveSchema() {

		for (INode node : getProcess().getGraphicalNodes()) {
			if (node instanceof Node) {
				Node tmpNode = (Node) node;

				if (this.isCorrectRepositoryType(tmpNode)) {
					IElementParameter schemaTypeParam = tmpNode.getElementParameterFromField(EParameterFieldType.SCHEMA_TYPE);

					// Nodes without a SCHEMA_TYPE field are looked up through their
					// SCHEMA_REFERENCE field; the connector context of whichever is found selects
					// the metadata table.
					if (schemaTypeParam == null) {
						schemaTypeParam = node.getElementParameterFromField(EParameterFieldType.SCHEMA_REFERENCE);
					}

					String innerIOType = null;
					// For an SAP BW table only the schema whose "innerIOType" additional property
					// equals the table's inner IO type is analysed; a null schema yields a null
					// property and so no match.
					if (this.getElement() instanceof SAPBWTable) {
						innerIOType = ((SAPBWTable) this.getElement()).getInnerIOType();
					}

					IMetadataTable schema = tmpNode.getMetadataFromConnector(schemaTypeParam.getContext());
					// loop node
					if (innerIOType != null) {
						String loopInnerIOType = schema != null ? (String) schema.getAdditionalProperties().get(
								"innerIOType") : null;

						if (innerIOType.equals(loopInnerIOType)) {
							this.analysisSchema(tmpNode, schema);
						}
					} else {
						this.analysisSchema(tmpNode, schema);
					}
				} else if (this.isMultSchemaNodeInRepository(tmpNode)) {
					// Each TABLE parameter holds rows as maps; the column names that carry the
					// schema name and the XPath mapping are read from the parameter's list item
					// definitions.
					List<IElementParameter> params = tmpNode.getElementParametersFromField(EParameterFieldType.TABLE);
					if (params != null) {
						for (int i = 0; i < params.size(); i++) {
							IElementParameter param = params.get(i);

							List<Map<String, Object>> values = (List<Map<String, Object>>) param.getValue();

							Object[] listItemsValue = param.getListItemsValue();

							if (listItemsValue != null && values != null) {
								String schemaKey = null;
								String mappingKey = null;
								// schemaKey becomes the name of the first list item of field type
								// SCHEMA_TYPE; the loop below does the same for
								// SCHEMA_XPATH_QUERYS into mappingKey.
								for (Object listItem : listItemsValue) {
									if (listItem instanceof IElementParameter) {
										if (((IElementParameter) listItem).getFieldType() == EParameterFieldType.SCHEMA_TYPE) {
											schemaKey = ((IElementParameter) listItem).getName();
											if (schemaKey != null) {
												break;
											}
										}
									}
								}
								for (Object listItem : listItemsValue) {
									if (listItem instanceof IElementParameter) {
										if (((IElementParameter) listItem).getFieldType() == EParameterFieldType.SCHEMA_XPATH_QUERYS) {
											mappingKey = ((IElementParameter) listItem).getName();
											if (mappingKey != null) {
												break;
											}
										}
									}
								}

								if (schemaKey != null) {
									for (Map<String, Object> line : values) {
										String metaName = (String) line.get(schemaKey);
										// The row's repository marker sits under the schema key
										// plus "-TYPE", so with schemaKey "SCHEMA" it is read from
										// "SCHEMA-TYPE".
										Object repValue = line.get(schemaKey + "-TYPE");
										String mappingName = null;
										if (mappingKey != null) {
											mappingName = (String) line.get(mappingKey);
										}
										if (metaName != null) {
											// A row is considered when its schema is
											// repository-typed, when it has a mapping name, or
											// whenever the node is an HL7 output.
											if ("REPOSITORY".equals(repValue) || mappingName != null || tmpNode.isHL7Output()) {
												IMetadataTable schema = MetadataToolHelper.getMetadataTableFromNodeTableName(
														tmpNode, metaName);

												if (schema != null && this.getElement() instanceof MetadataTable) {
													// Schemas are matched by label against the analysed
													// MetadataTable; the break stops at the first
													// matching row of this TABLE parameter, while later
													// TABLE parameters are still scanned.
													if (schema.getLabel().equals(((MetadataTable) this.getElement()).getLabel())) {
														this.analysisSchema(tmpNode, schema);
														break;
													}
												}
											}
										}

									}
								}
							}
						}
					} // end for params not null
				} else if (this.isTMapSchemaNodeInRepository(tmpNode)) {
					// For a mapper the id list holds at most the one id equal to getId(), so the
					// repository schema for that id is analysed once per node.
					List<String> schemaIds = this.getMapperSchemaIds(tmpNode);
					for (String schemaId : schemaIds) {
						IMetadataTable schema = MetadataToolHelper.getMetadataFromRepository(schemaId);
						this.analysisSchema(tmpNode, schema);
					}
				}
			}
		} // end for nodes

	}

	/**
	 * Analyses only when the schema is non-null, the analysed element is a MetadataTable, and the
	 * node is the end node in the chosen direction. With a column to analyse, that column, found
	 * by label in the schema, seeds a column analyser whose single result is added to the root.
	 * Otherwise a schema analyser is fed the whole table and every element of its array result is
	 * added. A label missing from the schema adds nothing.
	 */
	private void analysisSchema(Node tmpNode, IMetadataTable schema) {
		if (schema != null && this.getElement() instanceof MetadataTable) {
			if (this.isEndNodeForReversible(tmpNode)) {
				if (this.analysisMetadataColumn()) {
					IMetadataColumn column = DataHelper.findColumn(schema, ((MetadataColumn) this.getColumn())
							.getLabel());
					if (column != null) {
						NodeColumnAnalysiser nodeAnalysiser = NodeAnalysiserFactory.createNodeColumnAnalysiser(
								tmpNode, this.isReversible());
						nodeAnalysiser.getSourceColumns().add(column);
						nodeAnalysiser.setAnalysisColumn(true);

						DataElement nodeElement = nodeAnalysiser.analysis(null);
						if (nodeElement != null) {
							this.getDataElement().addChildren(nodeElement);
						}
					}
				} else {
					NodeSchemaAnalysiser schemaAnalysiser = NodeAnalysiserFactory.createNodeSchemaAnalysiser(tmpNode,
							this.isReversible());

					if (schemaAnalysiser != null) {
						schemaAnalysiser.setSourceTable(schema);

						Object temps = schemaAnalysiser.analysis(null);
						if (temps != null) {
							// The schema analyser returns Object; here it is treated as an array
							// of DataElement.
							for (DataElement de : (DataElement[]) temps) {
								this.getDataElement().addChildren(de);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * True only when the node's repository schema type value and getId() are both non-null and
	 * equal.
	 */
	private boolean isCorrectRepositoryType(Node node) {
		String repSchemaTypeValue = DataHelper.getRepositorySchemaTypeValue(node);
		if (repSchemaTypeValue != null) {
			if (this.getId() != null && this.getId().equals(repSchemaTypeValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a node whose FLOW_MAIN connector is multi-schema, or which is an HL7 output, when
	 * its property type is "REPOSITORY" and the repository property id equals the item's property
	 * id. The comparison uses the item's property id, not getId().
	 */
	private boolean isMultSchemaNodeInRepository(Node tmpNode) {
		INodeConnector connector = tmpNode.getConnectorFromType(EConnectionType.FLOW_MAIN);
		if (connector != null && (connector.isMultiSchema() || tmpNode.isHL7Output())) {
			IElementParameter repParam = tmpNode.getElementParameterFromField(EParameterFieldType.PROPERTY_TYPE);
			if (repParam != null) {
				if (this.getItem() != null && repParam.getChildParameters() != null) {
					IElementParameter param = (IElementParameter) repParam.getChildParameters().get(
							EParameterName.PROPERTY_TYPE.getName());
					if (param != null) {
						if ("REPOSITORY".equals(param.getValue())) {
							param = (IElementParameter) repParam.getChildParameters().get(
									EParameterName.REPOSITORY_PROPERTY_TYPE.getName());
							if (param != null) {
								if (this.getItem().getProperty().getId().equals(param.getValue())) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when the mapper service reports at least one repository schema id equal to getId() for
	 * this node.
	 */
	private boolean isTMapSchemaNodeInRepository(Node node) {
		List<String> schemaIds = this.getMapperSchemaIds(node);
		if (schemaIds.size() > 0)
			return true;
		return false;
	}

	/**
	 * Returns the mapper's repository schema ids that equal getId(), without duplicates, so the
	 * list is either empty or holds that single id. It is empty when the mapper service is not
	 * registered, the node has no external data, or the service returns null or nothing.
	 */
	private List<String> getMapperSchemaIds(Node node) {
		List<String> ids = new ArrayList<String>();
		if (GlobalServiceRegister.getDefault().isServiceRegistered(IDesignerMapperService.class)) {
			IDesignerMapperService service = (IDesignerMapperService) GlobalServiceRegister.getDefault().getService(
					IDesignerMapperService.class);
			if (service != null && node != null && node.getExternalNode() != null
					&& node.getExternalNode().getExternalData() != null) {
				IExternalData externalData = node.getExternalNode().getExternalData();
				List<String> schemaIds = service.getRepositorySchemaIds(externalData);
				if (schemaIds != null && schemaIds.size() > 0) {
					for (String schemaId : schemaIds) {
						if (schemaId != null) {
							if (schemaId.equals(this.getId()) && !ids.contains(schemaId)) {
								ids.add(schemaId);
							}
						}
					}
					return ids;
				}
			}
		}
		return ids;
	}

	/**
	 * A node is an end node when no node reachable from it in the search direction has a
	 * repository schema type equal to getId(). Connections are followed recursively through
	 * FLOW_MAIN and TABLE links. For A to B to C with only C matching, C is an end node if nothing
	 * past it matches, while A and B are not. This keeps the analysis starting from the last
	 * matching node only.
	 */
	private boolean isEndNodeForReversible(Node node) {
		List<IConnection> connections = new ArrayList<IConnection>();
		boolean end = true;

		List<? extends IConnection> conFlows = null;
		List<? extends IConnection> conTables = null;
		if (this.isReversible()) {
			conFlows = node.getOutgoingConnections(EConnectionType.FLOW_MAIN);
			conTables = node.getOutgoingConnections(EConnectionType.TABLE);
		} else {
			conFlows = node.getIncomingConnections(EConnectionType.FLOW_MAIN);
			conTables = node.getIncomingConnections(EConnectionType.TABLE);
		}
		if (conFlows != null) {
			connections.addAll(conFlows);
		}
		if (conTables != null) {
			connections.addAll(conTables);
		}

		for (IConnection con : connections) {
			Node target = null;
			if (this.isReversible()) {
				// Targets and sources are cast to the designer Node type, because
				// isCorrectRepositoryType and the recursion take a Node.
				target = (Node) con.getTarget();
			} else {
				target = (Node) con.getSource();
			}

			// A matching neighbour ends the search at once; a non-matching one is searched
			// recursively, and any match further along marks this node as not the end.
			if (this.isCorrectRepositoryType(target)) {
				end = false;
				break;
			} else {
				if (!this.isEndNodeForReversible(target)) {
					end = false;
				}
			}
		}

		return end;
	}

	/**
	 * Marks each designer Node whose query store type is "REPOSITORY" and whose repository query
	 * id equals getId() with a QueryDataElement. This happens only when the analysed element is a
	 * Query and the node has a MEMO_SQL parameter, whose SQL text is stored with the query. Node
	 * elements are passed on for every graphical node.
	 */
	protected void retrieveQuery() {
		for (INode node : getProcess().getGraphicalNodes()) {

			NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
			nodeElement.setParameters(node);

			if (node instanceof Node) {
				Node tmpNode = (Node) node;

				IElementParameter queryTypeParam = tmpNode
						.getElementParameterFromField(EParameterFieldType.QUERYSTORE_TYPE);
				if (queryTypeParam != null) {
					if (getId() != null && queryTypeParam.getChildParameters() != null) {
						IElementParameter param = (IElementParameter) queryTypeParam.getChildParameters().get(
								EParameterName.QUERYSTORE_TYPE.getName());
						if (param != null) {
							if ("REPOSITORY".equals(param.getValue())) {
								param = (IElementParameter) queryTypeParam.getChildParameters().get(
										EParameterName.REPOSITORY_QUERYSTORE_TYPE.getName());
								if (param != null) {
									if (getId().equals(param.getValue())) {
										if (this.getElement() instanceof Query) {
											IElementParameter sqlParam = tmpNode
													.getElementParameterFromField(EParameterFieldType.MEMO_SQL);
											if (sqlParam != null) {
												QueryDataElement queryElement = DatalineageFactory.eINSTANCE
														.createQueryDataElement();

												queryElement.setParameters((Query) getElement(), (String) sqlParam.getValue());
												queryElement.setId(getId());
												queryElement
														.setAliasName(RepositoryObjectHelper.getRepositoryLabel(getItem(), (Query) getElement()));
												nodeElement.addChildren(queryElement);

											}

										}

									}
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
	 * Finds tRunJob nodes whose PROCESS_TYPE_PROCESS value refers to the analysed job. For each
	 * such node it adds a JobDataElement for the item at most once, stopping at the first matching
	 * id.
	 */
	protected void retrieveRunJobComponent() {
		for (INode node : getProcess().getGraphicalNodes()) {

			NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
			nodeElement.setParameters(node);
			if ("tRunJob".equals(node.getComponent().getName()) && node instanceof Node) {
				Node tmpNode = (Node) node;
				IElementParameter processTypeParam = tmpNode
						.getElementParameterFromField(EParameterFieldType.PROCESS_TYPE);
				if (processTypeParam != null) {
					if (processTypeParam.getChildParameters() != null) {
						processTypeParam = (IElementParameter) processTypeParam.getChildParameters().get(
								EParameterName.PROCESS_TYPE_PROCESS.getName());

						if (processTypeParam != null) {
							if (processTypeParam.getValue() != null) {

								// The value may list several ids separated by semicolons, so "a;b"
								// is checked as "a" and then "b".
								List<String> relatedIds = Arrays.asList(processTypeParam.getValue().toString().split(";"));
								if (getId() != null) {
									for (String relatedId : relatedIds) {
										String projectLabel = ProcessUtils.getProjectLabelFromItemId(relatedId);
										if (projectLabel != null) {
											// giving the last priority to process judge:same component name
											// and same version, then is same process, from same project.
											relatedId = ProcessUtils.getPureItemId(relatedId);

											// An id carrying a project label is stripped to its
											// pure id; when the label names a known project and
											// the item's project has another technical label, the
											// id is skipped as belonging to a different project.
											if (ProjectManager.getInstance().getProjectFromProjectTechLabel(projectLabel) != null) {
												// not current project, current project not need to judge
												Project itemProject = ProjectManager.getInstance().getProject(
														getItem().getProperty());
												if (itemProject != null) {
													if (!projectLabel.equals(itemProject.getTechnicalLabel())) {
														continue; // from other project
													}
												}
											}
										}
										// The final comparison passes false as the third argument
										// to ProcessUtils.isSameProperty.
										if (ProcessUtils.isSameProperty(relatedId, getId(), false)) {
											JobDataElement jobElement = DatalineageFactory.eINSTANCE
													.createJobDataElement();
											jobElement.setParameters(getItem());
											nodeElement.addChildren(jobElement);
											break;
										}
									}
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
	 * Does nothing unless the analysed element is an SAPFunctionUnit. For each node whose
	 * component name starts with "tSAP" and which has a SAP_FUNCTION parameter, it adds a node
	 * element. The element gets a child titled with the function name when the parameter value
	 * names that function.
	 */
	protected void retrieveSAPFunction() {
		if (getElement() == null || !(getElement() instanceof SAPFunctionUnit)) {
			return;
		}
		String funName = ((SAPFunctionUnit) getElement()).getName();
		for (INode node : getProcess().getGraphicalNodes()) {
			if (node.getComponent().getName().startsWith("tSAP")) {

				IElementParameter elementParameter = node.getElementParameter(EParameterName.SAP_FUNCTION.getName());
				if (elementParameter != null) {
					NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
					nodeElement.setParameters(node);
					Object obj = elementParameter.getValue();
					if(obj != null && obj instanceof String){
						// Quotes are removed from the stored value so it can be compared with the
						// bare function name.
						String value = TalendTextUtils.removeQuotes((String)obj);
						if (value.equals(funName)) {
							DataElement funElem = DatalineageFactory.eINSTANCE.createDataElement();
							funElem.setTitle(funName);
							funElem.setImage(CoreImageProvider.getImage(ERepositoryObjectType.METADATA_SAP_FUNCTION));
							nodeElement.addChildren(funElem);
						}
					}
					// The node element is passed on whenever the SAP_FUNCTION parameter exists,
					// even when the value names another function or is not a String.
					DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
				}

			}
		}
	}

	/**
	 * For each ELT node with a SQLPATTERN_VALUE table, every row whose SQLPATTERNLIST entry equals
	 * getId() adds a child element titled with the item's label. Two matching rows therefore add
	 * two children. A null getId() returns before any node is scanned.
	 */
	protected void retrieveSQLTemplate() {
		if (getId() == null) {
			return;
		}

		for (INode node : getProcess().getGraphicalNodes()) {
			if (node.isELTComponent()) {
				IElementParameter param = node.getElementParameter(EParameterName.SQLPATTERN_VALUE.getName());
				if (param != null) {
					NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
					nodeElement.setParameters(node);
					List<Map<String, Object>> values = (List<Map<String, Object>>) param.getValue();
					if (values != null) {
						for (Map<String, Object> line : values) {
							Object object = line.get("SQLPATTERNLIST");
							if (object != null) {
								if (getId().equals(object)) {
									DataElement sqlTempElem = DatalineageFactory.eINSTANCE.createDataElement();
									sqlTempElem.setTitle(getItem().getProperty().getLabel());
									sqlTempElem.setImage(CoreImageProvider.getImage(ERepositoryObjectType.SQLPATTERNS));
									sqlTempElem.setId(getId());
									nodeElement.addChildren(sqlTempElem);
								}
							}
						}
					}
					DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);
				}
			}
		}
	}

	/**
	 * Runs only when the joblet plugin is loaded and its service is available. Each joblet node
	 * whose joblet property id equals getId() gets a JobDataElement for the item, while node
	 * elements are passed on for every graphical node.
	 */
	protected void retrieveJoblet() {
		IJobletProviderService service = null;
		if (PluginChecker.isJobLetPluginLoaded()) {
			service = (IJobletProviderService) GlobalServiceRegister.getDefault().getService(IJobletProviderService.class);
		}
		if (service == null) {
			return;
		}

		for (INode node : getProcess().getGraphicalNodes()) {
			NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
			nodeElement.setParameters(node);
			if (service.isJobletComponent(node)) {
				Property jobletProperty = service.getJobletComponentItem(node);
				if (jobletProperty != null) {
					if (jobletProperty.getId().equals(getId())) {
						JobDataElement jobElement = DatalineageFactory.eINSTANCE.createJobDataElement();
						jobElement.setParameters(this.getItem());
						nodeElement.addChildren(jobElement);
					}
				}
			}
			DataLineageManager.checkAndAddChildren(getDataElement(), nodeElement);

		}
	}
}
