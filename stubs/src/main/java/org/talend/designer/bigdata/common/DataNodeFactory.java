// Stand-in for the host's factory of code-generation nodes.
package org.talend.designer.bigdata.common;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.ui.component.ComponentsFactoryProvider;

public final class DataNodeFactory {

    private DataNodeFactory() {
    }

    /** A new Spark node of the named component, in the subjob of the given start node, with the given schema. */
    public static AbstractNode createAbstractNode(String uniqueName, IProcess process, INode subjobStartNode,
            IMetadataTable metadataTable, String componentName, ComponentCategory category) {
        IComponent component = ComponentsFactoryProvider.getInstance().get(componentName, category.getName());
        SparkNode node = new SparkNode();
        node.setComponent(component);
        node.setUniqueName(uniqueName);
        node.setProcess(process);
        node.setSubProcessStartNode(subjobStartNode);
        node.setDesignSubjobStartNode(subjobStartNode);
        node.setElementParameters(component.createElementParameters(node));
        List<IMetadataTable> metadataList = new ArrayList<IMetadataTable>();
        if (metadataTable != null) {
            metadataList.add(metadataTable);
        }
        node.setMetadataList(metadataList);
        return node;
    }
}
