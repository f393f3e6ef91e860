// Stand-in for the host's hadoop repository helper: finds the hadoop cluster service among the registered services.
package org.talend.core.hadoop.repository;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.hadoop.IHadoopClusterService;

public final class HadoopRepositoryUtil {

    private HadoopRepositoryUtil() {
    }

    /** The registered hadoop cluster service, or null when none is. */
    public static IHadoopClusterService getHadoopClusterService() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IHadoopClusterService.class)) {
            return GlobalServiceRegister.getDefault().getService(IHadoopClusterService.class);
        }
        return null;
    }
}
