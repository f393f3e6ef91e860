/*
 * Creates a new streaming job in the repository. The path constructor runs init, which gets the
 * proxy repository factory and prepares a Storm process item. Its property carries the current
 * user as author, version 0.1 and an empty status code; the no-argument constructor skips init and
 * leaves these fields null. performFinish stores the chosen framework on the property, then runs
 * doWizardFinish inside a repository work unit and a workspace operation. doWizardFinish assigns
 * an id, builds the process with routine dependencies, creates the item and sends a tracking
 * event, and the created flag carries the outcome back to performFinish.
 */
package org.talend.repository.streaming.wizards;

import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.routines.RoutinesUtil;
import org.talend.core.pendo.PendoDataTrackFactory;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.PendoStructuredStreamingCreateJobProperties;
import org.talend.designer.core.DesignerPlugin;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingJobFramework;
import org.talend.repository.streaming.stormProperties.StormPropertiesFactory;

public class NewStreamingJobWizard extends Wizard {
    private IPath path;

    private NewStreamingJobWizardPage mainPage;

    private ProcessItem processItem;

    private Property property;

    private IProxyRepositoryFactory repositoryFactory;

    /**
     * Set to true only after doWizardFinish completes inside the workspace operation, and never
     * reset; performFinish reads it to decide its return value.
     */
    private boolean created;

    /**
     * Constructor for NewStreamingJobWizard.
     */
    public NewStreamingJobWizard() {
        super();
    }

    public NewStreamingJobWizard(IPath path) {
        super();
        this.path = path;
        // Only this constructor calls init; without it the factory, item and property stay null.
        this.init();
    }

    protected void init() {
        repositoryFactory = DesignerPlugin.getDefault().getRepositoryService().getProxyRepositoryFactory();
        processItem = StormPropertiesFactory.eINSTANCE.createStormProcessItem();
        property = PropertiesFactory.eINSTANCE.createProperty();
        property.setAuthor(((RepositoryContext) CorePlugin.getContext().getProperty("repositoryContext")) //$NON-NLS-1$
                .getUser());
        property.setVersion("0.1"); //$NON-NLS-1$
        property.setStatusCode(""); //$NON-NLS-1$
        processItem.setProperty(property);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {

        // Creation runs in a repository work unit, as one workspace operation.
        // PersistenceException is shown to the user and logged, not rethrown, and the wizard does not finish.
        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>(getWindowTitle(), this) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IWorkspaceRunnable operation = new IWorkspaceRunnable() {

                    @Override
                    public void run(final IProgressMonitor monitor) throws CoreException {
                        try {
                            doWizardFinish();
                            created = true;
                        } catch (PersistenceException e) {
                            MessageDialog.openError(getShell(), Messages.getString("NewProcessWizard.failureTitle"), //$NON-NLS-1$
                                    Messages.getString("NewProcessWizard.failureText") + " : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$

                            ExceptionHandler.process(e);
                        }
                    }
                };
                try {
                    // A null progress monitor is passed. A CoreException is only logged, and
                    // created keeps its previous value.
                    workspace.run(operation, null);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        };
        workUnit.setAvoidUnloadResources(true);

        // FRAMEWORK is set on the property before the work unit runs, so it is stored with the item.
        if (processItem != null && processItem.getProperty() != null && mainPage.framework != null) {
            String selectedFramework = StreamingJobFramework.convertFramework(mainPage.framework.getText(), false);
            processItem.getProperty().getAdditionalProperties().put("FRAMEWORK", selectedFramework); //$NON-NLS-1$
        }

        repositoryFactory.executeRepositoryWorkUnit(workUnit);

        // The result depends on processItem being non-null and the item having been created.
        if (processItem != null && created) {
            return true;
        } else {
            return false;
        }
    }

    protected void doWizardFinish() throws PersistenceException {
        // The id comes from the repository factory just before creation, and the label is copied
        // from the property's display name.
        property.setId(repositoryFactory.getNextId());
        property.setLabel(property.getDisplayName());

        ProcessType process = TalendFileFactory.eINSTANCE.createProcessType();
        ParametersType parameterType = TalendFileFactory.eINSTANCE.createParametersType();
        // Routine dependencies taken from the preferences are added to the new process's
        // parameters before the item is created, so the job starts with them.
        List<RoutinesParameterType> dependenciesInPreference = RoutinesUtil.createDependenciesInPreference();
        parameterType.getRoutinesParameter().addAll(dependenciesInPreference);
        process.setParameters(parameterType);
        processItem.setProcess(process);
        // If create throws, the exception propagates out of this method, so trackCreateJob is
        // skipped and created is never set.
        repositoryFactory.create(processItem, mainPage.getDestinationPath());
        trackCreateJob();
    }

    private void trackCreateJob() {
        // Tracking is skipped when the page or its framework combo is missing. Otherwise the
        // event's job type is the framework display text mapped through convertFramework.
        if (this.mainPage == null || this.mainPage.framework == null) {
            return;
        }
        PendoStructuredStreamingCreateJobProperties properties = new PendoStructuredStreamingCreateJobProperties();
        properties.setJobType(StreamingJobFramework.convertFramework(mainPage.framework.getText(), false));
        PendoDataTrackFactory.getInstance().sendGenericTrack(TrackEvent.CREATE_JOB, properties);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages() {
        mainPage = new NewStreamingJobWizardPage(this.property, path);
        // A label already present on the property marks the name as modified by the user on the
        // page.
        if (property.getLabel() != null && !"".equals(property.getLabel())) { //$NON-NLS-1$
            mainPage.setNameModifiedByUser(true);
        }
        addPage(mainPage);
        setWindowTitle(Messages.getString("NewStreamingJobWizard.newWizard.title")); //$NON-NLS-1$
    }

    public ProcessItem getProcess() {
        return processItem;
    }
}
