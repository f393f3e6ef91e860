// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.PropertiesPackage;

public class MigrationTaskImpl extends HostEObjectImpl implements MigrationTask {

    protected MigrationTaskImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.MIGRATION_TASK;
    }

    @Override
    public String getId() {
        return (String) eGet(PropertiesPackage.MIGRATION_TASK__ID, true, true);
    }

    @Override
    public void setId(String value) {
        eSet(PropertiesPackage.MIGRATION_TASK__ID, value);
    }

    @Override
    public String getBreaks() {
        return (String) eGet(PropertiesPackage.MIGRATION_TASK__BREAKS, true, true);
    }

    @Override
    public void setBreaks(String value) {
        eSet(PropertiesPackage.MIGRATION_TASK__BREAKS, value);
    }

    @Override
    public String getVersion() {
        return (String) eGet(PropertiesPackage.MIGRATION_TASK__VERSION, true, true);
    }

    @Override
    public void setVersion(String value) {
        eSet(PropertiesPackage.MIGRATION_TASK__VERSION, value);
    }

    @Override
    public String getStatus() {
        return (String) eGet(PropertiesPackage.MIGRATION_TASK__STATUS, true, true);
    }

    @Override
    public void setStatus(String value) {
        eSet(PropertiesPackage.MIGRATION_TASK__STATUS, value);
    }
}
