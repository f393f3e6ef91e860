// Stand-in for the host's job migration task: an item migration task run on the job and joblet items.
package org.talend.core.model.migration;

import java.util.Arrays;
import java.util.List;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public abstract class AbstractJobMigrationTask extends AbstractItemMigrationTask {

    @Override
    public List<ERepositoryObjectType> getTypes() {
        return Arrays.asList(ERepositoryObjectType.PROCESS, ERepositoryObjectType.JOBLET);
    }

    /** The stored job of a job or joblet item, else null. */
    protected ProcessType getProcessType(Item item) {
        if (item instanceof ProcessItem) {
            return ((ProcessItem) item).getProcess();
        }
        if (item instanceof JobletProcessItem) {
            return ((JobletProcessItem) item).getJobletProcess();
        }
        return null;
    }
}
