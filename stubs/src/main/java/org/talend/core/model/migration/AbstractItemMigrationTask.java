// Stand-in for the host's item migration task: run on a project, it hands each item of its types (every type
// when getTypes() gives null) to execute(Item) and answers the strongest result.
package org.talend.core.model.migration;

import java.util.ArrayList;
import java.util.List;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public abstract class AbstractItemMigrationTask extends AbstractMigrationTask implements IProjectMigrationTask {

    public abstract ExecutionResult execute(Item item);

    /** The item types the task applies to; null for every type. */
    public List<ERepositoryObjectType> getTypes() {
        return null;
    }

    @Override
    public ExecutionResult execute(Project project) {
        List<ERepositoryObjectType> types = getTypes();
        if (types == null) {
            types = new ArrayList<>();
            for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
                if (type.hasFolder()) {
                    types.add(type);
                }
            }
        }
        ExecutionResult result = ExecutionResult.NOTHING_TO_DO;
        for (ERepositoryObjectType type : types) {
            List<IRepositoryViewObject> objects;
            try {
                objects = ProxyRepositoryFactory.getInstance().getAll(project, type, true, true);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                return ExecutionResult.FAILURE;
            }
            for (IRepositoryViewObject object : objects) {
                ExecutionResult r = execute(object.getProperty().getItem());
                if (r == ExecutionResult.FAILURE) {
                    return r;
                }
                if (r == ExecutionResult.SUCCESS_WITH_ALERT
                        || (r == ExecutionResult.SUCCESS_NO_ALERT && result != ExecutionResult.SUCCESS_WITH_ALERT)) {
                    result = r;
                }
            }
        }
        return result;
    }
}
