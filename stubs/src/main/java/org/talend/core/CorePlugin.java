// Stand-in for the host's core plug-in: the same session context and repository entry points.
package org.talend.core;

import java.util.Map;

import org.talend.core.context.Context;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class CorePlugin {

    public static final String PLUGIN_ID = "org.talend.core"; //$NON-NLS-1$

    private static final CorePlugin INSTANCE = new CorePlugin();

    public static CorePlugin getDefault() {
        return INSTANCE;
    }

    public static Context getContext() {
        return CoreRuntimePlugin.getInstance().getContext();
    }

    /** Logs the stack of every live thread. */
    public static void threadDump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append('"').append(e.getKey().getName()).append("\"\n"); //$NON-NLS-1$
            for (StackTraceElement s : e.getValue()) {
                sb.append("    at ").append(s).append('\n'); //$NON-NLS-1$
            }
        }
        org.talend.commons.exception.ExceptionHandler.log(sb.toString());
    }

    /** The stack of every live thread, under a title. */
    public static String threadDump(String title) {
        StringBuilder sb = new StringBuilder(title).append('\n');
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append('"').append(e.getKey().getName()).append("\"\n"); //$NON-NLS-1$
            for (StackTraceElement s : e.getValue()) {
                sb.append("    at ").append(s).append('\n'); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
    }

    /** The designer service registered on the service point. */
    public IDesignerCoreService getDesignerCoreService() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }

    public IRepositoryService getRepositoryService() {
        return CoreRuntimePlugin.getInstance().getRepositoryService();
    }
}
