// Stand-in for the host's manager of the import/export item handlers.
package org.talend.repository.items.importexport.handlers;

public class ImportExportHandlersManager {
}
