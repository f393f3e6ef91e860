package org.talend.repository.dsrest.ui.wizards.oas;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.OASDecoderFactory;
import org.talend.repository.dsrest.i18n.Messages;

/**
 * Validator for the OAS file used to define a data service.
 */
public class OasValidator implements IRunnableWithProgress {

    /**
     * Only acceptable decoder identifier.
     */
    private static final String ACCEPTED_OASDECODER_ID = "org.talend.designer.components.oasprovider.internal.RWADefDecoder";

    /**
     * Path to validate.
     */
    private Path pathToOASFile;

    /**
     * Check the OAS type.
     */
    private boolean isOas3;

    /**
     * Manager for the OAS file.
     */
    private IOASDecoder oasManager;

    /**
     * Singleton instance.
     */
    private static OasValidator instance;

    /**
     * @return the singleton instance for this class.
     */
    public static OasValidator getInstance() {
        // The instance is created lazily and then shared by every caller, together with its
        // decoder.
        if (instance == null) {
            instance = new OasValidator();
        }
        return instance;
    }

    /**
     * @return the {@code pathToOASFile} attribute.
     */
    public Path getPathToOASFile() {
        return this.pathToOASFile;
    }

    /**
     * Returns the OAS decoder, set up with the passed path defining a OAS file. The decoder is looked up once and then
     * reused for every path.
     * 
     * @param pathToOASFile path to the OAS file.
     * @param isOas3 true if the file is OAS 3 type.
     * @param container optional wizard container which will be blocked while the operation runs if not null.
     * @return {@code IOASDecoder} instance.
     * @throws InvocationTargetException if the operation run in the container fails.
     * @throws InterruptedException if the operation run in the container is interrupted.
     */
    public IOASDecoder getOASManager(Path pathToOASFile, boolean isOas3, IWizardContainer container)
            throws InvocationTargetException, InterruptedException {
        // These fields are stored before running, because run() reads them on the worker thread.
        this.pathToOASFile = pathToOASFile;
        this.isOas3 = isOas3;
        if (container != null) {
            // Runs forked and not cancelable; the container stays blocked until the decoder is set
            // up.
            container.run(true, false, this);
        } else {
            this.initDecoder();
        }
        return this.oasManager;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // The total work is unknown, so the progress shown is indeterminate.
        monitor.beginTask(Messages.OasValidator_Waiting_message_OAS_validation, IProgressMonitor.UNKNOWN);
        this.initDecoder();
    }

    private void initDecoder() {
        // The decoder is looked up only once, and only the one with the accepted identifier is
        // used.
        if (this.oasManager == null) {
            try {
                Map<String, IOASDecoder> decoders = OASDecoderFactory.getInstance().getOASDecoders();
                if (decoders.keySet().contains(ACCEPTED_OASDECODER_ID)) {
                    this.oasManager = decoders.get(ACCEPTED_OASDECODER_ID);
                }
            } catch (CoreException e) {
                // A lookup failure is rethrown unchecked, because run() may only throw the
                // declared exceptions.
                throw new RuntimeException(Messages.OasValidator_Error_No_valid_decoder);
            }
        }
        if (this.oasManager == null) {
            throw new RuntimeException(Messages.OasValidator_Error_No_valid_decoder);
        }
        // The source file and OAS type are set again on every call, even when the decoder is
        // reused.
        this.oasManager.setOASSourceFile(this.pathToOASFile, isOas3);
    }

    /**
     * @return the {@code oasManager} attribute.
     */
    public IOASDecoder getOasManager() {
        return this.oasManager;
    }
}
