/*
 * Caches loaded models keyed by conflict item in a synchronized map, so each item's model can be
 * looked up, replaced or dropped. Registering over an existing key logs a warning showing both the
 * old and the new model, and then still replaces the old one. removeAllEmfResource drops only the
 * EMF EObject entries and leaves every other kind of model cached.
 */
package org.talend.repository.gitmerge.automerge.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EObject;
import org.talend.repository.gitmerge.items.AbstractConflictItem;

public abstract class AbsModelFactory implements IModelFactory {

    private final Logger log = Logger.getLogger(getClass());

    /**
     * Lookups depend on the equals and hashCode of AbstractConflictItem, as with any HashMap key.
     */
    private Map<Object, Object> modelMap = Collections.synchronizedMap(new HashMap<>());

    @Override
    public void clear() {
        modelMap.clear();
    }

    @Override
    public Object getModel(AbstractConflictItem key) {
        return modelMap.get(key);
    }

    @Override
    public Object registModel(AbstractConflictItem key, Object model) {
        Object existingModel = modelMap.get(key);
        if (existingModel != null) {
            log.warn("Model was registed: \nkey:\n" + key + "\n\nexisting model:\n" + existingModel + "\n\nnew model:\n"
                    + model);
        }
        return modelMap.put(key, model);
    }

    @Override
    public Object removeModel(AbstractConflictItem key) {
        return modelMap.remove(key);
    }

    @Override
    public void removeAllEmfResource() {
        // Entries are removed through the iterator, the only way to delete while iterating without
        // a ConcurrentModificationException.
        Iterator<Map.Entry<Object, Object>> iterator = modelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Object> next = iterator.next();
            Object value = next.getValue();
            if (value instanceof EObject) {
                iterator.remove();
            }
        }
    }

}
