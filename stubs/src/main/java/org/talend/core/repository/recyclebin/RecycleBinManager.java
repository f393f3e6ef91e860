// Stand-in for the host's recycle bin manager: keeps the recycle bin read of each project (by technical label)
// until its cache is cleared.
package org.talend.core.repository.recyclebin;

import java.util.HashMap;
import java.util.Map;

import org.talend.core.model.general.Project;

public class RecycleBinManager {

    private static final RecycleBinManager INSTANCE = new RecycleBinManager();

    protected final Map<String, Object> recycleBins = new HashMap<>();

    public static RecycleBinManager getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        recycleBins.clear();
    }

    public void clearCache(Project project) {
        recycleBins.remove(project.getTechnicalLabel());
    }
}
