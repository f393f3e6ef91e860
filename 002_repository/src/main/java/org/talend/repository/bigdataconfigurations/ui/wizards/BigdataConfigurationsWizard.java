/*
 * The constructor sets up the item. In creation mode it builds a new connection, property and
 * item; otherwise it takes the node's existing item and copies its attributes. addPages adds the
 * properties page and then a ConnectionPage, whose form comes from the provider registered for the
 * connection's type. On finish, the form first writes itself into the connection, then the item is
 * either created or updated. On cancel of an edit, the attribute map is reset to the copy taken at
 * construction.
 */
package org.talend.repository.bigdataconfigurations.ui.wizards;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.metadata.managment.ui.wizard.CheckLastVersionRepositoryWizard;
import org.talend.metadata.managment.ui.wizard.PropertiesWizardPage;
import org.talend.repository.bigdataconfigurations.factory.BigdataConfigurationsRepositoryFactory;
import org.talend.repository.bigdataconfigurations.i18n.Messages;
import org.talend.repository.bigdataconfigurations.ui.form.AbstractBigdataConfigurationsConnForm;
import org.talend.repository.bigdataconfigurations.ui.provider.IWizardPageProvider;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsFactory;

/**
 * Creates or edits a big data configurations connection: a page of the item's properties, then the connection form
 * that the provider registered for the connection's type gives. A folder node starts a new connection in that
 * folder; an element node edits its connection (locked while the wizard is open, read-only when it cannot be
 * edited). The type is read when the pages are made, so the caller sets it on the connection first.
 */
public class BigdataConfigurationsWizard extends CheckLastVersionRepositoryWizard {

    /**
     * The properties page and the item share this property: a new one in creation mode, the item's
     * own otherwise.
     */
    private final Property connectionProperty;

    /** The attributes of an edited connection as they were, put back on cancel. */
    private final Map<String, String> originalAttributes = new LinkedHashMap<String, String>();

    /**
     * Both pages are set in addPages, and performFinish uses both, so finish must not run before
     * the pages are added.
     */
    private PropertiesWizardPage propertiesPage;

    private ConnectionPage connectionPage;

    public BigdataConfigurationsWizard(IWorkbench workbench, boolean creation, RepositoryNode node, String[] existingNames) {
        super(workbench, creation);
        this.existingNames = existingNames;
        // Only a simple folder gives a save path; any other node type, such as an edited element,
        // gets an empty path.
        switch (node.getType()) {
        case SIMPLE_FOLDER:
            pathToSave = RepositoryNodeUtilities.getPath(node);
            break;
        default:
            pathToSave = new Path(""); //$NON-NLS-1$
        }
        if (creation) {
            BigdataConfigurationsConnection connection = BigdataconfigurationsFactory.eINSTANCE
                    .createBigdataConfigurationsConnection();
            connectionProperty = PropertiesFactory.eINSTANCE.createProperty();
            // The author is the user of the "repositoryContext" property of the core context,
            // which is cast to RepositoryContext.
            connectionProperty.setAuthor(((RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                    .getProperty("repositoryContext")).getUser()); //$NON-NLS-1$
            // A new item starts at version 0.1 with an empty status code.
            connectionProperty.setVersion("0.1"); //$NON-NLS-1$
            connectionProperty.setStatusCode(""); //$NON-NLS-1$
            BigdataConfigurationsConnectionItem item = BigdataconfigurationsFactory.eINSTANCE
                    .createBigdataConfigurationsConnectionItem();
            item.setProperty(connectionProperty);
            item.setConnection(connection);
            connectionItem = item;
        } else {
            connectionItem = (ConnectionItem) node.getObject().getProperty().getItem();
            connectionProperty = connectionItem.getProperty();
            // The copy is taken before any form can change the attributes, so cancel can restore
            // the values as they were when the wizard opened.
            originalAttributes.putAll(getConnection().getAttributes().map());
            setRepositoryObject(node.getObject());
            initLockStrategy();
        }
        setWindowTitle(Messages.getString("BigdataConfigurationsWizard.title")); //$NON-NLS-1$
    }

    private BigdataConfigurationsConnection getConnection() {
        return (BigdataConfigurationsConnection) connectionItem.getConnection();
    }

    @Override
    public void addPages() {
        // The page is read-only when the repository object cannot be edited.
        propertiesPage = new PropertiesWizardPage("BigdataConfigurationsPropertiesPage", connectionProperty, pathToSave, //$NON-NLS-1$
                !isRepositoryObjectEditable(), creation, null) {
        };
        propertiesPage.setTitle(Messages.getString("BigdataConfigurationsWizard.propertiesTitle")); //$NON-NLS-1$
        connectionPage = new ConnectionPage();
        // The title includes the connection's type, read here, so the type has to be set before
        // the pages are added.
        connectionPage.setTitle(Messages.getString("BigdataConfigurationsWizard.connectionTitle", getConnection().getType())); //$NON-NLS-1$
        addPage(propertiesPage);
        addPage(connectionPage);
    }

    @Override
    public boolean performFinish() {
        // When the object is read-only, nothing is saved: the lock is released and true lets the
        // dialog close.
        if (!isRepositoryObjectEditable()) {
            closeLockStrategy();
            return true;
        }
        // The form writes into the connection first, so the create or update below stores its
        // final values.
        connectionPage.form.saveConnection();
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        try {
            if (creation) {
                // A new item gets its repository id only here, just before it is created at the
                // destination path.
                connectionProperty.setId(factory.getNextId());
                factory.create(connectionItem, propertiesPage.getDestinationPath());
            } else {
                updateConnectionItem();
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            // Returning false keeps the dialog open after a persistence failure.
            return false;
        }
        return true;
    }

    @Override
    public boolean performCancel() {
        // A new connection is not restored, because nothing of it has been stored.
        if (!creation) {
            // The map is cleared before refilling, so keys added while editing are dropped as
            // well. For example, with a copy of {A} and an added B, only {A} remains.
            getConnection().getAttributes().clear();
            getConnection().getAttributes().putAll(originalAttributes);
        }
        return super.performCancel();
    }

    /** The connection form of the connection's type; complete when the form's fields pass their checks. */
    private class ConnectionPage extends WizardPage {

        /**
         * The form is built in createControl. WizardDialog creates every page's control when it
         * opens, so the form exists by the time finish reads it.
         */
        private AbstractBigdataConfigurationsConnForm form;

        ConnectionPage() {
            super("BigdataConfigurationsConnectionPage"); //$NON-NLS-1$
        }

        @Override
        public void createControl(Composite parent) {
            Composite container = new Composite(parent, SWT.NONE);
            container.setLayout(new GridLayout(1, false));
            IWizardPageProvider provider = BigdataConfigurationsRepositoryFactory.getInstance()
                    .getWizardPageProvider(getConnection().getType());
            form = provider.createConnectionForm(container, connectionItem, existingNames, creation, this);
            // The form matches the wizard: it is read-only when the repository object cannot be
            // edited.
            form.setReadOnly(!isRepositoryObjectEditable());
            // Each status change of the form updates the page. An error makes the page incomplete
            // and shows the error message. Any other status completes the page, clears the error
            // and shows the status message as information.
            form.setListener(source -> {
                setPageComplete(!source.isStatusOnError());
                if (source.isStatusOnError()) {
                    setErrorMessage(source.getStatusMessage());
                } else {
                    setErrorMessage(null);
                    setMessage(source.getStatusMessage(), IMessageProvider.INFORMATION);
                }
            });
            // One check runs at once, so the page's completeness and message match the loaded
            // values before any edit.
            form.checkFieldsValue();
            setControl(container);
        }
    }
}
