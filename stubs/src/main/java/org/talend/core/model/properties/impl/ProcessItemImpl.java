// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public class ProcessItemImpl extends ItemImpl implements ProcessItem {

    protected ProcessItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.PROCESS_ITEM;
    }

    @Override
    public ProcessType getProcess() {
        return (ProcessType) eGet(PropertiesPackage.PROCESS_ITEM__PROCESS, true, true);
    }

    @Override
    public void setProcess(ProcessType value) {
        eSet(PropertiesPackage.PROCESS_ITEM__PROCESS, value);
    }
}
