// Stand-in for the host's designer plug-in: its entry to the repository service.
package org.talend.designer.core;

import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.model.IRepositoryService;

public final class DesignerPlugin {

    private static final DesignerPlugin INSTANCE = new DesignerPlugin();

    private DesignerPlugin() {
    }

    public static DesignerPlugin getDefault() {
        return INSTANCE;
    }

    public IRepositoryService getRepositoryService() {
        return CoreRuntimePlugin.getInstance().getRepositoryService();
    }
}
