/*
 * Wizard that imports an OpenAPI-style REST API definition into the repository as a connection
 * item, or updates the properties or the definition of an existing one. The constructor either
 * builds a new connection, metadata table, property and item, or loads them from the selected
 * repository node, and it snapshots the original property values when editing. addPages then
 * chooses the pages from the wizard mode, and canFinish checks only the pages that mode created.
 * performFinish runs all repository and file writes on the UI thread inside a workspace operation
 * shown in a progress dialog. performCancel restores the snapshot and deletes the wizard's
 * temporary files.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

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
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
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
import org.talend.core.pendo.PendoDataTrackFactory;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.PendoImportAPIproperties;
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

/**
 * Multi page wizard used to provide information about import of an API REST
 */
public class WizardOasSimpleFileAndList extends CheckLastVersionRepositoryWizard implements INewWizard,

IWizardWithPropertiesPage {

    private static Logger log = Logger.getLogger(WizardOasSimpleFileAndList.class);

    /**
     * Definition-choice page; created only in CREATION and UPDATE_API modes, so it stays null in
     * UPDATE_PROPERTIES mode.
     */
    private WizardPageOasTypeChoice wpaOasTypeChoice;

    /**
     * Name, purpose and path page; created only in CREATION and UPDATE_PROPERTIES modes, so it
     * stays null in UPDATE_API mode.
     */
    private WizardPageOasProperties wpaOasProperties;

    /**
     * Connection, property and item are set together by the constructor's second switch; for a
     * node type that switch does not handle, all three stay null.
     */
    private DataServiceRESTMetadataFileConnection connection;

    private Property connectionProperty;

    private DataServiceRESTMetadataFileConnectionItem connectionItem;

    /**
     * When true, addPages clears pathToSave, so the properties page receives a null path; it must
     * therefore be set before addPages runs.
     */
    private boolean isToolbar;

    /**
     * Original label, version, purpose, description and status are captured only when not
     * creating. performCancel writes them back, and the label and version are passed as the old
     * values when properties are saved.
     */
    private String originaleObjectLabel;

    private String originalVersion;

    private String originalPurpose;

    private String originalDescription;

    private String originalStatus;

    /**
     * Selects the pages that are built, the pages canFinish checks, the branch performFinish takes
     * and the tracking event that is sent.
     */
    private EWizardMode wizardMode;

    public void setToolbar(boolean isToolbar) {
        this.isToolbar = isToolbar;
    }

    /**
     * Default constructor of the wizard.
     * 
     * @param workbench instance of the current workbench
     * @param creation boolean true if the context is a creation
     * @param node the node in the repository used to store the new connection
     * @param existingNames String[] list of names already stored in the current folder and all sub folders
     * @param wizardMode the mode defining which pages the wizard shows
     */
    public WizardOasSimpleFileAndList(IWorkbench workbench, boolean creation, RepositoryNode node, String[] existingNames,
            EWizardMode wizardMode) {
        super(workbench, creation);
        this.existingNames = existingNames;

        this.wizardMode = wizardMode;

        setNeedsProgressMonitor(true);

        // Destination folder: a system folder maps to the empty path, which is the folder's root,
        // and a simple folder or an element maps to the node's own path; any other node type
        // leaves pathToSave unchanged.
        switch (node.getType()) {
        case SYSTEM_FOLDER:
            // set path to default
            pathToSave = new Path(""); //$NON-NLS-1$
            break;
        case SIMPLE_FOLDER:
        case REPOSITORY_ELEMENT:
            // set path to the node
            pathToSave = RepositoryNodeUtilities.getPath(node);
            break;
        default:
        }

        switch (node.getType()) {
        case SYSTEM_FOLDER:
        case SIMPLE_FOLDER:
            // A folder means a new item, and the node type's key becomes the connection name,
            // which also names the record package that holds the table.
            connection = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnection();
            connection.setName(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getKey());

            MetadataTable metadataTable = ConnectionFactory.eINSTANCE.createMetadataTable();
            IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            // The table receives a fresh repository id up front so that it is addressable before
            // the item itself is created.
            metadataTable.setId(factory.getNextId());

            // add the package and the table into the connection
            RecordFile record = (RecordFile) ConnectionHelper.getPackage(connection.getName(), connection, RecordFile.class);
            if (record != null) {
                // if the record already exists we add only the table
                PackageHelper.addMetadataTable(metadataTable, record);
            } else {

                // if the record is not already present we create a new record
                // and add the table
                RecordFile newrecord = RecordFactory.eINSTANCE.createRecordFile();
                newrecord.setName(connection.getName());
                ConnectionHelper.addPackage(newrecord, connection);
                PackageHelper.addMetadataTable(metadataTable, newrecord);
            }

            connectionProperty = PropertiesFactory.eINSTANCE.createProperty();
            // The author is the user held in the runtime context under the "repositoryContext"
            // key.
            connectionProperty.setAuthor(((RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                    .getProperty("repositoryContext")).getUser()); //$NON-NLS-1$
            // New items start at version 0.1 with an empty status code.
            connectionProperty.setVersion("0.1"); //$NON-NLS-1$
            connectionProperty.setStatusCode(""); //$NON-NLS-1$

            connectionItem = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnectionItem();
            connectionItem.setProperty(connectionProperty);
            connectionItem.setConnection(connection);
            break;
        case REPOSITORY_ELEMENT:
            // Editing an existing element: the item is cast from the node's property, so a node
            // holding another item type fails here with a ClassCastException.
            connectionItem = (DataServiceRESTMetadataFileConnectionItem) node.getObject().getProperty().getItem();
            connection = (DataServiceRESTMetadataFileConnection) connectionItem.getConnection();
            connectionProperty = node.getObject().getProperty();
            // The repository object is set before the editability check and the lock setup that
            // follow, since both act on that object; closeLockStrategy in performFinish pairs with
            // initLockStrategy.
            setRepositoryObject(node.getObject());
            isRepositoryObjectEditable();
            initLockStrategy();
            break;
        default:

        }

        if (!creation) {
            originaleObjectLabel = connectionItem.getProperty().getLabel();
            originalVersion = connectionItem.getProperty().getVersion();
            originalDescription = connectionItem.getProperty().getDescription();
            originalPurpose = connectionItem.getProperty().getPurpose();
            originalStatus = connectionItem.getProperty().getStatusCode();
        }

    }

    public void addPages() {

        setWindowTitle(Messages.WizardDialogOAS_title);

        // A toolbar launch has no folder context, so the null path is handed to the properties
        // page.
        if (isToolbar)
            pathToSave = null;

        switch (wizardMode) {
        case CREATION:
            // wizard pages initialization
            wpaOasTypeChoice = new WizardPageOasTypeChoice(creation, connectionItem, isRepositoryObjectEditable(),
                    existingNames);
            wpaOasProperties = new WizardPageOasProperties(connectionProperty, pathToSave,
                    RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST, !isRepositoryObjectEditable(), creation);

            // wizard pages title & description definition
            wpaOasTypeChoice.setTitle(Messages.WizardPageAPIDefinition_title);
            wpaOasTypeChoice.setDescription(Messages.WizardPageAPIDefinition_description);
            wpaOasProperties.setTitle(Messages.WizardPageOASProperties_title);
            wpaOasProperties.setDescription(Messages.WizardPageOASProperties_description);

            // wizard pages addition
            addPage(wpaOasTypeChoice);
            wpaOasTypeChoice.setPageComplete(false);
            addPage(wpaOasProperties);
            wpaOasProperties.setPageComplete(false);

            ((WizardDialog) getContainer()).addPageChangingListener(new IPageChangingListener() {

                public void handlePageChanging(PageChangingEvent event) {
                    if (event.getCurrentPage() instanceof WizardPageOasTypeChoice) {
                        event.doit = wpaOasTypeChoice.loadSelectedAPIDefinition();
                    }
                }
            });
            break;
        case UPDATE_PROPERTIES:
            wpaOasProperties = new WizardPageOasProperties(connectionProperty, pathToSave,
                    RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST, !isRepositoryObjectEditable(), creation);
            // wizard pages title & description definition
            wpaOasProperties.setTitle(Messages.WizardPageOASProperties_title);
            wpaOasProperties.setDescription(Messages.WizardPageOASProperties_description);
            // wizard pages addition
            addPage(wpaOasProperties);
            // Properties-only editing starts complete, so Finish is available at once.
            wpaOasProperties.setPageComplete(true);
            break;
        case UPDATE_API:
            wpaOasTypeChoice = new WizardPageOasTypeChoice(creation, connectionItem, isRepositoryObjectEditable(),
                    existingNames);
            // wizard pages title & description definition
            wpaOasTypeChoice.setTitle(Messages.WizardPageAPIDefinition_title);
            wpaOasTypeChoice.setDescription(Messages.WizardPageAPIDefinition_description);
            // wizard pages addition
            addPage(wpaOasTypeChoice);
            // With a single page there is no page change to trigger loading, so performFinish
            // calls loadSelectedAPIDefinition itself in this mode.
            wpaOasTypeChoice.setPageComplete(true);
            break;
        default:
            break;
        }
    }

    private void createReferenceResources(String fileExtension) {
        // add a reference file with the given extension unless one already exists
        Iterator iterator = connectionItem.getReferenceResources().iterator();
        boolean fileExtensionExist = false;

        while (iterator.hasNext()) {
            Object resource = iterator.next();
            if (resource instanceof ReferenceFileItem) {
                if (fileExtension.equals(((ReferenceFileItem) resource).getExtension())) {
                    fileExtensionExist = true;
                    break;
                }
            }
        }

        if (!fileExtensionExist) {
            ReferenceFileItem referenceFileItem = PropertiesFactory.eINSTANCE.createReferenceFileItem();
            referenceFileItem.setExtension(fileExtension);
            connectionItem.getReferenceResources().add(referenceFileItem);
        }
    }

    /**
     * The work is wrapped three times: the repository logic runs in a syncExec Runnable, that runs
     * inside an IWorkspaceRunnable, and that runs through op2 in a forked progress dialog. Errors
     * are passed to the exception handlers and never returned, so this always reports success and
     * the wizard closes.
     */
    public boolean performFinish() {

        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            public void run(final IProgressMonitor monitor) throws CoreException {
                // The body runs on the display thread because it reads page text widgets; the
                // workspace monitor is handed on to the file writes.
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {

                        // deal with creation of element
                        if (creation) {
                            String nextId = factory.getNextId();
                            connectionProperty.setId(nextId);

                            // The label copies the display name as it stands before the next line
                            // replaces it with the page's name field; trimToNull turns an empty or
                            // blank field into null, and the same holds for purpose.
                            connectionProperty.setLabel(connectionProperty.getDisplayName());
                            connectionProperty.setDisplayName(StringUtils.trimToNull(wpaOasProperties.getNameText().getText()));
                            connectionProperty.setPurpose(StringUtils.trimToNull(wpaOasProperties.getPurposeText().getText()));

                            RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("", this) { //$NON-NLS-1$

                                @Override
                                protected void run() throws LoginException, PersistenceException {
                                    // The item is created in the repository before its file is
                                    // written. A later CoreException is reported and removes the item
                                    // again, so no item remains without its file or reference resource.
                                    factory.create(connectionItem, wpaOasProperties.getDestinationPath(), new boolean[0]);

                                    try {
                                        // The definition bytes from the connection go into the
                                        // item's project file: create with force true when the
                                        // file is missing, otherwise setContents with flags 0. A
                                        // CoreException from either call reaches the catch below,
                                        // which deletes the item created above.
                                        IFile eclipseFile = FileUtils.getProjectFile(connectionItem);

                                        ByteArrayInputStream bais = new ByteArrayInputStream(connection.getFileContent());
                                        if (!eclipseFile.exists()) {
                                            eclipseFile.create(bais, true, monitor);
                                        } else {
                                            eclipseFile.setContents(bais, 0, monitor);
                                        }

                                        // The "json" reference is registered before the subclass
                                        // hook adds its own files, and the item is saved only
                                        // after both.
                                        createReferenceResources("json");
                                        createAdditionalReferenceResources(monitor);

                                        // save changes
                                        factory.save(connectionItem, false);
                                    } catch (CoreException e) {
                                        ExceptionHandler.process(e);
                                        // The id assigned at the start of creation locates the
                                        // item's last version, which is then physically deleted.
                                        factory.deleteObjectPhysical(factory.getLastVersion(connectionProperty.getId()));
                                    }
                                }
                            };
                            repositoryWorkUnit.setAvoidUnloadResources(true);
                            factory.executeRepositoryWorkUnit(repositoryWorkUnit);

                        } else { // update case

                            // Properties mode saves only the property, passing the old label and
                            // version so the repository can match the stored object; the refresh
                            // is told whether the user changed the name.
                            if (EWizardMode.UPDATE_PROPERTIES.equals(wizardMode)) {
                                try {
                                    factory.save(connectionProperty, new String[] { originaleObjectLabel, originalVersion });
                                    refreshInFinish(wpaOasProperties.isNameModifiedByUser());
                                } catch (PersistenceException e) {
                                    ExceptionHandler.process(e);
                                }

                            } else if (EWizardMode.UPDATE_API.equals(wizardMode)) {

                                try {
                                    // Update-API mode reloads the chosen definition first; on
                                    // false, no file is written and no reference is added. Unlike
                                    // creation, the subclass hook is not called here.
                                    if (wpaOasTypeChoice.loadSelectedAPIDefinition()) {
                                        IFile eclipseFile = FileUtils.getProjectFile(connectionItem);

                                        ByteArrayInputStream bais = new ByteArrayInputStream(connection.getFileContent());
                                        if (!eclipseFile.exists()) {
                                            eclipseFile.create(bais, true, monitor);
                                        } else {
                                            eclipseFile.setContents(bais, 0, monitor);
                                        }

                                        createReferenceResources("json");

                                        factory.save(connectionItem);
                                    }

                                } catch (CoreException e) {
                                    ExceptionHandler.process(e);
                                } catch (PersistenceException e) {
                                    ExceptionHandler.process(e);
                                }

                            }

                            // Each update, in either mode, saves the item once more in a work unit
                            // and then releases the lock; exceptions from the earlier steps are
                            // processed without stopping this.
                            RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("", this) { //$NON-NLS-1$

                                @Override
                                protected void run() throws LoginException, PersistenceException {
                                    // save changes
                                    factory.save(connectionItem);
                                }
                            };
                            repositoryWorkUnit.setAvoidUnloadResources(true);
                            factory.executeRepositoryWorkUnit(repositoryWorkUnit);

                            closeLockStrategy();

                        }

                        // save project at the end
                        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("", this) { //$NON-NLS-1$

                            @Override
                            protected void run() throws LoginException, PersistenceException {
                                ProxyRepositoryFactory.getInstance().saveProject(
                                        ProjectManager.getInstance().getCurrentProject());
                            }
                        };
                        repositoryWorkUnit.setAvoidUnloadResources(true);
                        factory.executeRepositoryWorkUnit(repositoryWorkUnit);

                    }
                });

            }
        };

        // Adapts the workspace operation to the progress dialog; a CoreException is wrapped in
        // InvocationTargetException, which the outer catch reports.
        IRunnableWithProgress op2 = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    // The workspace root as the scheduling rule blocks other workspace jobs, and
                    // AVOID_UPDATE batches resource change notifications until the operation ends.
                    ISchedulingRule rule = workspace.getRoot();
                    // the update the project files need to be done in the workspace runnable to avoid all
                    // notification
                    // of changes before the end of the modifications.
                    workspace.run(op, rule, IWorkspace.AVOID_UPDATE, monitor);

                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }

        };

        try {
            // The dialog forks the work and allows cancelling; the tracking below is reached only
            // if run returns without an exception.
            new ProgressMonitorDialog(null).run(true, true, op2);

            // Send pendo track event
            if (wizardMode == EWizardMode.CREATION) {
                PendoDataTrackFactory.getInstance().sendGenericTrack(TrackEvent.IMPORT_API_DEF,
                        new PendoImportAPIproperties(connection.getSourceType()));
            } else if (wizardMode == EWizardMode.UPDATE_API) {
                PendoDataTrackFactory.getInstance().sendGenericTrack(TrackEvent.UPDATE_API_DEF,
                        new PendoImportAPIproperties(connection.getSourceType()));
            }

        } catch (InvocationTargetException e) {
            CommonExceptionHandler.process(e);
        } catch (InterruptedException e) {
            CommonExceptionHandler.process(e);
        }

        return true;
    }

    @Override
    public boolean performCancel() {
        // Editing is undone in memory; the display name is reset to the original label, since the
        // constructor snapshot holds no separate display name.
        if (!creation) {
            connectionItem.getProperty().setVersion(originalVersion);
            connectionItem.getProperty().setLabel(originaleObjectLabel);
            connectionItem.getProperty().setDisplayName(originaleObjectLabel);
            connectionItem.getProperty().setDescription(originalDescription);
            connectionItem.getProperty().setPurpose(originalPurpose);
            connectionItem.getProperty().setStatusCode(originalStatus);
        }

        try {
            // Temporary files are removed even when nothing was changed; an IOException is
            // reported, and cancelling still goes ahead.
            FileUtils.deleteWizardTempFiles();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }

        return super.performCancel();
    }

    /**
     * Only the selection is kept; the workbench argument is not used.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

    public ConnectionItem getConnectionItem() {
        return this.connectionItem;
    }

    @Override
    public boolean canFinish() {
        switch (wizardMode) {
        case CREATION:
            // The single & evaluates both page checks; both pages exist in CREATION mode, so
            // neither call meets a null.
            return wpaOasProperties.isPageComplete() & wpaOasTypeChoice.isPageComplete();
        case UPDATE_PROPERTIES:
            return wpaOasProperties.isPageComplete();
        case UPDATE_API:
            return wpaOasTypeChoice.isPageComplete();
        // Every mode is handled above, so this default is a fallback only.
        default:
            // never reachable
            return true;
        }
    }

    /**
     * Same temporary-file cleanup as cancel, without restoring any property values.
     */
    public void deleteTempFiles() {
        try {
            FileUtils.deleteWizardTempFiles();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public WizardPageOasProperties getPageOasProperties() {
        return wpaOasProperties;
    }

    public Property getConnectionProperty() {
        return connectionProperty;
    }

    public DataServiceRESTMetadataFileConnection getConnection() {
        return connection;
    }

    /**
     * Replaces the page reference used by canFinish and performFinish; it does not add the page to
     * the wizard.
     */
    public void setPageOasProperties(WizardPageOasProperties pageOasProperties) {
        this.wpaOasProperties = pageOasProperties;
    }

    /**
     * Called on creation once the definition file is written and registered, before the item is saved: subclasses add
     * their own reference files here.
     */
    protected void createAdditionalReferenceResources(IProgressMonitor monitor) throws CoreException {
        // no other reference file by default
    }

}
