/*
 * Finds where one repository object is used inside a single job or joblet and records each use as
 * a child of a root lineage element. analysis() looks only at the repository object type and picks
 * one retrieve step. Subclasses supply most of these steps. This base class supplies the routine
 * and resource steps and a helper that builds schema elements. All inputs are fixed when the
 * object is built. Children only build up on the shared root element and are never cleared here,
 * so a second analysis() call appends the same findings again.
 */
package org.talend.repository.datalineage.analysis.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.types.JavaTypesManager;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.RoutinesJarItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.model.metadata.RepositoryObjectHelper;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.repository.model.datalineage.CodeJarDataElement;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.RepositoryState;
import org.talend.repository.model.datalineage.ResourceDataElement;
import org.talend.repository.model.datalineage.RoutineDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

public abstract class ProcessAnalysisManager {

    /**
     * Root lineage node. Every retrieve step attaches its findings here, and analysis() reports
     * success from its children.
     */
    private final DataElement dataElement;

    /**
     * Either a live IProcess2 or a stored process item. getProcessType() and retriveResources()
     * accept both forms.
     */
    private final Object process;

    /**
     * Repository id of the analysed object. retriveResources() matches it against the first part
     * of each resource reference, and createSchemaElement() stamps it on the schema node.
     */
    private final String id;
    
    private final ERepositoryObjectType objectType;

    /**
     * The analysed repository element and, for column-level analysis, the single column or context
     * parameter within it.
     */
    private final EObject element;
    private final EObject column;
    
    private final Item item;
    
    /**
     * Stores the inputs without checking them. A null objectType makes analysis() return false
     * before any retrieve step runs.
     */
    public ProcessAnalysisManager(DataElement dataElement, Object process, Item item, EObject element, EObject column,
            String id, ERepositoryObjectType objectType) {
        super();
        this.dataElement = dataElement;
        this.process = process;
        this.item = item;
        this.element = element;
        this.column = column;
        this.id = id;
        this.objectType = objectType;
    }
    
    protected DataElement getDataElement() {
        return dataElement;
    }
    
    protected Object getProcess() {
        return process;
    }

    protected String getId() {
        return id;
    }
    
    protected ERepositoryObjectType getObjectType() {
        return objectType;
    }

    protected Item getItem() {
        return item;
    }

    protected EObject getElement() {
        return element;
    }

    protected EObject getColumn() {
        return column;
    }
    
    /**
     * True only when the analysis targets one metadata column rather than a whole table.
     * createSchemaElement() passes this flag on to the schema node.
     */
    protected boolean analysisMetadataColumn() {
        if(getColumn() != null  && getColumn() instanceof MetadataColumn) {
            return true;
        }
        return false;
    }
    
    /**
     * True only when the analysed column is a context parameter, meaning a single parameter of a
     * context is being analysed.
     */
    protected boolean analysisContextParam() {
        if(getColumn() != null && getColumn() instanceof ContextParameterType) {
            return true;
        }
        return false;
    }
    
    /**
     * For a live process, reads the underlying item from its property. Otherwise the process
     * object itself is treated as the item. The result is null when that item is neither a job nor
     * a joblet item.
     */
    protected ProcessType getProcessType() {
        Object process = this.getProcess();
        if (process instanceof IProcess2) {
            Item item = ((IProcess2) process).getProperty().getItem();
            return getProcessType(item);

        } else {
            return getProcessType(process);
        }
    }

    private ProcessType getProcessType(Object item) {

        if (item instanceof ProcessItem) {
            return ((ProcessItem) item).getProcess();
        } else if (item instanceof JobletProcessItem) {
            return ((JobletProcessItem) item).getJobletProcess();
        }
        return null;
    }

