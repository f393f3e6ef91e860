// Stand-in for the host's type mappings between the types of a database (or of SAP) and the column types of jobs:
// the mapping of a dbms id is the class-path file /mappings/<dbms id>.properties (source type = column type).
package org.talend.core.model.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class MetadataTalendType {

    private static final Map<String, MappingTypeRetriever> RETRIEVERS = new ConcurrentHashMap<>();

    private MetadataTalendType() {
    }

    /** The source-to-column type mapping of one dbms id. */
    public static class MappingTypeRetriever {

        private final Properties mapping = new Properties();

        MappingTypeRetriever(String dbmsId) {
            try (InputStream in = MetadataTalendType.class.getResourceAsStream("/mappings/" + dbmsId + ".properties")) { //$NON-NLS-1$ //$NON-NLS-2$
                if (in != null) {
                    mapping.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The column type of a source type; a string column for a type the mapping does not know. */
        public String getDefaultSelectedTalendType(String dbType) {
            return dbType == null ? "id_String" : mapping.getProperty(dbType.toUpperCase(), "id_String"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public static MappingTypeRetriever getMappingTypeRetriever(String dbmsId) {
        return RETRIEVERS.computeIfAbsent(dbmsId, MappingTypeRetriever::new);
    }
}
