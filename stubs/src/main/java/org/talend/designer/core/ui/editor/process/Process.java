// Stand-in for the host's designer job model: the job's parameters, its node containers and nodes, and its
// code-generation graph. A job without a graph of its own generates from its designer nodes.
package org.talend.designer.core.ui.editor.process;

import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.context.JobContextManager;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IGeneratingProcess;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;

public class Process implements IProcess2 {

    protected IGeneratingProcess generatingProcess;

    private Property property;

    private String componentsType = ComponentCategory.CATEGORY_4_DI.getName();

    private final List<IElementParameter> elementParameters = new ArrayList<IElementParameter>();

    private final List<NodeContainer> nodeContainers = new ArrayList<NodeContainer>();

    private final List<INode> nodes = new ArrayList<INode>();

    private final Map<String, Integer> lastNodeNumbers = new HashMap<String, Integer>();

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private boolean needRegenerateCode;

    private boolean processModified;

    public Process(Property property) {
        this.property = property;
    }

    @Override
    public Property getProperty() {
        return property;
    }

    @Override
    public void setProperty(Property property) {
        this.property = property;
    }

    @Override
    public String getName() {
        return property == null ? null : property.getLabel();
    }

    public String getComponentsType() {
        return componentsType;
    }

    public void setComponentsType(String componentsType) {
        this.componentsType = componentsType;
    }

    /** The job's own parameters; the plain job has none beside the ones it loads. */
    public void createProcessParameters() {
        // no parameters of its own
    }

    /** Adds, under the category, the parameters of the job's configuration component that the job lacks. */
    protected void createBDProcessParameters(String configurationComponentName, ComponentCategory category,
            EComponentCategory paramCategory) {
        IComponent component = ComponentsFactoryProvider.getInstance().get(configurationComponentName, category.getName());
        for (IElementParameter param : component.createElementParameters(null)) {
            if (getElementParameter(param.getName()) == null) {
                ElementParameter processParam = new ElementParameter(this);
                processParam.setName(param.getName());
                processParam.setValue(param.getValue());
                processParam.setRepositoryValue(param.getRepositoryValue());
                processParam.setCategory(paramCategory);
                elementParameters.add(processParam);
            }
        }
    }

    @Override
    public List<? extends IElementParameter> getElementParameters() {
        return elementParameters;
    }

    @Override
    public IElementParameter getElementParameter(String name) {
        for (IElementParameter param : elementParameters) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    @Override
    public void setPropertyValue(String id, Object value) {
        IElementParameter param = getElementParameter(id);
        if (param != null) {
            param.setValue(value);
            processModified = true;
        }
    }

    @Override
    public Object getPropertyValue(String id) {
        IElementParameter param = getElementParameter(id);
        return param == null ? null : param.getValue();
    }

    @Override
    public List<? extends INode> getGraphicalNodes() {
        return nodes;
    }

    public List<NodeContainer> getNodeContainers() {
        return nodeContainers;
    }

    @Override
    public List<? extends INode> getGeneratingNodes() {
        if (generatingProcess == null) {
            return nodes;
        }
        generatingProcess.buildFromGraphicalProcess(new ArrayList<INode>(nodes));
        return generatingProcess.getNodeList();
    }

    /** Wraps a node in its container; a job type may give some nodes a container of their own. */
    public NodeContainer loadNodeContainer(Node node, boolean isJunitContainer) {
        return new NodeContainer(node);
    }

    public void addNodeContainer(NodeContainer nodeContainer) {
        nodeContainers.add(nodeContainer);
        nodes.add(nodeContainer.getNode());
        processModified = true;
    }

    /** The next free unique name for a node of the component, e.g. tLogRow_1, tLogRow_2. */
    public String generateUniqueNodeName(String baseName) {
        int number = lastNodeNumbers.getOrDefault(baseName, 0) + 1;
        lastNodeNumbers.put(baseName, number);
        return baseName + "_" + number; //$NON-NLS-1$
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /** Tells the listeners that the structure of the job changed. */
    public void fireStructureChange(String changeName, Object newValue) {
        listeners.firePropertyChange(changeName, null, newValue);
    }

    @Override
    public void setNeedRegenerateCode(boolean needRegenerateCode) {
        this.needRegenerateCode = needRegenerateCode;
    }

    public boolean isNeedRegenerateCode() {
        return needRegenerateCode;
    }

    @Override
    public boolean isProcessModified() {
        return processModified;
    }

    private IContextManager contextManager = new JobContextManager();

    private final Map<Object, Object> additionalProperties = new HashMap<Object, Object>();

    @Override
    public String getId() {
        return property == null ? null : property.getId();
    }

    @Override
    public String getVersion() {
        return property == null ? null : property.getVersion();
    }

    @Override
    public IContextManager getContextManager() {
        return contextManager;
    }

    @Override
    public Map<Object, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Builds the job from the process stored in its item: its parameters and contexts, a node a stored node (with
     * its parameters, schemas and settings), then the links between them, each carrying the schema of its source
     * that has the link's name, if any.
     */
    public void loadXmlFile() {
        Item item = property == null ? null : property.getItem();
        ProcessType processType = null;
        if (item instanceof ProcessItem) {
            processType = ((ProcessItem) item).getProcess();
        } else if (item instanceof JobletProcessItem) {
            processType = ((JobletProcessItem) item).getJobletProcess();
        }
        if (processType == null) {
            return;
        }
        if (processType.getParameters() != null) {
            for (ElementParameterType stored : processType.getParameters().getElementParameter()) {
                ElementParameter param = new ElementParameter(this);
                param.setName(stored.getName());
                param.setValue(stored.getValue());
                elementParameters.add(param);
            }
        }
        contextManager = new JobContextManager(processType.getContext(), processType.getDefaultContext());
        for (NodeType nodeType : processType.getNode()) {
            IComponent component = ComponentsFactoryProvider.getInstance().get(nodeType.getComponentName(), componentsType);
            Node node = new Node(component, this);
            node.load(nodeType);
            addNodeContainer(loadNodeContainer(node, false));
        }
        for (ConnectionType connectionType : processType.getConnection()) {
            INode source = findNode(connectionType.getSource());
            INode target = findNode(connectionType.getTarget());
            if (source == null || target == null) {
                continue;
            }
            Connection connection = new Connection(source, target, EConnectionType.getTypeFromId(connectionType.getLineStyle()),
                    connectionType.getLabel() != null ? connectionType.getLabel() : connectionType.getMetaname());
            connection.setUniqueName(connectionType.getMetaname());
            for (IMetadataTable table : source.getMetadataList()) {
                if (table.getTableName() != null && table.getTableName().equals(connectionType.getMetaname())) {
                    connection.setMetadataTable(table);
                }
            }
        }
    }

    private INode findNode(String uniqueName) {
        for (INode node : nodes) {
            if (node.getUniqueName().equals(uniqueName)) {
                return node;
            }
        }
        return null;
    }
}
