// Stand-in for the host's item retrieval of the analyses: the items of some types, or the items that the project's
// relations index links to an item, in the current project and, on demand, the projects it refers to.
package org.talend.core.model.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;

public final class RetrieveItemsUtil {

    private RetrieveItemsUtil() {
    }

    /**
     * The items of the types: the last version of each or every version, with or without the referenced projects,
     * the deleted items and the built-in (system) routines.
     */
    public static List<IRepositoryViewObject> retrieveItems(ERepositoryObjectType[] types, boolean withLastVersion,
            boolean withReferencedProjects, boolean withoutDeleted, boolean withoutSystem) throws PersistenceException {
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<IRepositoryViewObject> result = new ArrayList<IRepositoryViewObject>();
        for (Project project : projects(withReferencedProjects)) {
            for (ERepositoryObjectType type : types) {
                if (type == null) {
                    continue;
                }
                for (IRepositoryViewObject object : factory.getAll(project, type, !withoutDeleted, !withLastVersion)) {
                    if (withoutSystem && object.getProperty().getItem() instanceof RoutineItem
                            && ((RoutineItem) object.getProperty().getItem()).isBuiltIn()) {
                        continue;
                    }
                    result.add(object);
                }
            }
        }
        return result;
    }

    /**
     * The items whose relations in the index hold the related id under the source relation type, when the item
     * itself is of one of the target relation types (e.g. "job", "joblet").
     */
    public static List<IRepositoryViewObject> retrieveObjectByIndexWithType(String relatedId, boolean withLastVersion,
            boolean withReferencedProjects, boolean withoutDeleted, boolean withoutSystem, String sourceRelation,
            String... targetRelations) throws PersistenceException {
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<String> targets = Arrays.asList(targetRelations);
        List<IRepositoryViewObject> result = new ArrayList<IRepositoryViewObject>();
        List<String> seen = new ArrayList<String>();
        for (Project project : projects(withReferencedProjects)) {
            for (ItemRelations relations : project.getEmfProject().getItemsRelations()) {
                ItemRelation base = relations.getBaseItem();
                if (base == null || !targets.contains(base.getType()) || !relates(relations, relatedId, sourceRelation)) {
                    continue;
                }
                String key = withLastVersion ? base.getId() : base.getId() + "/" + base.getVersion(); //$NON-NLS-1$
                if (seen.contains(key)) {
                    continue;
                }
                seen.add(key);
                IRepositoryViewObject object = withLastVersion ? factory.getLastVersion(project, base.getId())
                        : factory.getSpecificVersion(project, base.getId(), base.getVersion(), true);
                if (object != null && !(withoutDeleted && object.isDeleted())) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    private static boolean relates(ItemRelations relations, String relatedId, String sourceRelation) {
        for (ItemRelation related : relations.getRelatedItems()) {
            if (relatedId.equals(related.getId()) && sourceRelation.equals(related.getType())) {
                return true;
            }
        }
        return false;
    }

    private static List<Project> projects(boolean withReferencedProjects) {
        Project current = ProjectManager.getInstance().getCurrentProject();
        List<Project> projects = new ArrayList<Project>();
        if (current != null) {
            if (withReferencedProjects) {
                projects.addAll(ProjectManager.getInstance().getAllReferencedProjects(current, true));
            } else {
                projects.add(current);
            }
        }
        return projects;
    }
}
