// Stand-in for the host's helper of the database connection wizard: the database types it offers, by display
// name, and the key of each type's image in the JFace image registry.
package org.talend.repository.ui.wizards.metadata.connection.database;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.database.conn.template.EDatabaseConnTemplate;

public final class DBDisplayHelper {

    private DBDisplayHelper() {
    }

    public static List<String> getDisplayDBTypes() {
        List<String> types = new ArrayList<>();
        for (EDatabaseConnTemplate template : EDatabaseConnTemplate.values()) {
            types.add(template.getDBDisplayName());
        }
        return types;
    }

    public static String getDBImageName(String dbType) {
        return "db." + dbType; //$NON-NLS-1$
    }
}
