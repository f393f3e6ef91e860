/*
 * Provides a repository action that opens BigdataConfigurationsWizard for connections under the
 * big-data-configurations connections node type, and sets the wizard's connection type to
 * GOOGLECLOUD. init runs first for the selected node. It decides whether the action is enabled and
 * which label it shows, and it sets the creation flag: true for folders (a new connection) and
 * false for existing elements (edit or open). doRun then resolves the target node, falling back to
 * the default node for that type when launched from the toolbar. It refreshes the context
 * parameters of an existing item and opens the dialog. In edit mode, a connection that is not
 * Google Cloud is passed to CreateKinesisConfigurationAction instead.
 */
package org.talend.repository.bigdataconfigurations.action;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.update.RepositoryUpdateManager;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.ui.actions.metadata.AbstractCreateAction;
import org.talend.repository.ProjectManager;
import org.talend.repository.bigdataconfigurations.i18n.Messages;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.bigdataconfigurations.ui.node.EBigdataConfigurationsPluginImage;
import org.talend.repository.bigdataconfigurations.ui.wizards.BigdataConfigurationsWizard;
import org.talend.repository.bigdataconfigurations.util.BigdataConfigurationsUpdateManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;

public class CreateGoogleCloudConfigurationAction extends AbstractCreateAction {

    /**
     * Page width used on every platform; DEFAULT_WIZARD_HEIGHT applies only outside Linux, where
     * doRun uses a height of 630 instead.
     */
    protected static final int DEFAULT_WIZARD_WIDTH = 700;

    protected static final int DEFAULT_WIZARD_HEIGHT = 550;

    private static final String CREATE_LABEL = Messages.getString("CreateGoogleCloudConfigurationAction.action.createLabel");//$NON-NLS-1$

    private static final String EDIT_LABEL = Messages.getString("CreateGoogleCloudConfigurationAction.action.editLabel");//$NON-NLS-1$

    private static final String OPEN_LABEL = Messages.getString("CreateGoogleCloudConfigurationAction.action.openLabel");//$NON-NLS-1$

    private static final ImageDescriptor IMAGE_DESC = ImageProvider
            .getImageDesc(EBigdataConfigurationsPluginImage.CONN_RESOURCE_ICON);

    /**
     * True when the wizard should build a new connection, false to edit or open the item behind
     * repositoryNode; init sets it from the node kind and doRun reads it, so init must run before
     * doRun.
     */
    protected boolean creation = true;

    /**
     * Starts with the create label as both text and tooltip; init later switches the text to the
     * edit or open label for existing elements.
     */
    public CreateGoogleCloudConfigurationAction() {
        super();
        this.setText(CREATE_LABEL);
        this.setToolTipText(CREATE_LABEL);
        this.setImageDescriptor(IMAGE_DESC);
    }

    /**
     * Marks toolbar use, which makes doRun fall back to the default connections node when the
     * current selection is not of that content type.
     */
    public CreateGoogleCloudConfigurationAction(boolean isToolbar) {
        this();
        this.setToolbar(isToolbar);
    }

