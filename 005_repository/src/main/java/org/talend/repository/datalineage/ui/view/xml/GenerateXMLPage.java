/*
 * Lets the user pick a destination .xml path, then writes the fixed root element into an XML
 * resource in the current project's "temp" folder and copies that file into the destination's
 * parent directory. The inherited export-page widgets are reused, but the source is the
 * constructor's element rather than a workspace selection. Validation therefore checks only that
 * the element is non-null and that the destination ends in .xml. finish(), called by the wizard,
 * saves the temporary file, runs executeExportOperation inside the wizard container, then deletes
 * the temporary file if it still exists.
 */
package org.talend.repository.datalineage.ui.view.xml;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.internal.wizards.datatransfer.FileSystemExportOperation;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceExportPage1;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.EmfHelper;
import org.talend.commons.ui.runtime.exception.RuntimeExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.repository.utils.URIHelper;
import org.talend.cwm.i18n.Messages;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.ProjectManager;

/**
 * Wizard page that saves a data element as an XML file to a chosen destination.
 */
public class GenerateXMLPage extends WizardFileSystemResourceExportPage1 {

    /**
     * The element saved as the single content of the XML resource; when null, validateSourceGroup
     * returns false.
     */
    private final DataElement root;

    public GenerateXMLPage(DataElement root) {
        // No structured selection is passed, since the page exports the fixed root instead of
        // selected workspace resources.
        super(null);
        this.root = root;
    }

    @Override
    public void createControl(Composite parent) {
        // Must run before the group builders, which convert dialog units to pixels using the font
        // metrics computed here.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        composite.setFont(parent.getFont());
        // Only destination and options groups are built; there is no resource selection tree.
        createDestinationGroup(composite);
        createOptionsGroup(composite);

        // Saved values are restored only after the groups exist, because restoring writes into
        // those widgets.
        restoreResourceSpecificationWidgetValues(); // ie.- local
        restoreWidgetValues(); // ie.- subclass hook
        updateWidgetEnablements();
        // Completion combines the source and destination validation, so a restored valid .xml path
        // with a non-null root completes the page at once.
        setPageComplete(determinePageCompletion());
        setErrorMessage(null); // should not initially have error message

        setControl(composite);
    }

    /**
     * Create the options specification widgets.
     * 
     * @param optionsGroup org.eclipse.swt.widgets.Group
     */
    @Override
    protected void createOptionsGroupButtons(Group optionsGroup) {
        // The group's font is passed on so the overwrite checkbox matches the rest of the group.
        Font font = optionsGroup.getFont();

        // overwrite... checkbox
        createOverwriteExisting(optionsGroup, font);
    }

    /**
     * No workspace resources are selected on this page.
     * 
     * @return an empty list
     */
    @Override
    protected List getWhiteCheckedResources() {
        // An empty list keeps the inherited selection-based logic from picking up any workspace
        // resources.
        return new ArrayList();
    }

    /**
     * Returns the string constant to serve as the label describing the selected destination.
     * 
     * @return java.lang.String
     */
    @Override
    protected String getDestinationLabel() {
        return "Destination XML file";
    }

