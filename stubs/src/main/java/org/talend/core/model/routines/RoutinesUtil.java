// Stand-in for the host's routine helper, as far as the parts call it.
package org.talend.core.model.routines;

import java.util.ArrayList;
import java.util.List;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.RoutinesJarItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;

public final class RoutinesUtil {

    private RoutinesUtil() {
    }

    /** True for a routine kept inside a code jar: its item's parent is the jar's item. */
    public static boolean isInnerCodes(Property property) {
        Item item = property == null ? null : property.getItem();
        return item instanceof RoutineItem && item.getParent() instanceof RoutinesJarItem;
    }

    /** The preference (here the system property) naming the routines every new job depends on, separated by commas. */
    public static final String DEPENDENCIES_PREFERENCE = "talend.routines.dependencies"; //$NON-NLS-1$

    /** A dependency for each routine of the project that the preference names. */
    public static List<RoutinesParameterType> createDependenciesInPreference() {
        List<RoutinesParameterType> dependencies = new ArrayList<RoutinesParameterType>();
        String preference = System.getProperty(DEPENDENCIES_PREFERENCE, ""); //$NON-NLS-1$
        if (preference.isBlank()) {
            return dependencies;
        }
        try {
            for (IRepositoryViewObject routine : ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.ROUTINES)) {
                for (String name : preference.split(",")) { //$NON-NLS-1$
                    if (name.trim().equals(routine.getLabel())) {
                        RoutinesParameterType dependency = TalendFileFactory.eINSTANCE.createRoutinesParameterType();
                        dependency.setId(routine.getId());
                        dependency.setName(routine.getLabel());
                        dependencies.add(dependency);
                    }
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return dependencies;
    }

    /** The job syncing the code of routines, or null: the stand-in host generates no code, so none runs. */
    public static org.eclipse.core.runtime.jobs.Job getSyncCodesjob() {
        return null;
    }
}
