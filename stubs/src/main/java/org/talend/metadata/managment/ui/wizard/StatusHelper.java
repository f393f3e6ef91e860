// Stand-in for the host's helper listing the statuses an item may take: the technical statuses of the project.
package org.talend.metadata.managment.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.Status;
import org.talend.repository.ProjectManager;

public class StatusHelper {

    public List<Status> getStatusList(Property property) throws PersistenceException {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null || project.getEmfProject() == null) {
            return new ArrayList<Status>();
        }
        return new ArrayList<Status>(project.getEmfProject().getTechnicalStatus());
    }
}
