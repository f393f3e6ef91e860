// Stand-in for the host's update manager of a job: brings the nodes of the job in line with the repository items
// they take their settings from.
package org.talend.core.model.update;

public interface IUpdateManager {

    /** @return whether anything was updated */
    boolean updateAll();
}
