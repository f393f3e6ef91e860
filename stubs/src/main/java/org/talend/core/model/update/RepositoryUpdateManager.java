// Stand-in for the host's manager of updates from the repository into jobs, as far as the parts call it.
package org.talend.core.model.update;

import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.properties.Property;

public final class RepositoryUpdateManager {

    private RepositoryUpdateManager() {
    }

    /** How a job is named while it is worked on, e.g. "Job job1 0.1". */
    public static String getUpdateJobInfor(Property property) {
        if (property == null) {
            return ""; //$NON-NLS-1$
        }
        return "Job " + property.getLabel() + " " + property.getVersion(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Brings the jobs that read the IDoc up to date with it. The stand-in host installs no component that reads IDocs,
     * so no job holds a copy to update: there is nothing to do and it answers true.
     */
    public static boolean updateSAPIDoc(SAPIDocUnit iDocUnit) {
        return iDocUnit != null;
    }
}
