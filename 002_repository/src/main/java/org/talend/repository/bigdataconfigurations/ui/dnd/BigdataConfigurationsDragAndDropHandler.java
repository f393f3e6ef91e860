/*
 * Handles drag and drop of big data configuration connections onto jobs. It accepts only
 * BigdataConfigurationsConnection and hands the reading and writing of component parameter values
 * to an IDNDProvider, which the repository factory looks up by connection type. The components
 * offered depend on the connection: Google Cloud connections get two configuration components, and
 * every other connection gets the Kinesis one. getCorrespondingComponentName builds a
 * RepositoryComponentSetting that uses the first component of that list for both input and output.
 */
package org.talend.repository.bigdataconfigurations.ui.dnd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsService;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.IComponentName;
import org.talend.core.repository.RepositoryComponentSetting;
import org.talend.repository.bigdataconfigurations.factory.BigdataConfigurationsRepositoryFactory;
import org.talend.repository.bigdataconfigurations.util.BigdataConfigurationsUpdateManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;

public class BigdataConfigurationsDragAndDropHandler extends AbstractBigdataConfigurationsDragAndDropHandler {

    /**
     * Component names offered for Google Cloud connections; the first entry becomes the setting's
     * input and output component.
     */
    protected static final String[] dndComponents4GoogleCloud = new String[] { "tGSConfiguration",
            "tGoogleCloudConfiguration" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Single component offered for any connection that isn't Google Cloud.
     */
    protected static final String[] dndComponents4Kinesis = new String[] { "tKinesisConfiguration" }; //$NON-NLS-1$

    @Override
    public boolean canHandle(Connection connection) {
        return connection instanceof BigdataConfigurationsConnection;
    }

    @Override
    public Object getComponentValue(Connection connection, String value, IMetadataTable table,
            String targetComponent, Map<Object, Object> contextMap) {
        // A null value or a connection of another kind yields null without consulting any
        // provider.
        if (value != null && canHandle(connection)) {
            return getBigdataConfigurationsRepositoryValue((BigdataConfigurationsConnection) connection, value, table,
                    targetComponent);
        }
        return null;
    }

    private Object getBigdataConfigurationsRepositoryValue(BigdataConfigurationsConnection connection, String value,
            IMetadataTable table, String targetComponent) {
        String type = connection.getType();
        // The provider is chosen by connection type; if none is registered for that type, no value
        // is supplied.
        IDNDProvider dndProvider = BigdataConfigurationsRepositoryFactory.getInstance().getDNDProvider(type);
        if (dndProvider != null) {
            return dndProvider.getRepositoryValue(connection, value, table, targetComponent);
        }
        return null;
    }

    @Override
    public List<IComponent> filterNeededComponents(Item item, RepositoryNode seletetedNode,
            ERepositoryObjectType type) {
        List<IComponent> neededComponents = new ArrayList<>();
        // Items of another kind get an empty list rather than null.
        if (!(item instanceof BigdataConfigurationsConnectionItem)) {
            return neededComponents;
        }

        IComponentsService service = GlobalServiceRegister.getDefault().getService(IComponentsService.class);

        // Every component from the factory is kept if its name is in this item's list, and the
        // contains check stops the same component being added twice.
        Collection<IComponent> components = service.getComponentsFactory().readComponents();
        for (IComponent component : components) {
            if (getDndComponents((BigdataConfigurationsConnectionItem) item).contains(component.getName())) {
                if (!neededComponents.contains(component)) {
                    neededComponents.add(component);
                }
            }
        }
        return neededComponents;
    }

    @Override
    public IComponentName getCorrespondingComponentName(Item item, ERepositoryObjectType type) {
        RepositoryComponentSetting setting = null;
        if (item instanceof BigdataConfigurationsConnectionItem) {
            final BigdataConfigurationsConnectionItem connItem = (BigdataConfigurationsConnectionItem) item;
            BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) connItem.getConnection();
            // Falls back to "UNDEFINE" when the connection has no type, so the setting's name and
            // repository type are never null.
            String repType = getRepType(connection);
            setting = new RepositoryComponentSetting();
            setting.setName(repType);
            setting.setRepositoryType(repType);
            // No schema is attached, so dropping these connections sets only parameters.
            setting.setWithSchema(false);
            // getDndComponents never returns an empty list, so get(0) always succeeds:
            // tGSConfiguration for Google Cloud and tKinesisConfiguration otherwise.
            setting.setInputComponent(getDndComponents(connItem).get(0));
            setting.setOutputComponent(getDndComponents(connItem).get(0));

            List<Class<Item>> list = new ArrayList<Class<Item>>();
            Class clazz = null;
            try {
                // The item class is loaded by name, and a ClassNotFoundException is passed to
                // ExceptionHandler instead of being thrown.
                clazz = Class.forName(BigdataConfigurationsConnectionItem.class.getName());
            } catch (ClassNotFoundException e) {
                ExceptionHandler.process(e);
            }
            list.add(clazz);
            // The setting lists only the big data configurations item class as the item type it
            // applies to.
            setting.setClasses(list.toArray(new Class[0]));
        }
        // Null for any item that is not a BigdataConfigurationsConnectionItem.
        return setting;
    }

    @Override
    public void setComponentValue(Connection connection, INode node, IElementParameter param) {
        // Writes happen only for a non-null node and a matching connection, and are delegated to
        // the provider for the connection type.
        if (node != null && canHandle(connection)) {
            setRepositoryValue((BigdataConfigurationsConnection) connection, node, param);
        }
    }

    private void setRepositoryValue(BigdataConfigurationsConnection connection, INode node, IElementParameter param) {
        String type = connection.getType();
        // Uses the same per-type lookup as reading; with no provider registered, the parameter is
        // left unchanged.
        IDNDProvider dndProvider = BigdataConfigurationsRepositoryFactory.getInstance().getDNDProvider(type);
        if (dndProvider != null) {
            dndProvider.setRepositoryValue(connection, node, param);
        }
    }

    /**
     * Does nothing for these connections.
     */
    @Override
    public void handleTableRelevantParameters(Connection connection, IElement ele, IMetadataTable metadataTable) {

    }

    private List<String> getDndComponents(ConnectionItem item) {
        List<String> dndComponents = new ArrayList<String>();
        // isGoogleCloud is the only branch point, so a connection that is not Google Cloud, of
        // whatever type, gets the Kinesis list.
        if (BigdataConfigurationsUpdateManager.isGoogleCloud(item.getConnection())) {
            dndComponents.addAll(Arrays.asList(dndComponents4GoogleCloud));
        } else {
            dndComponents.addAll(Arrays.asList(dndComponents4Kinesis));
        }

        return dndComponents;
    }

}
