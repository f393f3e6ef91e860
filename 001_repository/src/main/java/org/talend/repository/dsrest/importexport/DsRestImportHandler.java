/*
 * Adds nothing to the inherited metadata connection import handler; all import behaviour comes
 * from the superclass.
 */
package org.talend.repository.dsrest.importexport;

import org.talend.repository.items.importexport.handlers.imports.MetadataConnectionImportHandler;

public class DsRestImportHandler extends MetadataConnectionImportHandler {

}
