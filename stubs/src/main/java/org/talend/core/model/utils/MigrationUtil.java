// Stand-in for the host's migration helpers: whether a list of migration tasks (ids or MigrationTask objects) holds
// a task id.
package org.talend.core.model.utils;

import java.util.List;

import org.talend.core.model.properties.MigrationTask;

public class MigrationUtil {

    public static boolean containsTask(List<?> tasks, String id) {
        for (Object task : tasks) {
            if (id.equals(task instanceof MigrationTask ? ((MigrationTask) task).getId() : task)) {
                return true;
            }
        }
        return false;
    }
}
