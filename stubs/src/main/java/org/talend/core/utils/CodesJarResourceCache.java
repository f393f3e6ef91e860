// Stand-in for the host's cache of the code jars of the logged-on projects, read from the repository.
package org.talend.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.RoutinesJarItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.routines.CodesJarInfo;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;

/**
 * The first label lookup fills one shared list with the code jars of the current and referenced
 * projects; a failed read goes to ExceptionHandler and skips the rest of that project and type.
 * Later lookups scan the list until reset() drops it.
 */
public final class CodesJarResourceCache {

    private static List<CodesJarInfo> cache;

    private CodesJarResourceCache() {
    }

    public static synchronized void reset() {
        cache = null;
    }

    /** The code jar holding the inner code (its item's parent), or null for a routine outside any jar. */
    public static CodesJarInfo getCodesJarByInnerCode(RoutineItem innerCode) throws PersistenceException {
        if (innerCode.getParent() instanceof RoutinesJarItem) {
            return CodesJarInfo.create(((RoutinesJarItem) innerCode.getParent()).getProperty());
        }
        return null;
    }

    /** The code jar of that type and label in the project, or null. */
    public static synchronized CodesJarInfo getCodesJarByLabel(ERepositoryObjectType type, String projectTechName,
            String label) {
        if (cache == null) {
            cache = new ArrayList<>();
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            List<Project> projects = new ArrayList<>(ProjectManager.getInstance().getAllReferencedProjects());
            projects.add(ProjectManager.getInstance().getCurrentProject());
            for (Project project : projects) {
                for (ERepositoryObjectType jarType : ERepositoryObjectType.getAllTypesOfCodesJar()) {
                    try {
                        for (IRepositoryViewObject object : factory.getAllCodesJars(project, jarType)) {
                            cache.add(CodesJarInfo.create(object.getProperty()));
                        }
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        }
        for (CodesJarInfo info : cache) {
            if (info.getType() == type && info.getLabel().equals(label) && info.getProjectTechName().equals(projectTechName)) {
                return info;
            }
        }
        return null;
    }
}
