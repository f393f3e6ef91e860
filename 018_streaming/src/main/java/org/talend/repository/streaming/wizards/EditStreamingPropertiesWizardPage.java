/*
 * Builds the edit page for a streaming job's properties. It lays out the name, purpose, job type,
 * framework, description, author, version, status and path fields. It also wires the job-type and
 * framework combos so that changing either one refreshes the page status and the framework icon.
 * createControl optionally shows a red lock notice, then builds either the inherited layout or a
 * split-pane layout, and only afterwards fills the content and attaches listeners. The page casts
 * its wizard to EditStreamingPropertiesWizard in createControl and getRepositoryObjectType, so it
 * expects to be hosted by that wizard. doConvert and loadRepViewObjectWithOtherTypes support
 * converting the job: the first passes the item and the wizard's view object to the converter, the
 * second gathers other process-type objects together with routines.
 */
package org.talend.repository.streaming.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.Status;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.utils.ConvertJobsUtil;
import org.talend.core.ui.branding.IBrandingService;
import org.talend.core.ui.composite.MarkdownEditorComposite;
import org.talend.metadata.managment.ui.wizard.PropertiesWizardPage;
import org.talend.repository.model.IProxyRepositoryService;
import org.talend.repository.streaming.i18n.Messages;
import org.talend.repository.streaming.model.StreamingJobFramework;

public class EditStreamingPropertiesWizardPage extends StreamingPropertiesWizardPage {

    protected EditStreamingPropertiesWizardPage(String pageName, Property property, IPath destinationPath) {
        super(pageName, property, destinationPath);
    }

    protected EditStreamingPropertiesWizardPage(String pageName, Property property, IPath destinationPath, boolean readOnly,
            boolean editPath, String lastVersionFound) {
        super(pageName, property, destinationPath, readOnly, editPath, lastVersionFound);
        // Only this six-argument constructor turns on the split layout; the three-argument one
        // leaves the layout as the parent sets it.
        enableSplitLayout(true);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);

        container.setLayout(layout);

        // Show a marker when the item is already being edited by another user
        boolean alreadyEditedByUser = ((EditStreamingPropertiesWizard) getWizard()).isAlreadyEditedByUser();
        // The notice spans both columns of the two-column grid, so it takes a row of its own above
        // the fields.
        if (alreadyEditedByUser) {
            Label label = new Label(container, SWT.NONE);
            label.setForeground(ColorConstants.red);
            label.setText(Messages.getString("EditStreamingPropertiesWizardPage.alreadyLockedByUser")); //$NON-NLS-1$

            GridData gridData = new GridData();
            gridData.horizontalSpan = 2;
            label.setLayoutData(gridData);
        }

