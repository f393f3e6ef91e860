/*
 * Builds a new SAP connection item in memory at construction, lets the two pages edit it, and
 * persists it on Finish. The constructor creates the Property and an SAPConnectionItem holding an
 * empty SAPConnection. The properties page edits that Property and the connection page edits that
 * item, so both pages work on the one object that performFinish hands to the repository factory.
 * The folder chosen from the node is computed once, here, and given to the properties page as its
 * starting path.
 */
package org.talend.repository.sap.ui.wizards;

import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.metadata.managment.ui.wizard.CheckLastVersionRepositoryWizard;
import org.talend.metadata.managment.ui.wizard.PropertiesWizardPage;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.sap.i18n.Messages;

/**
 * Creates an SAP connection: a page of the item's properties, then the page of the connection type (SAP JCo, or HANA
 * JDBC with the settings of the database and their Check). Finish stores the new item in the folder of the node the
 * wizard was opened on.
 */
public class SAPConnectionWizard extends CheckLastVersionRepositoryWizard {

    private final Property connectionProperty;

    private PropertiesWizardPage propertiesPage;

    public SAPConnectionWizard(IWorkbench workbench, RepositoryNode node, String[] existingNames) {
        super(workbench, true);
        this.existingNames = existingNames;
        // Only a simple folder node gives a folder path; any other node type yields an empty
        // relative path.
        pathToSave = node.getType() == ENodeType.SIMPLE_FOLDER ? RepositoryNodeUtilities.getPath(node) : new Path(""); //$NON-NLS-1$
        connectionProperty = PropertiesFactory.eINSTANCE.createProperty();
        // The author is the user held by the repository context stored under the key
        // "repositoryContext".
        connectionProperty.setAuthor(((RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                .getProperty("repositoryContext")).getUser()); //$NON-NLS-1$
        // A new item starts at version 0.1 with an empty status code.
        connectionProperty.setVersion("0.1"); //$NON-NLS-1$
        connectionProperty.setStatusCode(""); //$NON-NLS-1$
        SAPConnectionItem item = PropertiesFactory.eINSTANCE.createSAPConnectionItem();
        item.setProperty(connectionProperty);
        // The connection starts empty; the connection page fills it in through this item, so the
        // item must be built before addPages runs.
        item.setConnection(ConnectionFactory.eINSTANCE.createSAPConnection());
        connectionItem = item;
        setWindowTitle(Messages.getString("SAPConnectionWizard.title")); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        propertiesPage = new PropertiesWizardPage("SAPConnectionPropertiesPage", connectionProperty, pathToSave) { //$NON-NLS-1$
        };
        propertiesPage.setTitle(Messages.getString("SAPConnectionWizard.propertiesTitle")); //$NON-NLS-1$
        // The connection page gets the item built in the constructor, so whatever it sets there is
        // what Finish saves.
        SAPHanaDatabaseWizardPage connectionPage = new SAPHanaDatabaseWizardPage((SAPConnectionItem) connectionItem,
                isRepositoryObjectEditable(), existingNames, null);
        connectionPage.setTitle(Messages.getString("SAPConnectionWizard.connectionTitle")); //$NON-NLS-1$
        addPage(propertiesPage);
        addPage(connectionPage);
    }

    @Override
    public boolean performFinish() {
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        try {
            // The id is assigned only here, just before the item is created, so a cancelled wizard
            // never sets one.
            connectionProperty.setId(factory.getNextId());
            // The item is stored under the destination path the properties page reports at Finish
            // time, not under pathToSave directly.
            factory.create(connectionItem, propertiesPage.getDestinationPath());
        } catch (PersistenceException e) {
            // On a repository failure the error is reported, and returning false keeps the wizard
            // open.
            ExceptionHandler.process(e);
            return false;
        }
        return true;
    }
}