    /**
     * Returns false at once for a missing type. Otherwise it runs exactly one retrieve step and
     * returns true only if that step, or anything before it, left children on the root element.
     */
    public boolean analysis() {
        
        if (this.objectType == null) {
            return false;
        }
        if (this.objectType == null) {
            return false;
        }
        if (this.objectType == null) {
            return false;
        }

        
        // Each type is tested in turn. Plain routines and every codes-jar type share the routine
        // step. Any type not listed here falls through to retrieveProperty().
        if (this.objectType == ERepositoryObjectType.CONTEXT) {
            retrieveContext();
        } else if (this.objectType == ERepositoryObjectType.METADATA_CON_QUERY) {
            retrieveQuery();
        } else if (this.objectType == ERepositoryObjectType.METADATA_CON_TABLE) {
            retrieveSchema();
        } else if (this.objectType == ERepositoryObjectType.METADATA_SAP_FUNCTION) {
            retrieveSAPFunction();
        } else if (this.objectType == ERepositoryObjectType.SQLPATTERNS) {
            retrieveSQLTemplate();
        } else if (this.objectType == ERepositoryObjectType.JOBLET
                || this.objectType == ERepositoryObjectType.SPARK_JOBLET
                || this.objectType == ERepositoryObjectType.SPARK_STREAMING_JOBLET) {
            retrieveJoblet();
        } else if (this.objectType == ERepositoryObjectType.PROCESS) {
            retrieveRunJobComponent();
        } else if (this.objectType == ERepositoryObjectType.ROUTINES
                || ERepositoryObjectType.getAllTypesOfCodesJar().contains(this.objectType)) {
            retrieveRoutines();
        } else if (this.objectType == ERepositoryObjectType.METADATA_VALIDATION_RULES) {
            retrieveValidationRules();
        } else if (this.objectType == ERepositoryObjectType.RESOURCES) {
            retriveResources();
        } else {
            retrieveProperty();
        }
        return !(dataElement.getChildren().isEmpty());
    }
    
    protected abstract void retrieveContext();

    protected abstract void retrieveProperty();

    protected abstract void retrieveValidationRules();

    protected abstract void retrieveQuery();

    protected abstract void retrieveSchema();
    
    /**
     * Needs getElement() to be a MetadataTable, because of the cast. The node is marked as coming
     * from the repository and labelled from the item and schema. It gets one column node per
     * schema column, built with no source and no literal operation, so a schema with no columns
     * yields an empty column list.
     */
    protected SchemaDataElement createSchemaElement(IMetadataTable schema) {
        SchemaDataElement schemaElement = DatalineageFactory.eINSTANCE.createSchemaDataElement();
        schemaElement.setParameters((MetadataTable) getElement(), schema, analysisMetadataColumn());
        schemaElement.setId(getId());
        schemaElement.setState(RepositoryState.REPOSITORY);
        schemaElement.setAliasName(RepositoryObjectHelper.getRepositoryLabel(this.getItem(), schema));
        for (IMetadataColumn column : schema.getListColumns()) {
            ColumnDataElement columnDataElement = DatalineageFactory.eINSTANCE.createColumnDataElement();
            columnDataElement.setParameters(null, column);
            columnDataElement.setLiteralOperation(null);
            schemaElement.addColumns(columnDataElement);
        }
        return schemaElement;
    }


    protected abstract void retrieveSAPFunction();

    protected abstract void retrieveSQLTemplate();

    protected abstract void retrieveRunJobComponent();

    protected abstract void retrieveJoblet();

    /**
     * Works only when the item is a routine or a routines jar and the process resolves to a job or
     * joblet. Otherwise it adds nothing.
     */
    protected void retrieveRoutines() {
        if (this.getItem() == null) {
            return;
        }
        if ((this.getItem() instanceof RoutineItem) || (this.getItem() instanceof RoutinesJarItem)) {
            Item item = this.getItem();
            ProcessType processType = getProcessType();
            if (processType == null) {
                return;
            }

            // Routine dependencies that the process declares in its parameters. Each one is
            // checked on its own against the item.
            EList routinesDependencies = processType.getParameters().getRoutinesParameter();

            for (Object object : routinesDependencies) {
                RoutinesParameterType infor = (RoutinesParameterType) object;
                String id = item.getProperty().getId();
                String name = item.getProperty().getLabel();
                // A dependency matches on either the item id or its label. For example, an entry
                // named "MyRoutine" with a different id still matches an item labelled
                // "MyRoutine". Each matching entry adds its own child, so repeated entries add
                // repeated children. The item's property id and label must not be null.
                if (id.equals(infor.getId()) || name.equals(infor.getName())) {
                    // The null checks keep this working when the jar types are not defined. The
                    // dependency's own type, not the item's class, decides between a code-jar node
                    // and a plain routine node.
                    if ((ERepositoryObjectType.ROUTINESJAR != null
                            && ERepositoryObjectType.ROUTINESJAR.getType().equals(infor.getType()))
                            || (ERepositoryObjectType.BEANSJAR != null
                                    && ERepositoryObjectType.BEANSJAR.getType().equals(infor.getType()))) {
                        CodeJarDataElement dataElement = DatalineageFactory.eINSTANCE.createCodeJarDataElement();
                        dataElement.setJarType(infor.getType());
                        dataElement.setParameters(item);
                        this.getDataElement().addChildren(dataElement);
                    } else {
                        RoutineDataElement de = DatalineageFactory.eINSTANCE.createRoutineDataElement();
                        de.setParameters(item);
                        this.getDataElement().addChildren(de);
                    }
                }
            }
        }
    }
    