        // When neither the MapReduce nor the Storm plugin is loaded, the parent builds its
        // controls inside the container; otherwise the split-pane layout is built and the initial
        // focus is set.
        if (!PluginChecker.isMapReducePluginLoader() && !PluginChecker.isStormPluginLoader()) {
            super.createControl(container);
        } else {
            createSplitPaneControl(container);
            setInitialFocus();
        }
        setControl(container);
        // updateContent fills the widgets before addListeners attaches the modify listeners, so
        // filling in the initial values does not trigger those listeners. The page then starts
        // marked incomplete, which keeps Finish disabled until something later marks it complete.
        updateContent();
        addListeners();
        setPageComplete(false);
    }

    @Override
    protected void createCommonControl(Composite container) {
        // In split-pane mode the purpose and description widgets are not created by this method,
        // so purposeText and descriptionEditor are left unset here.
        boolean isSplitPaneLayout = (getLayoutMode() == PropertiesWizardPage.LayoutMode.SPLIT_PANE);
        Label nameLab = new Label(container, SWT.NONE);
        nameLab.setText(Messages.getString("StreamingPropertiesWizardPage.Name")); //$NON-NLS-1$
        nameText = new Text(container, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        nameText.setLayoutData(data);
        nameText.setEditable(!readOnly);

        if (!isSplitPaneLayout) {
            Label purposeLab = new Label(container, SWT.NONE);
            purposeLab.setText(Messages.getString("StreamingPropertiesWizardPage.Purpose")); //$NON-NLS-1$
            purposeText = new Text(container, SWT.BORDER);
            data = new GridData(GridData.FILL_HORIZONTAL);
            purposeText.setLayoutData(data);
            purposeText.setEnabled(!readOnly);

        }

        Label jobTypeLabel = new Label(container, SWT.NONE);
        jobTypeLabel.setText(Messages.getString("EditStreamingPropertiesWizardPage.jobTypeLabel"));
        jobTypeCCombo = new CCombo(container, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        jobTypeCCombo.setLayoutData(data);
        jobTypeCCombo.setEditable(false);
        // The choices come from the JobType display names, and the combo starts on the big-data
        // streaming type whatever the item holds.
        jobTypeCCombo.setItems(ConvertJobsUtil.JobType.getJobTypeToDispaly());
        jobTypeCCombo.setText(ConvertJobsUtil.JobType.BIGDATASTREAMING.getDisplayName());
        jobTypeCCombo.setEnabled(!readOnly);

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.getString("EditStreamingPropertiesWizardPage.framework") + "  ");
        framework = new CCombo(container, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        framework.setLayoutData(data);
        framework.setEditable(false);
        framework.setItems(StreamingJobFramework.getStreamingJobFrameworkToDispaly());
        // The combo starts on the first display entry, so getStreamingJobFrameworkToDispaly must
        // return at least one name or getItem(0) fails.
        framework.setText(framework.getItem(0));
        framework.setEnabled(!readOnly);

        if (!isSplitPaneLayout) {
            Label descriptionLab = new Label(container, SWT.NONE);
            descriptionLab.setText(Messages.getString("StreamingPropertiesWizardPage.Description")); //$NON-NLS-1$
            data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            descriptionLab.setLayoutData(data);

            descriptionEditor = new MarkdownEditorComposite(container, SWT.BORDER, readOnly);
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.widthHint = 560;
            data.heightHint = 180;
            descriptionEditor.setLayoutData(data);
        }

        Label authorLab = new Label(container, SWT.NONE);
        authorLab.setText(Messages.getString("StreamingPropertiesWizardPage.Author")); //$NON-NLS-1$
        authorText = new Text(container, SWT.BORDER);
        authorText.setEnabled(false);
        data = new GridData(GridData.FILL_HORIZONTAL);
        authorText.setLayoutData(data);

        IBrandingService brandingService = (IBrandingService) GlobalServiceRegister.getDefault()
                .getService(IBrandingService.class);
        // The version row and its major/minor buttons are only created when the branding
        // configuration allows version changes; otherwise versionText and both buttons stay unset
        // by this method.
        allowVerchange = brandingService.getBrandingConfiguration().isAllowChengeVersion();
        if (allowVerchange) {
            Label versionLab = new Label(container, SWT.NONE);
            versionLab.setText(Messages.getString("StreamingPropertiesWizardPage.Version")); //$NON-NLS-1$

            Composite versionContainer = new Composite(container, SWT.NONE);
            versionContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            GridLayout versionLayout = new GridLayout(3, false);
            versionLayout.marginHeight = 0;
            versionLayout.marginWidth = 0;
            versionLayout.horizontalSpacing = 0;
            versionContainer.setLayout(versionLayout);

            versionText = new Text(versionContainer, SWT.BORDER);
            versionText.setEnabled(false);
            data = new GridData(GridData.FILL_HORIZONTAL);
            versionText.setLayoutData(data);

            versionMajorBtn = new Button(versionContainer, SWT.PUSH);
            versionMajorBtn.setText(Messages.getString("StreamingPropertiesWizardPage.Version.Major")); //$NON-NLS-1$
            versionMajorBtn.setEnabled(!readOnly && allowVerchange);

            versionMinorBtn = new Button(versionContainer, SWT.PUSH);
            versionMinorBtn.setText(Messages.getString("StreamingPropertiesWizardPage.Version.Minor")); //$NON-NLS-1$
            versionMinorBtn.setEnabled(!readOnly && allowVerchange);
        }

        Label statusLab = new Label(container, SWT.NONE);
        statusLab.setText(Messages.getString("StreamingPropertiesWizardPage.Status")); //$NON-NLS-1$
        statusText = new CCombo(container, SWT.BORDER);
        statusText.setEditable(false);
        try {
            // The status list, its layout data and its enabled state are only set when there is a
            // property. A PersistenceException while reading statuses is logged, and the rest of
            // the page is still built.
            if (property != null) {
                List<Status> statusList = statusHelper.getStatusList(property);
                statusText.setItems(toArray(statusList));
                data = new GridData(GridData.FILL_HORIZONTAL);
                statusText.setLayoutData(data);
                statusText.setEnabled(!readOnly);
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        Label pathLab = new Label(container, SWT.NONE);
        pathLab.setText(Messages.getString("StreamingPropertiesWizardPage.Path")); //$NON-NLS-1$

        Composite pathContainer = new Composite(container, SWT.NONE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        pathContainer.setLayoutData(data);
        GridLayout pathLayout = new GridLayout(2, false);
        pathLayout.marginHeight = 0;
        pathLayout.marginWidth = 0;
        pathLayout.horizontalSpacing = 0;
        pathContainer.setLayout(pathLayout);

        pathText = new Text(pathContainer, SWT.BORDER);
        pathText.setEnabled(false);
        data = new GridData(GridData.FILL_HORIZONTAL);
        pathText.setLayoutData(data);

        // The Select button exists only when editPath is true;
        // EditStreamingPropertiesWizard.addPages passes false, so that wizard shows the path
        // read-only.
        if (editPath) {
            Button button = new Button(pathContainer, SWT.PUSH);
            button.setText(Messages.getString("StreamingPropertiesWizardPage.Select")); //$NON-NLS-1$
            button.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    openFolderSelectionDialog(true);
                }
            });

            // show root
            if (destinationPath == null) {
                openFolderSelectionDialog(false);
            }
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Listeners are attached only to combos that exist. A job-type change first lets
        // updateJobFrameworkPart adjust the framework combo for the new type. Only then are the
        // status and the icon refreshed, using the framework text as it stands after that
        // adjustment.
        if (this.jobTypeCCombo != null) {
            this.jobTypeCCombo.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    ConvertJobsUtil.updateJobFrameworkPart(jobTypeCCombo.getText(), framework);
                    updatePageStatus();
                    updateFrameworkIcon(StreamingJobFramework.convertFramework(framework.getText(), false));
                }
            });
        }
        if (this.framework != null) {
            this.framework.addModifyListener(new ModifyListener() {

                // A framework change alone only refreshes the page status and the icon, mapping
                // the display text through convertFramework for the icon.
                @Override
                public void modifyText(ModifyEvent e) {
                    updatePageStatus();
                    updateFrameworkIcon(StreamingJobFramework.convertFramework(framework.getText(), false));
                }
            });
        }
    }

    /**
     * Casts without a check, so this throws ClassCastException if the page sits in another wizard.
     */
    public ERepositoryObjectType getRepositoryObjectType() {
        EditStreamingPropertiesWizard wizard = (EditStreamingPropertiesWizard) getWizard();
        return wizard.getObject().getRepositoryObjectType();
    }

    /**
     * Left empty, so no bottom part is added below the fields.
     */
    @Override
    protected void createBottomPart(Composite container) {

    }

    /**
     * Does nothing unless the wizard is an EditStreamingPropertiesWizard. It relies on converter
     * having been set, which that wizard's addPages does through setConverter.
     */
    protected void doConvert() throws PersistenceException, BusinessException {
        IWizard wizard = getWizard();
        if (wizard instanceof EditStreamingPropertiesWizard) {
            EditStreamingPropertiesWizard mrPropWizard = (EditStreamingPropertiesWizard) wizard;
            IRepositoryViewObject repViewObject = mrPropWizard.getRepositoryViewObject();
            converter.convertToProcess(getItem(), repViewObject);
        }
    }

    /**
     * Null or empty process lists are skipped. Routines are added only when the ROUTINES type is
     * defined and the proxy repository service is registered, so the result can be empty but is
     * never null.
     */
    protected List<IRepositoryViewObject> loadRepViewObjectWithOtherTypes() throws PersistenceException {
        List<IRepositoryViewObject> list = new ArrayList<IRepositoryViewObject>();
        List<IRepositoryViewObject> processList = getAllProcessTypeObjectsWithoutCurrentType();
        if (processList != null && !processList.isEmpty()) {
            list.addAll(processList);
        }
        if (ERepositoryObjectType.ROUTINES != null) {
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IProxyRepositoryService.class)) {
                IProxyRepositoryService service = (IProxyRepositoryService) GlobalServiceRegister.getDefault()
                        .getService(IProxyRepositoryService.class);

                List<IRepositoryViewObject> mrList = service.getProxyRepositoryFactory().getAll(ERepositoryObjectType.ROUTINES,
                        true, false);
                if (mrList != null && mrList.size() > 0) {
                    list.addAll(mrList);
                }
            }
        }
        return list;
    }

}
