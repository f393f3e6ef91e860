/*
 * Updates the tAPIOperation components of one job to match an operation update plan, in three
 * passes that run in order. First it removes the components the plan drops. Then it rebinds the
 * components the plan keeps. Last it creates and binds one component for each new operation.
 * Binding writes four parameters on a component: the contract component's unique name and the
 * operation's path, method and id. Removal is skipped when the job is not an editor Process, while
 * creation casts the job to Process and IProcess2.
 */
package org.talend.repository.dsrest.ui.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.apifirst.core.model.OperationKey;
import org.talend.apifirst.core.utils.OpenApiUtils;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.dsrest.apifirst.model.ApiOperationUpdatePlan;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;

/**
 * Applies an operation update plan to the tAPIOperation components of a job: removes the components no operation
 * keeps, creates one for each new operation and binds every kept or created component to its operation of the
 * contract node.
 */
public class ApiOperationComponentsManager {

    /**
     * Only components whose component name equals this are found, removed or rebound.
     */
    public static final String API_OPERATION_COMPONENT = "tAPIOperation"; //$NON-NLS-1$

    /**
     * Set by bind to the unique name of the contract component, not to the contract's label.
     */
    public static final String PARAM_API_CONTRACT = "API_CONTRACT"; //$NON-NLS-1$

    public static final String PARAM_OPERATION_PATH = "OPERATION_PATH"; //$NON-NLS-1$

    public static final String PARAM_OPERATION_METHOD = "OPERATION_METHOD"; //$NON-NLS-1$

    public static final String PARAM_OPERATION_ID = "OPERATION_ID"; //$NON-NLS-1$

    /**
     * The job whose graphical nodes are searched, removed and added to.
     */
    private final IProcess process;

    public ApiOperationComponentsManager(IProcess process) {
        this.process = process;
    }

    /**
     * @return the name of the component bound to each operation of the plan that has one after the update.
     */
    public Map<OperationKey, String> applyPlan(ApiOperationUpdatePlan plan, INode contractNode, OpenAPI openApi) {
        // LinkedHashMap keeps insertion order, so rebound operations come first in plan order,
        // followed by new ones.
        Map<OperationKey, String> components = new LinkedHashMap<>();
        // A name with no matching tAPIOperation component is skipped without error.
        for (String removed : plan.getRemovedComponents()) {
            INode node = findComponent(removed);
            if (node != null && process instanceof Process) {
                ((Process) process).removeNode(node);
            }
        }
        // A binding whose component no longer exists is left out of the result, so the map can
        // hold fewer entries than the plan has operations.
        for (OperationToComponentBind binding : plan.getUpdatedBindings()) {
            INode node = findComponent(binding.getComponent());
            if (node != null) {
                bind(node, contractNode, binding.getOperationKey(), openApi);
                components.put(binding.getOperationKey(), node.getUniqueName());
            }
        }
        // Each new operation gets a fresh component created from the job's components type and
        // added before binding. The name recorded is the one the node holds after binding.
        for (OperationKey key : plan.getNewOperations()) {
            Node node = new Node(ComponentsFactoryProvider.getInstance().get(API_OPERATION_COMPONENT, componentsType()),
                    (IProcess2) process);
            ((Process) process).addNodeContainer(new NodeContainer(node));
            bind(node, contractNode, key, openApi);
            components.put(key, node.getUniqueName());
        }
        return components;
    }

    /**
     * Null when the job is not a Process, and the factory lookup then receives a null type.
     */
    private String componentsType() {
        return process instanceof Process ? ((Process) process).getComponentsType() : null;
    }

    private INode findComponent(String uniqueName) {
        // Works on a copy of the node list and returns the first node that matches both the unique
        // name and the component name. A node with no component is skipped.
        List<INode> nodes = new ArrayList<>(process.getGraphicalNodes());
        for (INode node : nodes) {
            if (node.getUniqueName().equals(uniqueName) && node.getComponent() != null
                    && API_OPERATION_COMPONENT.equals(node.getComponent().getName())) {
                return node;
            }
        }
        return null;
    }

    private void bind(INode node, INode contractNode, OperationKey key, OpenAPI openApi) {
        // When the contract has no operation for the key, the id parameter is set to null while
        // path and method still come from the key.
        Operation operation = OpenApiUtils.getApiOperation(openApi, key);
        node.setPropertyValue(PARAM_API_CONTRACT, contractNode.getUniqueName());
        node.setPropertyValue(PARAM_OPERATION_PATH, key.getPath());
        node.setPropertyValue(PARAM_OPERATION_METHOD, key.getMethod());
        node.setPropertyValue(PARAM_OPERATION_ID, operation == null ? null : operation.getOperationId());
    }
}
