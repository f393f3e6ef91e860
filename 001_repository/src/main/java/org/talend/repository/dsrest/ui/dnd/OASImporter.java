/*
 * Runnable that picks one specific decoder from the decoder factory and points it at an OpenAPI
 * file, marked as OAS 3 or not. Callers must run it before reading getOasManager. The result stays
 * null when the factory lists no decoder under that id. A CoreException opens an error dialog on
 * the given shell instead of propagating.
 */
package org.talend.repository.dsrest.ui.dnd;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.OASDecoderFactory;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.util.MessageDialogWithLink;

public class OASImporter implements Runnable {

    private static final String ACCEPTED_OASDECODER_ID = "org.talend.designer.components.oasprovider.internal.RWADefDecoder";

    private Path pathToOASFile;

    private boolean isOas3;

    private IOASDecoder oasManager;

    private Shell shell;

    public OASImporter(Shell shell, Path pathToOASFile, boolean isOas3) {
        this.shell = shell;
        this.pathToOASFile = pathToOASFile;
        this.isOas3 = isOas3;
    }

    @Override
    public void run() {
        try {
            Map<String, IOASDecoder> decoders = OASDecoderFactory.getInstance().getOASDecoders();
            // An absent decoder id is not reported; only a CoreException from the factory or from
            // setting the source file shows the dialog.
            if (decoders.keySet().contains(ACCEPTED_OASDECODER_ID)) {
                oasManager = decoders.get(ACCEPTED_OASDECODER_ID);
                // The decoder is stored before the file is set, so a failure here still leaves it
                // returned by getOasManager.
                oasManager.setOASSourceFile(pathToOASFile, isOas3);
            }
        } catch (CoreException e) {
            MessageDialogWithLink.openError(shell, Messages.OASImporter_Dialog_title_OAS_import_error,
            		Messages.OASImporter_Dialog_msg_no_suitable_decoder);
        }
    }

    public IOASDecoder getOasManager() {
        return oasManager;
    }

}
