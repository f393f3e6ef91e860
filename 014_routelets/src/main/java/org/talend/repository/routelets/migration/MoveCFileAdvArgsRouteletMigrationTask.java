/*
 * Migrates cFile components inside routes and routelets. The framework calls the public execute
 * with an item, which selects the item's process. The overload walks that process's nodes and
 * passes each matching node to MoveCFileAdvArgsUtil. The item is saved only when at least one node
 * reports a change.
 */
package org.talend.repository.routelets.migration;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.talend.camel.core.model.camelProperties.CamelProcessItem;
import org.talend.camel.core.model.camelProperties.RouteletProcessItem;
import org.talend.camel.designer.migration.MoveCFileAdvArgsUtil;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.migration.IMigrationTask;

public class MoveCFileAdvArgsRouteletMigrationTask extends AbstractItemMigrationTask {

    /**
     * String.matches must match the whole name, so only a component named exactly cFile is picked,
     * not cFileCopy.
     */
    public String getComponentNameRegex() {
        return "cFile";
    }

    @Override
    public Date getOrder() {
        GregorianCalendar gc = new GregorianCalendar(2026, 1, 1, 12, 0, 0);
        return gc.getTime();
    }

    @Override
    public List<ERepositoryObjectType> getTypes() {
        // A new list on each call limits the task to route and routelet items.
        List<ERepositoryObjectType> types = new ArrayList<ERepositoryObjectType>();
        types.add(ERepositoryObjectType.PROCESS_ROUTE);
        types.add(ERepositoryObjectType.PROCESS_ROUTELET);
        return types;
    }

    /**
     * Returns NOTHING_TO_DO for other item kinds or when no node changed, FAILURE if a node
     * migration or the save throws, and SUCCESS_NO_ALERT otherwise.
     */
    public IMigrationTask.ExecutionResult execute(Item item) {
        boolean needSave = false;
        try {
            if (item instanceof CamelProcessItem) {
                // A route and a routelet take the same path, apart from the cast that reaches
                // their process.
                needSave = execute(((CamelProcessItem) item).getProcess(), (ProcessItem) item);
            } else if (item instanceof RouteletProcessItem) {
                needSave = execute(((RouteletProcessItem) item).getProcess(), (ProcessItem) item);
            }
        } catch (RuntimeException e) {
            return IMigrationTask.ExecutionResult.FAILURE;
        }
        // An item with no matching or changed node is left unsaved and reports NOTHING_TO_DO.
        if (needSave) {
            try {
                ProxyRepositoryFactory.getInstance().save(item, true);
            } catch (PersistenceException e) {
                return IMigrationTask.ExecutionResult.FAILURE;
            }
            return IMigrationTask.ExecutionResult.SUCCESS_NO_ALERT;
        }
        return IMigrationTask.ExecutionResult.NOTHING_TO_DO;
    }

    private boolean execute(ProcessType process, ProcessItem processItem) {
        boolean needSave = false;
        // The node list can hold other objects, so each entry is type-checked before it is cast.
        for (Object o : process.getNode()) {
            if (o instanceof NodeType) {
                NodeType currentNode = (NodeType) o;
                String comp = currentNode.getComponentName();
                if (comp != null && comp.matches(getComponentNameRegex())) {
                    try {
                        // The non-short-circuit |= still migrates every later matching node once
                        // one has already reported a change.
                        needSave |= addOrOverrideBasicSettings(currentNode, processItem);
                    } catch (Exception e) {
                        // The checked exception is wrapped here so that the caller's
                        // RuntimeException handler turns it into FAILURE.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return needSave;
    }

    /**
     * Only the util's needSave flag is passed back; any other result it carries is dropped.
     */
    private boolean addOrOverrideBasicSettings(NodeType currentNode, ProcessItem processItem) throws PersistenceException {
        MoveCFileAdvArgsUtil.Result res = MoveCFileAdvArgsUtil.migrate(currentNode, processItem);
        return res.needSave;
    }

}
