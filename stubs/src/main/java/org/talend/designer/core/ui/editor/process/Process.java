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
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.context.JobContextManager;
import java.io.IOException;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.IEditorPart;
import org.talend.core.model.process.IConnection;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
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

public class Process extends org.talend.core.model.process.Element implements IProcess2 {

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
    public List<IElementParameter> getElementParameters() {
        return elementParameters;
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
        if (param == null && EParameterName.UPDATE_COMPONENTS.getName().equals(id)) {
            return Boolean.FALSE; // no update of the controls is asked for
        }
        return param == null ? null : param.getValue();
    }

    /**
     * The stand-in's nodes keep no settings taken from repository items (their parameters are read from the job
     * itself), so there is never anything to update.
     */
    @Override
    public org.talend.core.model.update.IUpdateManager getUpdateManager() {
        return () -> false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends INode> List<T> getGraphicalNodes() {
        return (List<T>) nodes;
    }

    public List<NodeContainer> getNodeContainers() {
        return nodeContainers;
    }

    @Override
    public List<? extends INode> getGeneratingNodes() {
        // With no generating process the designer nodes are returned as they are; the host's
        // Process instead creates its generating process here when none is set, and returns the
        // nodes that process builds from the designer graph.
        if (generatingProcess == null) {
            return nodes;
        }
        generatingProcess.buildFromGraphicalProcess(new ArrayList<INode>(nodes));
        return generatingProcess.getNodeList();
    }

    /** Wraps a node in its container; a job type may give some nodes a container of their own. */
    public NodeContainer loadNodeContainer(Node node, boolean isJunitContainer) {
        // The flag is ignored and every node gets a plain container, whereas the host's Process
        // gives joblet nodes and test-case nodes containers of their own.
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
        while (uniqueNodeNames.contains(baseName + "_" + number)) { //$NON-NLS-1$
            number++;
        }
        lastNodeNumbers.put(baseName, number);
        return baseName + "_" + number; //$NON-NLS-1$
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /** Replaces the content of the job with the given stored process (another version of it). */
    public void updateProcess(ProcessType processType) {
        nodeContainers.clear();
        nodes.clear();
        lastNodeNumbers.clear();
        loadProcessType(processType);
    }

    @Override
    public void refreshProcess() {
        fireStructureChange("refresh", this); //$NON-NLS-1$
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

    /** Marks the job as changed since it was loaded or saved, or not. */
    public void setProcessModified(boolean processModified) {
        this.processModified = processModified;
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
        loadProcessType(processType);
        // the job as stored is not changed
        processModified = false;
    }

    /** Builds the job from the given stored process. */
    public void loadProcessType(ProcessType processType) {
        if (processType.getParameters() != null) {
            for (ElementParameterType stored : processType.getParameters().getElementParameter()) {
                IElementParameter existing = getElementParameter(stored.getName());
                if (existing != null) {
                    existing.setValue(stored.getValue());
                    continue;
                }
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
            node.setLocation(new Point(nodeType.getPosX(), nodeType.getPosY()));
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
            connection.setUniqueName(connectionUniqueName(connectionType));
            for (IMetadataTable table : source.getMetadataList()) {
                if (table.getTableName() != null && table.getTableName().equals(connectionType.getMetaname())) {
                    connection.setMetadataTable(table);
                }
            }
        }
        for (org.talend.designer.core.model.utils.emf.talendfile.NoteType noteType : processType.getNote()) {
            org.talend.designer.core.ui.editor.notes.Note note = new org.talend.designer.core.ui.editor.notes.Note();
            note.setLocation(new Point(noteType.getPosX(), noteType.getPosY()));
            note.setSize(new org.eclipse.draw2d.geometry.Dimension(noteType.getSizeWidth(), noteType.getSizeHeight()));
            note.setText(noteType.getText());
            note.setOpaque(noteType.isOpaque());
            for (ElementParameterType stored : noteType.getElementParameter()) {
                ElementParameter param = new ElementParameter(note);
                param.setName(stored.getName());
                param.setValue(stored.getValue());
                note.getElementParameters().add(param);
            }
            addNote(note);
        }
    }

    /** The stored UNIQUE_NAME of a link (e.g. "row1"); else its label, else the name of its schema. */
    private static String connectionUniqueName(ConnectionType connectionType) {
        for (ElementParameterType param : connectionType.getElementParameter()) {
            if (EParameterName.UNIQUE_NAME.getName().equals(param.getName()) && param.getValue() != null) {
                return param.getValue();
            }
        }
        return connectionType.getLabel() != null ? connectionType.getLabel() : connectionType.getMetaname();
    }

    private INode findNode(String uniqueName) {
        for (INode node : nodes) {
            if (node.getUniqueName().equals(uniqueName)) {
                return node;
            }
        }
        return null;
    }

    private IEditorPart editor;

    /** The editor the job is open in, or null. */
    @Override
    public IEditorPart getEditor() {
        return editor;
    }

    public void setEditor(IEditorPart editor) {
        this.editor = editor;
    }

    public void removeNodeContainer(NodeContainer nodeContainer) {
        nodeContainers.remove(nodeContainer);
        nodes.remove(nodeContainer.getNode());
        processModified = true;
    }

    /** Removes the node (with its container) from the job. */
    public void removeNode(INode node) {
        nodeContainers.removeIf(container -> container.getNode() == node);
        nodes.remove(node);
        processModified = true;
    }

    /** Loads the job from its item; the stand-in keeps no screenshots apart from the stored ones. */
    @Override
    public void loadXmlFile(boolean loadScreenshots) {
        loadXmlFile();
    }

    public ProcessType saveXmlFile() throws IOException {
        return saveXmlFile(false);
    }

    /**
     * The job as a stored process: a copy of the item's stored process (keeping its routines and screenshots) whose
     * parameters, contexts (by name, keeping what the job does not hold), nodes (by unique name, keeping their schemas
     * and settings) and links are the ones of this job.
     */
    public ProcessType saveXmlFile(boolean checkJoblet) throws IOException {
        Item item = property == null ? null : property.getItem();
        ProcessType stored = item instanceof ProcessItem ? ((ProcessItem) item).getProcess() : null;
        TalendFileFactory factory = TalendFileFactory.eINSTANCE;
        ProcessType processType = stored == null ? factory.createProcessType() : EcoreUtil.copy(stored);
        if (processType.getParameters() == null) {
            processType.setParameters(factory.createParametersType());
        }
        processType.getParameters().getElementParameter().clear();
        for (IElementParameter param : elementParameters) {
            processType.getParameters().getElementParameter().add(storeParameter(param));
        }
        List<ContextType> storedContexts = new ArrayList<ContextType>(processType.getContext());
        processType.getContext().clear();
        for (IContext context : contextManager.getListContext()) {
            ContextType contextType = storedContexts.stream().filter(c -> context.getName().equals(c.getName())).findFirst()
                    .orElseGet(factory::createContextType);
            contextType.setName(context.getName());
            List<ContextParameterType> storedParams = new ArrayList<ContextParameterType>(contextType.getContextParameter());
            contextType.getContextParameter().clear();
            for (IContextParameter param : context.getContextParameterList()) {
                ContextParameterType paramType = storedParams.stream().filter(p -> param.getName().equals(p.getName()))
                        .findFirst().orElseGet(factory::createContextParameterType);
                paramType.setName(param.getName());
                paramType.setValue(param.getValue());
                paramType.setType(param.getType());
                paramType.setRepositoryContextId("built-in".equals(param.getSource()) ? null : param.getSource()); //$NON-NLS-1$
                contextType.getContextParameter().add(paramType);
            }
            processType.getContext().add(contextType);
        }
        if (contextManager.getDefaultContext() != null) {
            processType.setDefaultContext(contextManager.getDefaultContext().getName());
        }
        Map<String, NodeType> storedNodes = new HashMap<String, NodeType>();
        for (NodeType nodeType : processType.getNode()) {
            for (ElementParameterType param : nodeType.getElementParameter()) {
                if (EParameterName.UNIQUE_NAME.getName().equals(param.getName())) {
                    storedNodes.put(param.getValue(), nodeType);
                }
            }
        }
        processType.getNode().clear();
        processType.getConnection().clear();
        for (INode node : nodes) {
            NodeType nodeType = storedNodes.get(node.getUniqueName());
            if (nodeType == null) {
                nodeType = factory.createNodeType();
            }
            nodeType.setComponentName(node.getComponent().getName());
            if (node instanceof Node && ((Node) node).getLocation() != null) {
                nodeType.setPosX(((Node) node).getLocation().x);
                nodeType.setPosY(((Node) node).getLocation().y);
            }
            nodeType.getElementParameter().clear();
            boolean named = false;
            for (IElementParameter param : node.getElementParameters()) {
                nodeType.getElementParameter().add(storeParameter(param));
                named |= EParameterName.UNIQUE_NAME.getName().equals(param.getName());
            }
            if (!named) {
                ElementParameterType uniqueName = factory.createElementParameterType();
                uniqueName.setName(EParameterName.UNIQUE_NAME.getName());
                uniqueName.setValue(node.getUniqueName());
                nodeType.getElementParameter().add(uniqueName);
            }
            processType.getNode().add(nodeType);
        }
        for (INode node : nodes) {
            for (IConnection connection : node.getOutgoingConnections()) {
                ConnectionType connectionType = factory.createConnectionType();
                connectionType.setSource(connection.getSource().getUniqueName());
                connectionType.setTarget(connection.getTarget().getUniqueName());
                connectionType.setLabel(connection.getName());
                connectionType.setMetaname(connection.getMetadataTable() != null
                        && connection.getMetadataTable().getTableName() != null ? connection.getMetadataTable().getTableName()
                                : connection.getName());
                connectionType.setLineStyle(connection.getLineStyle().getId());
                connectionType.setConnectorName(connection.getLineStyle().getName());
                processType.getConnection().add(connectionType);
            }
        }
        processType.getNote().clear();
        for (org.talend.designer.core.ui.editor.notes.Note note : notes) {
            org.talend.designer.core.model.utils.emf.talendfile.NoteType noteType = factory.createNoteType();
            noteType.setPosX(note.getLocation().x);
            noteType.setPosY(note.getLocation().y);
            noteType.setSizeWidth(note.getSize().width);
            noteType.setSizeHeight(note.getSize().height);
            noteType.setText(note.getText());
            noteType.setOpaque(note.isOpaque());
            for (IElementParameter param : note.getElementParameters()) {
                noteType.getElementParameter().add(storeParameter(param));
            }
            processType.getNote().add(noteType);
        }
        return processType;
    }

    /** A parameter as stored: its text, or one stored value a cell of a table. */
    @SuppressWarnings("unchecked")
    private static ElementParameterType storeParameter(IElementParameter param) {
        ElementParameterType stored = TalendFileFactory.eINSTANCE.createElementParameterType();
        stored.setName(param.getName());
        Object value = param.getValue();
        if (value instanceof List) {
            for (Object row : (List<Object>) value) {
                if (row instanceof Map) {
                    for (Map.Entry<String, Object> cell : ((Map<String, Object>) row).entrySet()) {
                        ElementValueType storedCell = TalendFileFactory.eINSTANCE.createElementValueType();
                        storedCell.setElementRef(cell.getKey());
                        storedCell.setValue(cell.getValue() == null ? null : String.valueOf(cell.getValue()));
                        stored.getElementValue().add(storedCell);
                    }
                }
            }
        } else {
            stored.setValue(value == null ? null : String.valueOf(value));
        }
        if (param instanceof ElementParameter && ((ElementParameter) param).getFieldType() != null) {
            stored.setField(((ElementParameter) param).getFieldType().getName());
        }
        return stored;
    }

    private final java.util.Set<String> uniqueNodeNames = new java.util.HashSet<String>();

    private final List<org.talend.designer.core.ui.editor.notes.Note> notes = new ArrayList<org.talend.designer.core.ui.editor.notes.Note>();

    private boolean readOnly;

    /** Marks a node name as taken, so no new node gets it. */
    public void addUniqueNodeName(String uniqueName) {
        uniqueNodeNames.add(uniqueName);
    }

    public void removeUniqueNodeName(String uniqueName) {
        uniqueNodeNames.remove(uniqueName);
    }

    /** The notes on the canvas of the job. */
    public List<org.talend.designer.core.ui.editor.notes.Note> getNotes() {
        return notes;
    }

    public void addNote(org.talend.designer.core.ui.editor.notes.Note note) {
        note.setProcess(this);
        notes.add(note);
        processModified = true;
    }

    public void removeNote(org.talend.designer.core.ui.editor.notes.Note note) {
        notes.remove(note);
        processModified = true;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Checks the job after a change: the views of the job are told to redraw. */
    public void checkProcess() {
        // Only fires the event, whereas the host's Process also checks its nodes and gathers their
        // problems here.
        fireStructureChange("checkProcess", this); //$NON-NLS-1$
    }

    /** Redraws the design of the job. */
    public void refreshJobDesign() {
        fireStructureChange("refreshJobDesign", this); //$NON-NLS-1$
    }

    /** The routines the job depends on: the ones of the process stored in its item (an empty list without one). */
    public List<org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType> getRoutineDependencies() {
        Item item = property == null ? null : property.getItem();
        if (!(item instanceof ProcessItem) || ((ProcessItem) item).getProcess() == null) {
            return new ArrayList<org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType>();
        }
        ProcessType processType = ((ProcessItem) item).getProcess();
        if (processType.getParameters() == null) {
            processType.setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        }
        return processType.getParameters().getRoutinesParameter();
    }

    /** A new empty stored process of the job's kind; a job type may give its own kind. */
    protected ProcessType createProcessType(TalendFileFactory fileFact) {
        return fileFact.createProcessType();
    }

    /** The job as a stored process of the job's kind (see createProcessType). */
    @SuppressWarnings("unchecked")
    public ProcessType getProcessTypeSnapshot() {
        ProcessType snapshot = createProcessType(TalendFileFactory.eINSTANCE);
        try {
            ProcessType saved = saveXmlFile();
            for (org.eclipse.emf.ecore.EStructuralFeature feature : saved.eClass().getEAllStructuralFeatures()) {
                if (!saved.eIsSet(feature) || feature.isDerived() || !feature.isChangeable()) {
                    continue;
                }
                if (feature.isMany()) {
                    ((List<Object>) snapshot.eGet(feature)).addAll(EcoreUtil.copyAll((List<Object>) saved.eGet(feature)));
                } else {
                    Object value = saved.eGet(feature);
                    snapshot.eSet(feature, value instanceof org.eclipse.emf.ecore.EObject
                            ? EcoreUtil.copy((org.eclipse.emf.ecore.EObject) value) : value);
                }
            }
        } catch (IOException e) {
            org.talend.commons.exception.ExceptionHandler.process(e);
        }
        return snapshot;
    }
}
