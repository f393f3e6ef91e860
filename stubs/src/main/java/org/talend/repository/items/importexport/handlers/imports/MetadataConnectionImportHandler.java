// Stand-in for the host's import handler of metadata connection items: a connection item is imported as any item
// of a repository type, with its reference files.
package org.talend.repository.items.importexport.handlers.imports;

public class MetadataConnectionImportHandler extends ImportRepTypeHandler {
}
