/*
 * Drives an Eclipse wizard that creates or edits a REST data service metadata connection item
 * built from an OAS file. The constructor either builds a new connection item or loads the one
 * behind the selected repository node, and it snapshots the existing property values when editing.
 * The wizard mode then decides which pages addPages adds and which pages canFinish checks.
 * performFinish runs the save inside a workspace operation that locks the workspace root: it
 * writes the connection's file content to the project file, registers a json reference resource,
 * saves the item and finally saves the current project. performCancel restores the snapshotted
 * property values and deletes the wizard's temporary files.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.cwm.helper.ConnectionHelper;
import org.talend.cwm.helper.PackageHelper;
import org.talend.metadata.managment.ui.wizard.CheckLastVersionRepositoryWizard;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.model.dsrest.DsrestFactory;

import orgomg.cwm.resource.record.RecordFactory;
import orgomg.cwm.resource.record.RecordFile;

public class WizardOasSimpleFile extends CheckLastVersionRepositoryWizard implements INewWizard,
        IWizardWithPropertiesPage {

    @SuppressWarnings("unused")
    private static Logger log = Logger.getLogger(WizardOasSimpleFile.class);

    private WizardPageOasFile wpaOasFileChoice;

    private WizardPageOasProperties wpaOasProperties;

    /**
     * Holds the page reported by getCurrentPage; it changes only through setCurrentPage.
     */
    private IWizardPage currentPage;

    private DataServiceRESTMetadataFileConnection connection;

    private Property connectionProperty;

    private DataServiceRESTMetadataFileConnectionItem connectionItem;

    /**
     * When true, addPages clears pathToSave, so the properties page is given a null destination
     * path.
     */
    private boolean isToolbar;

    /**
     * The original* fields are filled only when editing. performCancel uses them to roll the
     * property back, and the properties-only finish passes the label and version to the repository
     * save.
     */
    private String originaleObjectLabel;

    private String originalVersion;

    private String originalPurpose;

    private String originalDescription;

    private String originalStatus;

    /**
     * Chooses which pages exist, which of them canFinish requires, and which save branch
     * performFinish takes.
     */
    private EWizardMode wizardMode;

    public void setToolbar(boolean isToolbar) {
        this.isToolbar = isToolbar;
    }

    public WizardOasSimpleFile(IWorkbench workbench, boolean creation, RepositoryNode node, String[] existingNames,
            EWizardMode wizardMode) {
        super(workbench, creation);
        this.existingNames = existingNames;
        this.wizardMode = wizardMode;
        setNeedsProgressMonitor(true);
        // A system folder saves at the empty root path, and a simple folder or an element saves
        // under the node's own path. Any other node type leaves pathToSave as the superclass set
        // it.
        switch (node.getType()) {
        case SYSTEM_FOLDER:
            pathToSave = new Path(""); //$NON-NLS-1$
            break;
        case SIMPLE_FOLDER:
        case REPOSITORY_ELEMENT:
            pathToSave = RepositoryNodeUtilities.getPath(node);
            break;
        default:
            break;
        }
        // Folders get a fresh, unsaved connection item. An existing element reuses its stored
        // item, connection and property, and the same objects are then edited in place.
        switch (node.getType()) {
        case SYSTEM_FOLDER:
        case SIMPLE_FOLDER:
            connection = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnection();
            connection.setName(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getKey());
            MetadataTable metadataTable = ConnectionFactory.eINSTANCE.createMetadataTable();
            IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            metadataTable.setId(factory.getNextId());
            // Whichever branch runs, the new metadata table ends up inside a RecordFile package
            // named after the connection. An existing package is reused and a missing one is
            // created and attached first.
            RecordFile record = (RecordFile) ConnectionHelper.getPackage(connection.getName(), connection, RecordFile.class);
            if (record != null) {
                PackageHelper.addMetadataTable(metadataTable, record);
            } else {
                RecordFile newrecord = RecordFactory.eINSTANCE.createRecordFile();
                newrecord.setName(connection.getName());
                ConnectionHelper.addPackage(newrecord, connection);
                PackageHelper.addMetadataTable(metadataTable, newrecord);
            }
            connectionProperty = PropertiesFactory.eINSTANCE.createProperty();
            // The author is the user of the current repository context, which is looked up under
            // the "repositoryContext" key.
            connectionProperty.setAuthor(((RepositoryContext) CoreRuntimePlugin.getInstance().getContext().getProperty(
                    "repositoryContext")).getUser()); //$NON-NLS-1$
            connectionProperty.setVersion("0.1"); //$NON-NLS-1$
            connectionProperty.setStatusCode(""); // $NON-NLS-1$
            connectionItem = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnectionItem();
            connectionItem.setProperty(connectionProperty);
            connectionItem.setConnection(connection);

            break;
        case REPOSITORY_ELEMENT:
            connectionItem = (DataServiceRESTMetadataFileConnectionItem) node.getObject().getProperty().getItem();
            connection = (DataServiceRESTMetadataFileConnection) connectionItem.getConnection();
            connectionProperty = node.getObject().getProperty();
            // Registers the edited object and opens the lock strategy. The update branch of
            // performFinish releases the lock through closeLockStrategy.
            setRepositoryObject(node.getObject());
            isRepositoryObjectEditable();
            initLockStrategy();
            break;
        default:
            break;
        }
        // Snapshots the property before any page can change it, so cancelling can restore it.
        if (!creation) {
            originaleObjectLabel = connectionItem.getProperty().getLabel();
            originalVersion = connectionItem.getProperty().getVersion();
            originalDescription = connectionItem.getProperty().getDescription();
            originalPurpose = connectionItem.getProperty().getPurpose();
            originalStatus = connectionItem.getProperty().getStatusCode();
        }
    }

    @Override
    public void addPages() {
        setWindowTitle(Messages.WizardDialogOAS_title);
        if (isToolbar) {
            pathToSave = null;
        }
        // In CREATION mode both pages start incomplete, so Finish stays disabled until the pages
        // mark themselves complete. Each update mode shows a single page that starts complete,
        // which leaves the other page field null.
        switch (wizardMode) {
        case CREATION:
            wpaOasFileChoice = new WizardPageOasFile(this.creation, connectionItem, isRepositoryObjectEditable(),
                    existingNames);
            wpaOasProperties = new WizardPageOasProperties(connectionProperty, pathToSave,
                    RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST, !isRepositoryObjectEditable(), this.creation);
            wpaOasFileChoice.setTitle(Messages.WizardPageAPIDefinition_title);
            wpaOasFileChoice.setDescription(Messages.WizardPageAPIDefinition_description);
            wpaOasProperties.setTitle(Messages.WizardPageOASProperties_title);
            wpaOasProperties.setDescription(Messages.WizardPageOASProperties_description);
            addPage(wpaOasFileChoice);
            wpaOasFileChoice.setPageComplete(false);
            addPage(wpaOasProperties);
            wpaOasProperties.setPageComplete(false);
            break;
        case UPDATE_PROPERTIES:
            wpaOasProperties = new WizardPageOasProperties(connectionProperty, pathToSave,
                    RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST, !isRepositoryObjectEditable(), this.creation);
            wpaOasProperties.setTitle(Messages.WizardPageOASProperties_title);
            wpaOasProperties.setDescription(Messages.WizardPageOASProperties_description);
            addPage(wpaOasProperties);
            wpaOasProperties.setPageComplete(true);
            break;
        case UPDATE_API:
            wpaOasFileChoice = new WizardPageOasFile(this.creation, connectionItem, isRepositoryObjectEditable(),
                    existingNames);
            wpaOasFileChoice.setTitle(Messages.WizardPageAPIDefinition_title);
            wpaOasFileChoice.setDescription(Messages.WizardPageAPIDefinition_description);
            addPage(wpaOasFileChoice);
            wpaOasFileChoice.setPageComplete(true);
            break;
        default:
            break;
        }
    }

    /**
     * Creating a new reference resource when one does not exist for the specified extension.
     * 
     * @param fileExtension
     */
    private void createReferenceResources(String fileExtension) {
        boolean found = false;
        for (Object object : connectionItem.getReferenceResources()) {
            if (object instanceof ReferenceFileItem) {
                if (fileExtension.equals(((ReferenceFileItem) object).getExtension())) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            ReferenceFileItem referenceFileItem = PropertiesFactory.eINSTANCE.createReferenceFileItem();
            referenceFileItem.setExtension(fileExtension);
            connectionItem.getReferenceResources().add(referenceFileItem);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean performFinish() {
        // The save logic is built as a workspace runnable, wrapped in a progress runnable and run
        // in a forked, cancelable progress dialog. The inner body is pushed back to the UI thread
        // with syncExec because it reads the widget text on the properties page.
        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

        final IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(final IProgressMonitor monitor) throws CoreException {
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (creation) {
                            String nextId = factory.getNextId();
                            // A new item gets a fresh repository id. The label takes the display
                            // name as it stands before the next step replaces the display name
                            // with the trimmed name field.
                            connectionProperty.setId(nextId);
                            connectionProperty.setLabel(connectionProperty.getDisplayName());
                            // trimToNull turns a blank field into null rather than an empty
                            // string.
                            connectionProperty.setDisplayName(StringUtils.trimToNull(wpaOasProperties.getNameText()
                                    .getText()));
                            connectionProperty.setPurpose(StringUtils.trimToNull(wpaOasProperties.getPurposeText()
                                    .getText()));

                            RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) { //$NON-NLS-1$

                                @Override
                                protected void run() throws LoginException, PersistenceException {
                                    // The item is created under the chosen destination first, so
                                    // that getProjectFile can resolve its file. The file content
                                    // is written next, and the item is saved again with the json
                                    // reference attached.
                                    factory.create(connectionItem, wpaOasProperties.getDestinationPath());

                                    // Content of file
                                    try {
                                        IFile file = FileUtils.getProjectFile(connectionItem);
                                        ByteArrayInputStream stream = new ByteArrayInputStream(connection.getFileContent());
                                        // An existing file is overwritten in place, and a missing
                                        // one is created, with the content taken from the
                                        // connection's stored bytes.
                                        if (!file.exists()) {
                                            file.create(stream, true, monitor);
                                        } else {
                                            file.setContents(stream, IFile.NONE, monitor);
                                        }
                                        // The json reference resource must be in place before the
                                        // save so that it is persisted together with the item.
                                        createReferenceResources("json");
                                        factory.save(connectionItem, false);
                                    } catch (CoreException e) {
                                        // A failure while writing the file is only passed to the
                                        // handler, so the item created above stays in the
                                        // repository.
                                        ExceptionHandler.process(e);
                                    }

                                }
                            };
                            workUnit.setAvoidUnloadResources(true);
                            factory.executeRepositoryWorkUnit(workUnit);
                        } else {
                            if (EWizardMode.UPDATE_PROPERTIES.equals(wizardMode)) {
                                try {
                                    // Passing the original label and version lets the repository
                                    // match the stored object while the property carries the new
                                    // values. The refresh is told whether the user changed the
                                    // name.
                                    factory.save(connectionProperty, originaleObjectLabel, originalVersion);
                                    refreshInFinish(wpaOasProperties.isNameModifiedByUser());
                                } catch (PersistenceException e) {
                                    ExceptionHandler.process(e);
                                }
                            } else if (EWizardMode.UPDATE_API.equals(wizardMode)) {
                                try {
                                    // The API-only update rewrites the project file from the
                                    // connection's current content and then makes sure the json
                                    // reference exists before saving.
                                    IFile file = FileUtils.getProjectFile(connectionItem);
                                    ByteArrayInputStream stream = new ByteArrayInputStream(connection.getFileContent());
                                    if (!file.exists()) {
                                        file.create(stream, true, monitor);
                                    } else {
                                        file.setContents(stream, IFile.NONE, monitor);
                                    }
                                    createReferenceResources("json");
                                    factory.save(connectionItem);
                                } catch (CoreException e) {
                                    ExceptionHandler.process(e);
                                } catch (PersistenceException e) {
                                    ExceptionHandler.process(e);
                                }
                            }
                            // In both update modes the item is saved once more inside a repository
                            // work unit. Only after that is the lock opened by the constructor
                            // released.
                            RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) {//$NON-NLS-1$

                                @Override
                                protected void run() throws LoginException, PersistenceException {
                                    factory.save(connectionItem);
                                }
                            };
                            workUnit.setAvoidUnloadResources(true);
                            factory.executeRepositoryWorkUnit(workUnit);
                            closeLockStrategy();
                        }
                        // The current project is saved after every branch, whether the item was
                        // created or updated.
                        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) {//$NON-NLS-1$

                            @Override
                            protected void run() throws LoginException, PersistenceException {
                                ProxyRepositoryFactory.getInstance().saveProject(
                                        ProjectManager.getInstance().getCurrentProject());
                            }
                        };
                        workUnit.setAvoidUnloadResources(true);
                        factory.executeRepositoryWorkUnit(workUnit);
                    }

                });
            }

        };
        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    // Lock the whole workspace while the repository is updated
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    // AVOID_UPDATE batches resource change notifications until the whole operation
                    // ends, and using the root as the rule keeps other workspace jobs out while it
                    // runs.
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    // IRunnableWithProgress cannot throw CoreException, so the exception is
                    // wrapped here and then reaches the handler below.
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            new ProgressMonitorDialog(null).run(true, true, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        // Returns true even when an error was handled, so the wizard always closes after Finish.
        return true;
    }

    @Override
    public boolean performCancel() {
        // The display name is restored from the original label, because the snapshot does not keep
        // a separate display name.
        if (!creation) {
            connectionItem.getProperty().setVersion(originalVersion);
            connectionItem.getProperty().setLabel(originaleObjectLabel);
            connectionItem.getProperty().setDisplayName(originaleObjectLabel);
            connectionItem.getProperty().setDescription(originalDescription);
            connectionItem.getProperty().setPurpose(originalPurpose);
            connectionItem.getProperty().setStatusCode(originalStatus);
        }
        try {
            // A failure to delete the temporary files is passed to the handler and does not stop
            // the cancel.
            FileUtils.deleteWizardTempFiles();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        return super.performCancel();
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

    public ConnectionItem getConnectionItem() {
        return connectionItem;
    }

    @Override
    public boolean canFinish() {
        switch (wizardMode) {
        case CREATION:
            // The non-short-circuit & queries both pages even when the first one is incomplete.
            // Modes outside the switch always allow finishing.
            return wpaOasProperties.isPageComplete() & wpaOasFileChoice.isPageComplete();
        case UPDATE_PROPERTIES:
            return wpaOasProperties.isPageComplete();
        case UPDATE_API:
            return wpaOasFileChoice.isPageComplete();
        default:
            return true;
        }
    }

    @Override
    public IWizardPage getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public void setCurrentPage(IWizardPage currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Performs the same temporary-file cleanup as performCancel, for callers that close the wizard
     * some other way.
     */
    public void deleteTempFiles() {
        try {
            FileUtils.deleteWizardTempFiles();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
    }

    public WizardPageOasProperties getWpaOasProperties() {
        return wpaOasProperties;
    }

    /**
     * Returns the same page as getWpaOasProperties. In UPDATE_API mode that page is never created,
     * so this returns null.
     */
    @Override
    public WizardPageOasProperties getPageOasProperties() {
        return this.wpaOasProperties;
    }
}