    /**
     * Collects resource references from two places: context parameters of the resource type in
     * every context, and the route resources additional property. It adds one resource child per
     * reference whose id part equals getId(). A process that is neither a ProcessItem nor an
     * IProcess2 is skipped.
     */
    protected void retriveResources() {
        
        ProcessItem processItem = null;
        if(this.getProcess() instanceof ProcessItem) {
            processItem = (ProcessItem) this.getProcess();
        }
        IProcess2 process = null;
        if(this.getProcess() instanceof IProcess2) {
            process = (IProcess2) this.getProcess();
        }
        if(processItem == null && process == null) {
            return;
        }
        List<String> resList = new ArrayList<String>();
        // A set, so the same context value repeated across several contexts is counted once. The
        // route property list can hold nulls, because the property may be absent.
        Set<String> jobResList = new HashSet<String>();
        
        if(processItem != null) {
            List<ContextType> contexts = processItem.getProcess().getContext();
            for(ContextType context : contexts) {
                List<ContextParameterType> contextParameter = context.getContextParameter();
                for(ContextParameterType contextParameterType : contextParameter) {
                    // A parameter counts as a resource when its type equals either the resource
                    // type's id or its label.
                    if(JavaTypesManager.RESOURCE.getId().equals(contextParameterType.getType())
                            || JavaTypesManager.RESOURCE.getLabel().equals(contextParameterType.getType())) {
                        jobResList.add(contextParameterType.getValue());
                    }
                }
            }
            // May add null when the property is missing. The blank check below skips such entries.
            resList.add((String) processItem.getProperty().getAdditionalProperties().get("ROUTE_RESOURCES_PROP"));
        }
        
        if(process != null) {
            List<IContext> contexts = process.getContextManager().getListContext();
            for(IContext context : contexts) {
                List<IContextParameter> contextParameterList = context.getContextParameterList();
                for(IContextParameter contextParameter : contextParameterList) {
                    if(JavaTypesManager.RESOURCE.getId().equals(contextParameter.getType())
                            || JavaTypesManager.RESOURCE.getLabel().equals(contextParameter.getType())) {
                        jobResList.add(contextParameter.getValue());
                    }
                }
            }
            resList.add((String) process.getAdditionalProperties().get("ROUTE_RESOURCES_PROP"));
        }
        
        // each resource reference starts with the resource id, followed by "|"
        for(String res : jobResList) {
            // Blank values are skipped. Without an id nothing can match, so the reference is
            // skipped as well.
            if(StringUtils.isBlank(res) || getId() == null) {
                continue;
            }
            // For example, "abc|1.0" splits to "abc" and matches the id "abc". A value without "|"
            // is compared whole.
            if(getId().equals(res.split("\\|")[0])) {
                ResourceDataElement ele = DatalineageFactory.eINSTANCE.createResourceDataElement();
                ele.setParameters(this.getItem());
                this.getDataElement().addChildren(ele);
            }
        }

        // route resources are stored as a comma separated list of references
        for(String resources : resList) {
            if(StringUtils.isBlank(resources)) {
                continue;
            }
            // For example, "abc|1.0,def|0.1" gives two references, and each one is checked on its
            // own. A reference listed twice adds two children.
            for(String res : resources.split(",")) {
                if(getId() != null && getId().equals(res.split("\\|")[0])) {
                    ResourceDataElement ele = DatalineageFactory.eINSTANCE.createResourceDataElement();
                    ele.setParameters(this.getItem());
                    this.getDataElement().addChildren(ele);
                }
            }
        }
    }
}
