// Stand-in for the host's check of a new job name: no other job of any job type may have it.
package org.talend.core.repository.utils;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public final class ProcessValidator {

    private static final ProcessValidator INSTANCE = new ProcessValidator();

    private ProcessValidator() {
    }

    public static ProcessValidator getInstance() {
        return INSTANCE;
    }

    /** True when no job but the one of the property is named so (case ignored). */
    public boolean isValidated(Property property, String name) throws PersistenceException {
        for (ERepositoryObjectType type : ERepositoryObjectType.getAllTypesOfProcess()) {
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(type, true, false)) {
                if (object.getLabel() != null && object.getLabel().equalsIgnoreCase(name)
                        && (property == null || !object.getId().equals(property.getId()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
