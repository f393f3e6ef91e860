// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public interface JobletProcessItem extends Item {

    ProcessType getJobletProcess();

    void setJobletProcess(ProcessType value);
}
