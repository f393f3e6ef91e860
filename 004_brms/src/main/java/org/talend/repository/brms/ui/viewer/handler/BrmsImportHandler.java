/*
 * Reuses the metadata connection import handling unchanged for BRMS items.
 */
package org.talend.repository.brms.ui.viewer.handler;

import org.talend.repository.items.importexport.handlers.imports.MetadataConnectionImportHandler;

public class BrmsImportHandler extends MetadataConnectionImportHandler{

}
