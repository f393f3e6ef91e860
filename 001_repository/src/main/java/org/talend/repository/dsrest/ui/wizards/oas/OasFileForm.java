/*
 * Lets the user pick an OAS file and whether it is Swagger 2 or OAS 3, checks it, and writes the
 * result into the edited connection. Every edit of the path field or change of the version radios
 * runs oasFileModified. That method first checks that the file can be read, and only then decodes
 * it through the shared OasValidator decoder. Both steps record their outcome in currentStatus and
 * currentMessage, which are then pushed to the form. updateModel then stores the path and content
 * on the connection, or clears both when the check failed, and checkFieldsValue reports the last
 * result.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.formtools.LabelledFileField;
import org.talend.commons.ui.utils.PathUtils;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.TranslationException;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.APIVersion;

public class OasFileForm extends AbstractOasFileForm {

    private static Logger log = Logger.getLogger(OasFileForm.class);

    /**
     * Path field for the OAS file; its text is what every validation and model update reads.
     */
    private LabelledFileField lffOas;

    private boolean creation;

    private IWizard wizard;

    /**
     * Result of the last file and OAS check; getOASName and getOASFileName return empty text until
     * it is true.
     */
    boolean valid = false;

    /**
     * Decoder returned by the last OAS check; it supplies the name and documentation comment.
     */
    private IOASDecoder oasManager;

    /**
     * Status and message written by isFileValid and isValidOas during each check, then handed to
     * updateStatus.
     */
    private int currentStatus;

    private String currentMessage;

    private MultiStatus problems;

    private Button oasSwagger2typeRadio;

    private Button oas3typeRadio;

    /**
     * Defaults to OAS 3; only a connection version equal to the Swagger 2 version string switches
     * it off, so a null or unknown version keeps OAS 3.
     */
    private boolean isOas3 = true;

    public OasFileForm(boolean creation, Composite parent, ConnectionItem connectionItem,
            final String[] existingNames, IWizard wizard) {
        super(parent, connectionItem, existingNames);
        this.creation = creation;
        this.wizard = wizard;
        // Set before setupForm so that addFields can preselect the matching radio button.
        if (APIVersion.OAS_SWAGGER_2.getApiVersion().equals(getConnection().getVersion())) {
            isOas3 = false;
        }
        setupForm();
        GridLayout gdlNoMargins = new GridLayout();
        gdlNoMargins.marginHeight = 0;
        gdlNoMargins.marginWidth = 0;
        setLayout(gdlNoMargins);
        layout();
    }

    @Override
    protected void initialize() {
        if (getConnection().getDataServicePath() != null) {
            if (APIVersion.OAS_SWAGGER_2.getApiVersion().equals(getConnection().getVersion())) {
                isOas3 = false;
            }
            // Collapses each doubled backslash in the stored path into a single one before showing
            // it.
            lffOas.setText(getConnection().getDataServicePath().replace("\\\\", "\\"));
            String oasFilePath = lffOas.getText();
            File file = new File(oasFilePath);
            // A missing file with non-empty stored content is written out to a temporary file, and
            // the field then shows that file instead.
            if ((!file.exists()) && getConnection().getFileContent() != null
                    && getConnection().getFileContent().length > 0) {
                // The file is missing but its content is stored in the connection: restore it to a temporary file.
                File tempFile = null;
                try {
                    tempFile = FileUtils.initFileContent(getConnection());
                    statusChanged(IStatus.WARNING, Messages.WizardPageOasFileForm_0);
                } catch (IOException e) {
                    ExceptionHandler.process(e);
                }
                // If the temporary file could not be created, the field is cleared, so the
                // following check fails as a blank path.
                lffOas.setText(tempFile != null ? tempFile.getPath() : StringUtils.EMPTY);
            }
            // Revalidates whatever path the field now holds, which also refreshes the connection
            // through updateModel.
            oasFileModified();
        }
    }

    @Override
    protected void adaptFormToReadOnly() {
        // In read-only mode the path text, browse button and both version radios are disabled, so
        // no edit can trigger a check.
        if (isReadOnly()) {
            lffOas.getTextControl().setEnabled(false);
            lffOas.getButtonControl().setEnabled(false);
            oasSwagger2typeRadio.setEnabled(false);
            oas3typeRadio.setEnabled(false);
        }
    }

    /**
     * Records the status so later calls to updateStatus repeat it, and shows it at once.
     */
    private void statusChanged(final int status, final String message) {
        currentStatus = status;
        currentMessage = message;
        updateStatus(currentStatus, currentMessage);
    }

    @Override
    protected void addFields() {

        Group group = Form.createGroup(this, 1, Messages.WizardPageOasFileForm_Group_file_settings);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);

        Composite typeGroup = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(typeGroup);
        typeGroup.setLayout(new GridLayout(2, false));

        oasSwagger2typeRadio = new Button(typeGroup, SWT.RADIO);
        oasSwagger2typeRadio.setText(Messages.API_version_OAS_Swagger_2);

        oas3typeRadio = new Button(typeGroup, SWT.RADIO);
        oas3typeRadio.setText(Messages.API_version_OAS_3);

        if (isOas3) {
            oas3typeRadio.setSelection(true);
        } else {
            oasSwagger2typeRadio.setSelection(true);
        }

        Composite cpoFileLocation = new Composite(group, SWT.NONE);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(cpoFileLocation);

        cpoFileLocation.setLayout(new GridLayout(3, false));

        // The first filter entry shows JSON and YAML files together, and the second shows all
        // files.
        String[] OASExtensions = new String[] { "*.json;*.yaml", "*.*" };
        lffOas = new LabelledFileField(cpoFileLocation, Messages.API_file, OASExtensions);

    }

    @Override
    protected void addFieldsListeners() {
        lffOas.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                oasFileModified();
            }
        });
        oasSwagger2typeRadio.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                updateRadioSelections();
            }
        });
        oas3typeRadio.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                updateRadioSelections();
            }
        });
    }

    /**
     * Only two radios exist, so the Swagger 2 selection alone decides the flag; the file is then
     * checked again because the version changes how it is decoded.
     */
    private void updateRadioSelections() {
        if (oasSwagger2typeRadio.getSelection()) {
            isOas3 = false;
        } else {
            isOas3 = true;
        }
        oasFileModified();
    }

    private void oasFileModified() {
        String oasPathAsString = lffOas.getText();
        // The && short-circuits, so a missing or unreadable file never reaches the decoder, and
        // the invalid-file message from isFileValid is the one shown.
        valid = isFileValid(oasPathAsString) && isValidOas(oasPathAsString);
        updateStatus(currentStatus, currentMessage);
        updateModel();
    }

    @Override
    protected boolean checkFieldsValue() {
        return valid;
    }

    private void updateModel() {
        if (valid) {
            String oasPathAsString = lffOas.getText();
            // An existing file is stored as a portable path; any other text is stored unchanged.
            if (Path.fromOSString(oasPathAsString).toFile().isFile()) {
                getConnection().setDataServicePath(PathUtils.getPortablePath(oasPathAsString));
            } else {
                getConnection().setDataServicePath(oasPathAsString);
            }
            // Stores the file content on the connection according to the selected API version.
            FileUtils.setFileContentByAPIDefinitionType(getConnection(), new File(oasPathAsString), isOas3);
        } else {
            // An invalid file leaves no path or content on the connection.
            getConnection().setDataServicePath(StringUtils.EMPTY);
            getConnection().setFileContent(null);
        }
    }

    private boolean isFileValid(String oasPathAsString) {
        // Starts as an error so that every early return reports the invalid-file message; only
        // full success reaches the reset below.
        currentStatus = IStatus.ERROR;
        currentMessage = Messages.WizardError_invalid_file;
        if (StringUtils.isBlank(oasPathAsString)) {
            return false;
        }
        File oasPathAsFile = new File(oasPathAsString);
        if ((!oasPathAsFile.exists()) || oasPathAsFile.isDirectory()) {
            return false;
        }
        // Opening and closing a stream proves the file is readable; any URL or I/O failure counts
        // as invalid.
        try (InputStream stream = oasPathAsFile.toURI().toURL().openStream()) {
            if (stream == null) {
                return false;
            }
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        // All fields are ok, so reset to no error
        currentStatus = IStatus.OK;
        currentMessage = StringUtils.EMPTY;

        return true;
    }

    private boolean isValidOas(String oasPathAsString) {
        boolean isValidOas = false;

        // Error is the default outcome; only the two success cases below replace it.
        currentStatus = IStatus.ERROR;
        currentMessage = Messages.WizardError_invalid_oas_file;

        try {
            // Passing the wizard container makes OasValidator run the decoding through the
            // container's run method rather than directly; the decoder is the single shared one,
            // now pointed at this path.
            oasManager = OasValidator.getInstance().getOASManager(Paths.get(oasPathAsString), isOas3,
                    wizard.getContainer());

            // Cleared on each check so that problems from a previously chosen file are not
            // reported for this one.
            problems = null;

            if (oasManager != null && oasManager.getTranslationStatus() != null) {
                switch (oasManager.getTranslationStatus()) {
                case SUCCESS:
                    currentStatus = IStatus.OK;
                    currentMessage = StringUtils.EMPTY;
                    isValidOas = true;
                    break;
                // A file that decodes with warnings still counts as valid, but its problems are
                // kept and a warning status is shown.
                case SUCCESS_WITH_WARNINGS:
                    currentStatus = IStatus.WARNING;
                    currentMessage = Messages.WizardPageOasFileForm_Error_message_OAS_validation;
                    problems = oasManager.getProblems();
                    isValidOas = true;
                    break;
                // Keeps the error status and message set above, and exposes the decoder's problems
                // through getProblems.
                case ERROR:
                    isValidOas = false;
                    problems = oasManager.getProblems();
                    break;
                default:
                    isValidOas = false;
                    break;
                }

            } else {
                isValidOas = false;
            }
        } catch (TranslationException | InvocationTargetException | InterruptedException e) {
            // Any decoding or run failure leaves the file invalid with no problem list.
            problems = null;
            isValidOas = false;
        }

        return isValidOas;
    }

    public MultiStatus getProblems() {
        return problems;
    }

    public String getOASName() {
        // Uses the name reported by the decoder, and falls back to the file name when that name is
        // blank.
        if (creation && valid) {
            if (oasManager != null && StringUtils.isNotBlank(oasManager.getName())) {
                return oasManager.getName();
            } else {
                return getOASFileName();
            }
        }
        return StringUtils.EMPTY;
    }

    public String getOASFileName() {
        if (creation && valid) {
            File f = new File(lffOas.getText());
            if (f.exists() && f.isFile()) {
                String fileName = f.getName();
                // Cuts at the first dot, so "petstore.v2.yaml" gives "petstore", while a name with
                // no dot is returned whole.
                int extensionIndex = fileName.indexOf(".");
                if (extensionIndex < 0) {
                    return fileName;
                }
                return fileName.substring(0, extensionIndex);
            }
        }
        return StringUtils.EMPTY;
    }

    public String getDocumentationComment() {
        if (oasManager != null) {
            return oasManager.getDocumentationComment();
        }
        return StringUtils.EMPTY;
    }

    @Override
    protected void addUtilsButtonListeners() {
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public String getCurrentMessage() {
        return currentMessage;
    }

    public boolean isOas3() {
        return isOas3;
    }
}
