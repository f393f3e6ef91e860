// Stand-in for the host's import cache helper: the stand-in import reads each item in a resource set of its own and
// keeps no cache, so there is nothing to drop after an import.
package org.talend.repository.items.importexport.handlers.imports;

public class ImportCacheHelper {

    private static final ImportCacheHelper INSTANCE = new ImportCacheHelper();

    public static ImportCacheHelper getInstance() {
        return INSTANCE;
    }

    public void afterImportItems() {
        // no cache
    }
}
