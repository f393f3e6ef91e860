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
    }

    private static ItemRelation relation(String id, String type, String version) {
        ItemRelation relation = PropertiesFactory.eINSTANCE.createItemRelation();
        relation.setId(id);
        relation.setType(type);
        relation.setVersion(version);
        return relation;
    }
}