    @Override
    protected void doRun() {
        if (repositoryNode == null) {
            repositoryNode = getCurrentRepositoryNode();
        }
        // From the toolbar the selection may be anything, so a node that is null or of another
        // content type is discarded and replaced by the default connections node.
        if (isToolbar()) {
            if (repositoryNode == null || !BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS
                    .equals(repositoryNode.getContentType())) {
                repositoryNode = null;
            }
            if (repositoryNode == null) {
                repositoryNode = getRepositoryNodeForDefault(
                        BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS);
            }
        }
        
        // Edit mode reads the item from repositoryNode, so a node must have been found by this
        // point.
        if(!creation){
            final ConnectionItem conntectionItem = (ConnectionItem) this.repositoryNode.getObject().getProperty().getItem();
            // Existing connections that are not Google Cloud go to the Kinesis action, which is
            // initialised with the same node and run in place of this wizard; this method then
            // returns without opening its own dialog.
            if (!BigdataConfigurationsUpdateManager.isGoogleCloud(conntectionItem.getConnection())) {
                CreateKinesisConfigurationAction kinesisAction = new CreateKinesisConfigurationAction();
                kinesisAction.init(this.repositoryNode);
                kinesisAction.doRun();
                return;
            } else {
                try {
                    // Context parameters are refreshed before the wizard loads the item; a
                    // persistence failure is only reported, and the wizard still opens.
                    RepositoryUpdateManager.updateConnectionContextParam(conntectionItem);
                } catch (PersistenceException ex) {
                    ExceptionHandler.process(ex);
                }
            }
        }
        
        // The wizard receives the creation flag, the resolved node and the names from
        // getExistingNames().
        final BigdataConfigurationsWizard wizard = new BigdataConfigurationsWizard(PlatformUI.getWorkbench(), this.creation,
                repositoryNode, getExistingNames());
        WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                wizard);
        // Linux gets a taller page of 700 by 630, while other systems get 700 by 550 further down;
        // both sizes are set before create() builds the dialog.
        if (Platform.getOS().equals(Platform.OS_LINUX)) {
            wizardDialog.setPageSize(DEFAULT_WIZARD_WIDTH, 630);
        }
        // The type is written before wizardDialog.create() builds the page controls, so the pages
        // start from a GOOGLECLOUD connection; in edit mode the check above has already confirmed
        // the existing connection is Google Cloud, so its type stays the same.
        BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) (wizard
                .getConnectionItem().getConnection());
        // Custom the default set type.
        connection.setType("GOOGLECLOUD"); //$NON-NLS-1$
        
        if (!Platform.getOS().equals(Platform.OS_LINUX)) {
            wizardDialog.setPageSize(DEFAULT_WIZARD_WIDTH, DEFAULT_WIZARD_HEIGHT);
        }
        wizardDialog.create();

        // Only an OK result refreshes the repository search filter; a cancelled dialog leaves it
        // unchanged.
        if (wizardDialog.open() == Window.OK) {
            updateRepoSearchFilter(null);
        }
    }

    /**
     * Enables the action only for nodes whose content type is the big-data-configurations
     * connections type, then branches on the node kind.
     */
    @Override
    protected void init(RepositoryNode node) {
        ERepositoryObjectType nodeType = (ERepositoryObjectType) node
                .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
        if (!BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS
                .equals(nodeType)) {
            this.setEnabled(false);
            return;
        }

        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        switch (node.getType()) {
        case SIMPLE_FOLDER:
        case SYSTEM_FOLDER:
            // Creation is blocked for read-only users, for folders outside the current main
            // project, and for folders whose item is marked deleted.
            if (factory.isUserReadOnlyOnCurrentProject()
                    || (!ProjectManager.getInstance().isInCurrentMainProject(node))) {
                this.setEnabled(false);
                return;
            }
            if (node.getObject() != null && node.getObject().getProperty().getItem()
                    .getState().isDeleted()) {
                this.setEnabled(false);
                return;
            }
            setText(CREATE_LABEL);
            collectChildNames(node);
            creation = true;
            break;
        case REPOSITORY_ELEMENT:
            final ConnectionItem conntectionItem = (ConnectionItem) node.getObject().getProperty()
                    .getItem();
            // Elements of other connection types are disabled here and left with creation false.
            if (!BigdataConfigurationsUpdateManager.isGoogleCloud(conntectionItem.getConnection())) {
                this.setEnabled(false);
                creation = false;
                return;
            }
            // Only an editable item at its latest version gets the edit label and sibling-name
            // collection; any other element gets the open label, and both paths set creation to
            // false.
            if (factory.isPotentiallyEditable(node.getObject()) && isLastVersion(node)) {
                setText(EDIT_LABEL);
                collectSiblingNames(node);
            } else {
                setText(OPEN_LABEL);
            }
            creation = false;
            break;
        // Other node kinds return before setEnabled(true), keeping whatever enabled state the
        // action already had.
        default:
            return;
        }
        this.setEnabled(true);
    }

    /**
     * Names BigdataConfigurationsConnectionItem as the item class for double-click handling.
     */
    @Override
    public Class getClassForDoubleClick() {
        return BigdataConfigurationsConnectionItem.class;
    }

}
