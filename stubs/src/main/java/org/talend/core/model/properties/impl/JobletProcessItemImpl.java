// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public class JobletProcessItemImpl extends ItemImpl implements JobletProcessItem {

    protected JobletProcessItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.JOBLET_PROCESS_ITEM;
    }

    @Override
    public ProcessType getJobletProcess() {
        return (ProcessType) eGet(PropertiesPackage.JOBLET_PROCESS_ITEM__JOBLET_PROCESS, true, true);
    }

    @Override
    public void setJobletProcess(ProcessType value) {
        eSet(PropertiesPackage.JOBLET_PROCESS_ITEM__JOBLET_PROCESS, value);
    }
}
