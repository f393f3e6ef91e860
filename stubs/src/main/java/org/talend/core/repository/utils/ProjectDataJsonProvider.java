// Stand-in for the host's project data files: the item relations (content 2) and the migration tasks done (content
// 8) of a project, kept as JSON in .settings/relationship.index and .settings/migration_task.index of the project
// folder, read into and written from the lists of its EMF project.
package org.talend.core.repository.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Path;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;

/**
 * Saving and loading pick their work by bit flags, so passing 2|8 = 10 handles both files; a load
 * replaces a project list only when the provider gives a stream for its file, and otherwise leaves
 * that list as it was.
 */
public class ProjectDataJsonProvider {

    public static final int CONTENT_RELATIONSHIPS = 2;

    public static final int CONTENT_MIGRATIONTASK = 8;

    private static final String RELATIONSHIP_INDEX = ".settings/relationship.index"; //$NON-NLS-1$

    private static final String MIGRATION_TASK_INDEX = ".settings/migration_task.index"; //$NON-NLS-1$

    public static String getRelationshipIndexPath() {
        return RELATIONSHIP_INDEX;
    }

    public static String getMigrationTaskIndexPath() {
        return MIGRATION_TASK_INDEX;
    }

    /** Writes the contents asked (a sum of the content flags) of the project in its project folder. */
    public static void saveProjectData(Project project, int contents) throws PersistenceException {
        File folder = XmiResourceManager.getProjectFolder(new org.talend.core.model.general.Project(project));
        try {
            if ((contents & CONTENT_RELATIONSHIPS) != 0) {
                write(new File(folder, RELATIONSHIP_INDEX), relationsToJson(project));
            }
            if ((contents & CONTENT_MIGRATIONTASK) != 0) {
                write(new File(folder, MIGRATION_TASK_INDEX), migrationTasksToJson(project));
            }
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    private static void write(File file, JSONObject json) throws IOException {
        // The first save creates the .settings folder here; Files.writeString then replaces any
        // earlier file.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json.toString(1), StandardCharsets.UTF_8);
    }

    /** Reads the contents asked from the files of the folder (a project folder, or a copy of one). */
    public static void loadProjectData(Project project, IContainer folder, int contents) throws PersistenceException {
        loadProjectData(project, folder, path -> {
            File file = folder.getFile(path).getLocation().toFile();
            return file.exists() ? Files.newInputStream(file.toPath()) : null;
        }, contents);
    }

    /** Reads every content that the provider has. */
    public static void loadProjectData(Project project, IContainer folder, InputStreamProvider provider)
            throws PersistenceException {
        loadProjectData(project, folder, provider, CONTENT_RELATIONSHIPS | CONTENT_MIGRATIONTASK);
    }

    private static void loadProjectData(Project project, IContainer folder, InputStreamProvider provider, int contents)
            throws PersistenceException {
        try {
            if ((contents & CONTENT_RELATIONSHIPS) != 0) {
                JSONObject json = read(provider, RELATIONSHIP_INDEX);
                if (json != null) {
                    // The list is cleared before it is refilled, so loading twice gives no
                    // duplicates; a file without a "relations" array leaves the list empty.
                    project.getItemsRelations().clear();
                    JSONArray relations = json.optJSONArray("relations"); //$NON-NLS-1$
                    for (int i = 0; relations != null && i < relations.length(); i++) {
                        JSONObject one = relations.getJSONObject(i);
                        ItemRelations itemRelations = PropertiesFactory.eINSTANCE.createItemRelations();
                        itemRelations.setBaseItem(relation(one.getJSONObject("baseItem"))); //$NON-NLS-1$
                        JSONArray related = one.optJSONArray("relatedItems"); //$NON-NLS-1$
                        for (int j = 0; related != null && j < related.length(); j++) {
                            itemRelations.getRelatedItems().add(relation(related.getJSONObject(j)));
                        }
                        project.getItemsRelations().add(itemRelations);
                    }
                }
            }
            if ((contents & CONTENT_MIGRATIONTASK) != 0) {
                JSONObject json = read(provider, MIGRATION_TASK_INDEX);
                if (json != null) {
                    project.getMigrationTask().clear();
                    JSONArray tasks = json.optJSONArray("migrationTask"); //$NON-NLS-1$
                    for (int i = 0; tasks != null && i < tasks.length(); i++) {
                        JSONObject one = tasks.getJSONObject(i);
                        MigrationTask task = PropertiesFactory.eINSTANCE.createMigrationTask();
                        task.setId(one.optString("id", null)); //$NON-NLS-1$
                        task.setBreaks(one.optString("breaks", null)); //$NON-NLS-1$
                        task.setVersion(one.optString("version", null)); //$NON-NLS-1$
                        task.setStatus(one.optString("status", null)); //$NON-NLS-1$
                        project.getMigrationTask().add(task);
                    }
                }
            }
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    private static JSONObject read(InputStreamProvider provider, String path) throws IOException {
        try (InputStream in = provider.getStream(new Path(path))) {
            return in == null ? null : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static ItemRelation relation(JSONObject json) {
        ItemRelation relation = PropertiesFactory.eINSTANCE.createItemRelation();
        // JSONObject.put drops a key whose value is null, so a null field is saved as an absent
        // key and the null default here reads it back as null.
        relation.setId(json.optString("id", null)); //$NON-NLS-1$
        relation.setType(json.optString("type", null)); //$NON-NLS-1$
        relation.setVersion(json.optString("version", null)); //$NON-NLS-1$
        return relation;
    }

    private static JSONObject relation(ItemRelation relation) {
        return new JSONObject().put("id", relation.getId()).put("type", relation.getType()).put("version", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                relation.getVersion());
    }

    private static JSONObject relationsToJson(Project project) {
        JSONArray relations = new JSONArray();
        for (ItemRelations itemRelations : project.getItemsRelations()) {
            JSONArray related = new JSONArray();
            for (ItemRelation relation : itemRelations.getRelatedItems()) {
                related.put(relation(relation));
            }
            relations.put(new JSONObject().put("baseItem", relation(itemRelations.getBaseItem())).put("relatedItems", related)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new JSONObject().put("relations", relations); //$NON-NLS-1$
    }

    private static JSONObject migrationTasksToJson(Project project) {
        JSONArray tasks = new JSONArray();
        for (MigrationTask task : project.getMigrationTask()) {
            tasks.put(new JSONObject().put("id", task.getId()).put("breaks", task.getBreaks()) //$NON-NLS-1$ //$NON-NLS-2$
                    .put("version", task.getVersion()).put("status", task.getStatus())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new JSONObject().put("migrationTask", tasks); //$NON-NLS-1$
    }
}