    /**
     * Returns a boolean indicating whether there is a root element to export.
     * 
     * @return boolean
     */
    @Override
    protected boolean validateSourceGroup() {
        if (root != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean validateDestinationGroup() {
        final String destinationValue = getDestinationValue();
        // The extension check ignores case: "out.XML" passes, while "out.xml.bak" and "out" get a
        // message and return false.
        if (destinationValue.length() == 0) {
            setMessage(destinationEmptyMessage());
            return false;
        } else if (!destinationValue.toLowerCase().endsWith(".xml")) {
            setMessage("must be XML file");
            return false;
        }
        // Clears any earlier message once both checks pass.
        setMessage(""); //$NON-NLS-1$
        return true;
    }

    /**
     * Open an appropriate destination browser so that the user can specify the XML file to export to
     */
    @Override
    protected void handleDestinationBrowseButtonPressed() {
        // SAVE style lets the user type a new file name; the dialog returns a full file path,
        // which becomes the destination.
        FileDialog dialog = new FileDialog(getContainer().getShell(), SWT.SAVE | SWT.SHEET);
        dialog.setText(Messages.getString("GenerateXMLPage.fileSystemTitle"));
        dialog.setFilterPath(getDestinationValue());
        dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$

        // A null result means the dialog was cancelled, leaving the destination unchanged.
        String selectedDirectoryName = dialog.open();

        if (selectedDirectoryName != null) {
            setErrorMessage(null);

            setDestinationValue(selectedDirectoryName);
        }
    }

    @Override
    protected boolean ensureTargetIsValid(File targetDirectory) {
        // The target is a file, so only its parent directory has to exist; for /out/a.xml the
        // check is on /out.
        return ensureDirectoryExists(targetDirectory.getParentFile());
    }

    @Override
    protected boolean executeExportOperation(FileSystemExportOperation op) {
        // Without lead-up structure or container directories, the temp file is copied straight
        // into the destination directory instead of under a project/temp path.
        op.setCreateLeadupStructure(false);
        op.setCreateContainerDirectories(false);
        op.setOverwriteFiles(overwriteExistingFilesCheckbox.getSelection());

        try {
            // Runs forked and cancelable; a cancel surfaces as InterruptedException and returns
            // false without a dialog.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            displayErrorDialog(e.getTargetException());
            return false;
        }

        // Problems found while copying are collected in the status rather than thrown, so they are
        // checked here.
        IStatus status = op.getStatus();
        if (!status.isOK()) {
            ErrorDialog.openError(getContainer().getShell(), Messages.getString("GenerateXMLPage.exportProblems"), null, status);
            return false;
        }
        return true;
    }

    /**
     * Finish the export.
     * 
     * @return boolean <code>true</code> if successful
     */
    public boolean finish() {
        // The path names a file; ensureTargetIsValid checks its parent directory.
        File target = new File(getDestinationValue());

        if (!ensureTargetIsValid(target)) {
            return false;
        }

        saveDirtyEditors();
        // Save the results to the preferences
        saveWidgetValues();

        try {
            File destinationFile = new File(getDestinationValue());
            IProject project = ResourceUtils.getProject(ProjectManager.getInstance().getCurrentProject());

            // the XML is first saved in the project's temp folder, then copied to the destination
            IFolder tempFolder = project.getFolder("temp");
            // The temp file takes the destination's simple name so the copy arrives with the
            // chosen name, e.g. C:/out/lineage.xml is saved as temp/lineage.xml and copied into
            // C:/out.
            IFile tempFile = tempFolder.getFile(destinationFile.getName());

            IPath fullPath = tempFile.getFullPath();
            // A leftover temp file from an earlier run is deleted so the save starts fresh.
            if (tempFile.exists()) {
                tempFile.delete(true, null);
            }
            org.eclipse.emf.common.util.URI uri = URIHelper.convert(fullPath);

            Resource.Factory factory = new XMLResourceFactoryImpl();
            Resource res = factory.createResource(uri);
            // Contents are cleared before adding, so the root is the only top-level object
            // written.
            res.getContents().clear();
            res.getContents().add(this.root);

            EmfHelper.saveResource(res);

            // The page itself acts as the overwrite query, answering when a file already exists at
            // the destination.
            boolean performFinish = executeExportOperation(new GenerateXMLOperation(tempFile, destinationFile.getParentFile()
                    .getPath(), this));
            // The temp copy is removed whether or not the export succeeded.
            if (tempFile.exists()) {
                tempFile.delete(true, null);
            }

            return performFinish;
        } catch (PersistenceException e1) {
            RuntimeExceptionHandler.process(e1);
        } catch (CoreException e1) {
            RuntimeExceptionHandler.process(e1);
        }

        return false;
    }

}
