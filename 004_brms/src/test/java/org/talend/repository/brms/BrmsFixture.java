package org.talend.repository.brms;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.properties.BRMSConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;

import host.Launcher;

/** A local project logged on as the host does, with BRMS connections stored in it. */
public final class BrmsFixture {

    private static File workspace;

    private static int projects;

    private BrmsFixture() {
    }

    public static synchronized void logon() throws Exception {
        if (workspace == null) {
            workspace = Files.createTempDirectory("brms-workspace").toFile(); //$NON-NLS-1$
        }
        Launcher.logon(workspace, "Brms" + ++projects, "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A BRMS connection item with no settings yet, as its first wizard step leaves it. */
    public static BRMSConnectionItem store(String label) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        BRMSConnection connection = ConnectionFactory.eINSTANCE.createBRMSConnection();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(factory.getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        BRMSConnectionItem item = PropertiesFactory.eINSTANCE.createBRMSConnectionItem();
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        item.setConnection(connection);
        factory.create(item, Path.EMPTY);
        return item;
    }

    /** The node of the item in the repository tree, built again. */
    public static RepositoryNode elementNode(BRMSConnectionItem item) {
        ProjectRepositoryNode.getInstance().cleanup();
        return Launcher.findNode(ERepositoryObjectType.METADATA_FILE_BRMS.getLabel() + "/" + item.getProperty().getLabel()); //$NON-NLS-1$
    }
}
