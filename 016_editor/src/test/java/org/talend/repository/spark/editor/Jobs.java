/*
 * Builds Spark designer jobs for the editor tests in two steps. Components are first registered by
 * name and category with the shared components factory. Nodes are then created from them in a
 * process and linked by connections. A node is looked up by name and by the process's components
 * type, so its component must be registered for that category before node is called.
 */
package org.talend.repository.spark.editor;

import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.metadata.MetadataColumn;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;

/** Builds designer jobs the way the editor does: components, nodes in containers, connections. */
final class Jobs {

    private Jobs() {
    }

    static Property property(String label) {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setLabel(label);
        return property;
    }

    /** Registers a component of the category; partitioning may be null. */
    static BasicComponent component(String name, ComponentCategory category, String partitioning) {
        // The category's name becomes the component's type, which node later matches against the
        // process's components type.
        BasicComponent component = new BasicComponent(name, category.getName());
        component.setPartitioning(partitioning);
        ComponentsFactoryProvider.getInstance().register(component);
        return component;
    }

    /** Registers the Spark configuration component of the category with the given parameter values. */
    static void configuration(ComponentCategory category, boolean datasetApi, boolean lightweight) {
        // The configuration component is registered without partitioning; each test chooses the
        // two flags.
        BasicComponent config = component("tSparkConfiguration", category, null); //$NON-NLS-1$
        config.addParameter("USE_DATASET_API", datasetApi); //$NON-NLS-1$
        config.addParameter("USE_LIGHTWEIGHT_DEPENDENCIES", lightweight); //$NON-NLS-1$
        // Spark 3.1 is the default version; one test overrides it on the process to reach the RDD
        // fallback.
        config.addParameter("SPARK_VERSION", "SPARK_3_1"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static Node node(Process process, String componentName) {
        Node node = new Node(ComponentsFactoryProvider.getInstance().get(componentName, process.getComponentsType()), process);
        // Every node gets a key column id (third argument true) and a non-key Date column day. The
        // tests rely on id as the aggregate's key and on the date column needing conversion on
        // datasets.
        node.getMetadataList().get(0).getListColumns().add(new MetadataColumn("id", "id_Integer", true)); //$NON-NLS-1$ //$NON-NLS-2$
        node.getMetadataList().get(0).getListColumns().add(new MetadataColumn("day", "id_Date", false)); //$NON-NLS-1$ //$NON-NLS-2$
        // The node becomes part of the process only once its container is added.
        process.addNodeContainer(process.loadNodeContainer(node, false));
        return node;
    }

    static Connection connect(Node source, Node target, EConnectionType type, String name) {
        // The constructor links source and target, and the tests read the link back from the
        // nodes' connection lists.
        return new Connection(source, target, type, name);
    }
}
