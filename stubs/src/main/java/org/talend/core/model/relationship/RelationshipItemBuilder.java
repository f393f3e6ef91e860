// Stand-in for the host's builder of item relations: a job's relations are the routines it depends on, kept in
// the relations list of the current project (as the host keeps them in the project's properties).
package org.talend.core.model.relationship;

import java.util.Iterator;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.repository.ProjectManager;

public class RelationshipItemBuilder {

    public static final String JOB_RELATION = "job"; //$NON-NLS-1$

    public static final String ROUTINE_RELATION = "routine"; //$NON-NLS-1$

    public static final String LATEST_VERSION = "Latest"; //$NON-NLS-1$

    private static final RelationshipItemBuilder INSTANCE = new RelationshipItemBuilder();

    public static RelationshipItemBuilder getInstance() {
        return INSTANCE;
    }

    /** Replaces the relations of the item in the current project by the ones it has now. */
    public void addOrUpdateItem(Item item) {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null || project.getEmfProject() == null || !(item instanceof ProcessItem)
                || item.getProperty() == null) {
            return;
        }
        String id = item.getProperty().getId();
        for (Iterator<ItemRelations> it = project.getEmfProject().getItemsRelations().iterator(); it.hasNext();) {
            ItemRelations relations = it.next();
            if (relations.getBaseItem() != null && id.equals(relations.getBaseItem().getId())
                    && item.getProperty().getVersion().equals(relations.getBaseItem().getVersion())) {
                it.remove();
            }
        }
        ItemRelations relations = PropertiesFactory.eINSTANCE.createItemRelations();
        relations.setBaseItem(relation(id, JOB_RELATION, item.getProperty().getVersion()));
        ProcessItem processItem = (ProcessItem) item;
        if (processItem.getProcess() != null && processItem.getProcess().getParameters() != null) {
            for (RoutinesParameterType routine : processItem.getProcess().getParameters().getRoutinesParameter()) {
                relations.getRelatedItems().add(relation(routine.getId(), ROUTINE_RELATION, LATEST_VERSION));
            }
        }
        project.getEmfProject().getItemsRelations().add(relations);
        if (this.relations != null) {
            // the relations read are what synchronizeItemRelationToProject writes back
            java.util.Set<Relation> related = new java.util.LinkedHashSet<>();
            for (ItemRelation relation : relations.getRelatedItems()) {
                related.add(toRelation(relation));
            }
            this.relations.put(base(item), related);
        }
    }

    /** As addOrUpdateItem(Item); the flag (whether to save the relations at once) changes nothing here. */
    public void addOrUpdateItem(Item item, boolean fromMigration) {
        addOrUpdateItem(item);
    }

    /** The repository types an item of a relation type ("job", "routine") can have. */
    public java.util.List<org.talend.core.model.repository.ERepositoryObjectType> getSupportRepObjTypes(String relationType) {
        if (JOB_RELATION.equals(relationType)) {
            return org.talend.core.model.repository.ERepositoryObjectType.getAllTypesOfProcess();
        }
        if (ROUTINE_RELATION.equals(relationType)) {
            return org.talend.core.model.repository.ERepositoryObjectType.getAllTypesOfCodes();
        }
        return new java.util.ArrayList<>();
    }

    private static ItemRelation relation(String id, String type, String version) {
        ItemRelation relation = PropertiesFactory.eINSTANCE.createItemRelation();
        relation.setId(id);
        relation.setType(type);
        relation.setVersion(version);
        return relation;
    }

    // ---------------------------------------------------------------- one builder a project, relations by item

    private static final java.util.Map<String, RelationshipItemBuilder> BUILDERS = new java.util.HashMap<>();

    private Project aimProject;

    private boolean autoSave = true;

    private java.util.Map<Relation, java.util.Set<Relation>> relations;

    /** The builder of the project (the current one for a null project). */
    public static synchronized RelationshipItemBuilder getInstance(Project project, boolean remote) {
        if (project == null) {
            return getInstance();
        }
        return BUILDERS.computeIfAbsent(project.getTechnicalLabel(),
                k -> createInstance(org.talend.core.repository.model.ProxyRepositoryFactory.getInstance(), project));
    }

    public static RelationshipItemBuilder getInstance(String technicalLabel) {
        return getInstance(ProjectManager.getInstance().getProjectFromProjectTechLabel(technicalLabel), false);
    }

    /** A builder of the project that no one else shares. */
    public static RelationshipItemBuilder createInstance(org.talend.repository.model.IProxyRepositoryFactory factory,
            Project project) {
        RelationshipItemBuilder builder = new RelationshipItemBuilder();
        builder.aimProject = project;
        return builder;
    }

    public static synchronized void destroy(Project project) {
        BUILDERS.remove(project.getTechnicalLabel());
    }

    /** The items whose relations are kept: jobs and joblets. */
    public static boolean supportRelation(Item item) {
        return item instanceof ProcessItem || item instanceof org.talend.core.model.properties.JobletProcessItem;
    }

    public Project getAimProject() {
        return aimProject != null ? aimProject : ProjectManager.getInstance().getCurrentProject();
    }

    /** Whether each change is written to the project at once. */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /** Reads the relations of the project, once. */
    public void load() {
        if (relations != null) {
            return;
        }
        relations = new java.util.LinkedHashMap<>();
        Project project = getAimProject();
        if (project != null && project.getEmfProject() != null) {
            for (ItemRelations itemRelations : project.getEmfProject().getItemsRelations()) {
                java.util.Set<Relation> related = new java.util.LinkedHashSet<>();
                for (ItemRelation relation : itemRelations.getRelatedItems()) {
                    related.add(toRelation(relation));
                }
                relations.put(toRelation(itemRelations.getBaseItem()), related);
            }
        }
    }

    /** Forgets the relations read, to read them again. */
    public void unloadRelations() {
        relations = null;
    }

    private static Relation toRelation(ItemRelation relation) {
        Relation result = new Relation();
        result.setId(relation.getId());
        result.setType(relation.getType());
        result.setVersion(relation.getVersion());
        return result;
    }

    private static Relation base(Item item) {
        Relation base = new Relation();
        base.setId(item.getProperty().getId());
        base.setType(JOB_RELATION);
        base.setVersion(item.getProperty().getVersion());
        return base;
    }

    /** The relations of the item, empty when it has none. */
    public java.util.Set<Relation> getItemRelations(Item item) {
        load();
        java.util.Set<Relation> related = relations.get(base(item));
        return related == null ? new java.util.HashSet<>() : new java.util.LinkedHashSet<>(related);
    }

    /** Removes the relations of the item; answers those removed. */
    public java.util.Set<Relation> removeItemRelations(Item item) {
        return removeItemRelations(base(item), autoSave);
    }

    public java.util.Set<Relation> removeItemRelations(Relation base, boolean save) {
        load();
        java.util.Set<Relation> removed = relations.remove(base);
        if (save) {
            save();
        }
        return removed == null ? new java.util.HashSet<>() : removed;
    }

    /** Sets the relations of the item. */
    public void putItemRelations(Item item, java.util.Set<Relation> itemRelations) {
        load();
        relations.put(base(item), new java.util.LinkedHashSet<>(itemRelations));
        if (autoSave) {
            save();
        }
    }

    public boolean isSame(java.util.Set<Relation> relations1, java.util.Set<Relation> relations2) {
        java.util.Set<Relation> one = relations1 == null ? java.util.Collections.emptySet() : relations1;
        java.util.Set<Relation> two = relations2 == null ? java.util.Collections.emptySet() : relations2;
        return one.equals(two);
    }

    /** Writes the relations read (and changed) in the lists of the project. */
    public void synchronizeItemRelationToProject(Project project) {
        if (relations == null || project == null || project.getEmfProject() == null) {
            return;
        }
        project.getEmfProject().getItemsRelations().clear();
        for (java.util.Map.Entry<Relation, java.util.Set<Relation>> entry : relations.entrySet()) {
            ItemRelations itemRelations = PropertiesFactory.eINSTANCE.createItemRelations();
            itemRelations.setBaseItem(relation(entry.getKey().getId(), entry.getKey().getType(), entry.getKey().getVersion()));
            for (Relation one : entry.getValue()) {
                itemRelations.getRelatedItems().add(relation(one.getId(), one.getType(), one.getVersion()));
            }
            project.getEmfProject().getItemsRelations().add(itemRelations);
        }
    }

    private void save() {
        synchronizeItemRelationToProject(getAimProject());
        try {
            org.talend.core.repository.utils.ProjectDataJsonProvider.saveProjectData(getAimProject().getEmfProject(),
                    org.talend.core.repository.utils.ProjectDataJsonProvider.CONTENT_RELATIONSHIPS);
        } catch (org.talend.commons.exception.PersistenceException e) {
            org.talend.commons.exception.ExceptionHandler.process(e);
        }
    }
}
