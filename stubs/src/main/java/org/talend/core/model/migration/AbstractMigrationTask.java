// Stand-in for the host's migration task base: the id and name the host reads from the task's extension.
package org.talend.core.model.migration;

import org.talend.migration.IMigrationTask;

public abstract class AbstractMigrationTask implements IMigrationTask {

    private String id;

    private String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
