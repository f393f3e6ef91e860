/*
 * Builds the one-line descriptions recorded for repository operations such as create, save,
 * delete, lock, move, rename, restore and migration. Each public getter starts a StringBuffer with
 * a verb and then calls the small protected appenders in a fixed order: item or folder, then path
 * phrases (at, from, to), then the project phrase. Getters that take no Project read it from the
 * repository context held by the core plugin, so that context must already be set. getHeadMsg
 * builds a separate prefix naming the user's email and the current time.
 */
package org.talend.repository.remoteprovider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.MigrationUtil;

/**
 * Generates message for the local history description in the server side.
 */
public class MessageHelper {

    /**
     * One shared formatter whose pattern puts hours, minutes, seconds and time zone before the
     * year-month-day date.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("HH:mm:ss z yyyy-MM-dd"); //$NON-NLS-1$

    /**
     * Reads the RepositoryContext stored under the "repositoryContext" property; being protected,
     * a subclass can override where it comes from. If the property is unset, this returns null and
     * callers that ask it for the project fail.
     */
    protected RepositoryContext getRepositoryContext() {
        Context ctx = CorePlugin.getContext();
        return (RepositoryContext) ctx.getProperty("repositoryContext");
    }

    /**
     * Produces "User '<email>' at <HH:mm:ss zone yyyy-MM-dd> : ", taking the email from
     * RemoteHandler.
     */
    public String getHeadMsg() {
        StringBuffer buf = new StringBuffer(100);
        buf.append("User '"); //$NON-NLS-1$
        buf.append(RemoteHandler.getEmail());
        buf.append("' at "); //$NON-NLS-1$
        buf.append(FORMATTER.format(new Date()));
        buf.append(" : "); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * Example: an item labelled job1, path a/b and project DEMO give "Create <type> item 'job1' at
     * path 'a/b' in project 'DEMO'", where <type> is the lower-cased item type name.
     */
    public String getCreateMsg(Project project, Item item, IPath path) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("Create");
        item(buf, item);
        atPath(buf, path.toString());
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Same shape as getCreateMsg but names a folder: label and type describe the new folder, and
     * path is where it is created.
     */
    public String getCreateFolderMsg(Project project, ERepositoryObjectType type, IPath path, String label) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("Create");
        folder(buf, label, type);
        atPath(buf, path.toString());
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * The path comes from the item's state, not from an argument, so obj needs a property, an item
     * and a state.
     */
    public String getDeleteObjectLogicalMsg(Project project, IRepositoryViewObject obj) {
        Item item = obj.getProperty().getItem();
        String path = item.getState().getPath();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Delete (logical)");
        item(buf, item);
        atPath(buf, path);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Differs from the logical-delete message only in its verb.
     */
    public String getDeleteObjectPhysicalMsg(Project project, IRepositoryViewObject obj) {
        Item item = obj.getProperty().getItem();
        String path = item.getState().getPath();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Delete (physical)");
        item(buf, item);
        atPath(buf, path);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Yields "Log on project '<label>'".
     */
    public String getLogOnProjectMsg(Project project) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("Log on");
        project(buf, project);
        return buf.toString();
    }

    /**
     * The project comes from the repository context, not from the caller.
     */
    public String getLockMsg(Item item) {
        String path = item.getState().getPath();
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Lock");
        item(buf, item);
        atPath(buf, path);
        inProject(buf, project);
        return buf.toString();
    }

    public String getSaveMsg(Project project, Item item) {
        String path = item.getState().getPath();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Save");
        item(buf, item);
        atPath(buf, path);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Only the property's item is used; the property adds nothing else to the text.
     */
    public String getSaveMsg(Project project, Property prop) {
        return getSaveMsg(project, prop.getItem());
    }

    /**
     * Returns null when the stored task list and the new list have the same size, judged on size
     * alone. Otherwise, for example with 3 stored tasks and a list of 5, it gives "Apply
     * migrations on project '<label>'" plus one line "  - migration <id>" for each list task whose
     * id is not already stored.
     */
    @SuppressWarnings("unchecked")
    public String getSetMigrationTasksDoneMsg(org.talend.core.model.general.Project project, List<MigrationTask> list) {
        // we check which tasks of the list are new, and add one line per task to the message
        List oldMigrationTasks = project.getEmfProject().getMigrationTask();
        if (oldMigrationTasks.size() == list.size()) {
            // no change
            return null;
        }
        // select the tasks which has just been added
        StringBuffer buf = new StringBuffer(500);
        buf.append("Apply migrations on");
        project(buf, project);
        for (MigrationTask task : list) {
            if (!MigrationUtil.containsTask(oldMigrationTasks, task.getId())) {
                buf.append("\n");
                buf.append("  - migration ");
                buf.append(task.getId());
            }
        }
        return buf.toString();
    }

    /**
     * Mirror of getLockMsg with the verb Unlock.
     */
    public String getUnlockMsg(Item item) {
        String path = item.getState().getPath();
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Unlock");
        item(buf, item);
        atPath(buf, path);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * The from path is the item's state path at call time, and the to path is newPath.
     */
    public String getMoveMsg(IRepositoryViewObject objToMove, IPath newPath) {
        Item item = objToMove.getProperty().getItem();
        String fromPath = item.getState().getPath();
        String toPath = newPath.toString();
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Move");
        item(buf, item);
        fromPath(buf, fromPath);
        toPath(buf, toPath);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Splits the source path: for a/b/c the folder label is c and the from path is a/b, while the
     * to path is the whole target path.
     */
    public String getMoveFolderMsg(ERepositoryObjectType type, IPath sourcePath, IPath targetPath) {
        String label = sourcePath.lastSegment();
        String fromPath = sourcePath.removeLastSegments(1).toString();
        String toPath = targetPath.toString();
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Move");
        folder(buf, label, type);
        fromPath(buf, fromPath);
        toPath(buf, toPath);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * For path a/b/c the message names folder c at path a/b.
     */
    public String getDeleteFolderMsg(org.talend.core.model.general.Project project, ERepositoryObjectType type, IPath path) {
        String label = path.lastSegment();
        String parentPath = path.removeLastSegments(1).toString();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Delete");
        folder(buf, label, type);
        atPath(buf, parentPath);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * For path a/old and label new this gives "Rename <type> folder 'old' to 'new' at path 'a' in
     * project '<label>'".
     */
    public String getRenameFolderMsg(ERepositoryObjectType type, IPath path, String label) {
        String oldLabel = path.lastSegment();
        String realPath = path.removeLastSegments(1).toString();
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Rename");
        folder(buf, oldLabel, type);
        to(buf, label);
        atPath(buf, realPath);
        inProject(buf, project);
        return buf.toString();
    }

    public String getRestoreMsg(IRepositoryViewObject objToRestore, IPath path) {
        StringBuffer buf = new StringBuffer(100);
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        String toPath = path.toString();

        // A null object or property falls back to the generic "Restore item" with no type or
        // label.
        if (objToRestore == null || objToRestore.getProperty() == null) {
            buf.append("Restore item");
        } else {
            Item item = objToRestore.getProperty().getItem();
            buf.append("Restore");
            item(buf, item);
        }

        toPath(buf, toPath);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Only the Talend project's label goes into the text.
     */
    public String getUpdateProjectMsg(IProject eclipseProject, org.talend.core.model.general.Project project) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("Update");
        project(buf, project);
        return buf.toString();
    }

    public String getCreateProjectMsg(IProject eclipseProject, org.talend.core.model.general.Project project) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("Create");
        project(buf, project);
        return buf.toString();
    }

    public String getSaveProjectMsg(org.talend.core.model.general.Project project) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("Save");
        project(buf, project);
        return buf.toString();
    }

    public String getUpdateItemsPathMsg(ERepositoryObjectType type, IPath path) {
        // The whole path becomes the folder label here, not just its last segment.
        String label = path.toString();
        org.talend.core.model.general.Project project = getRepositoryContext().getProject();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Update Items Path in");
        folder(buf, label, type);
        inProject(buf, project);
        return buf.toString();
    }

    // physical deletion of an old version; the item label carries its version
    public String getDeleteOldVersionPhysicalMsg(Project project, IRepositoryViewObject obj) {
        Item item = obj.getProperty().getItem();
        String path = item.getState().getPath();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Delete (physical)");
        // Uses itemWithVersion so that the label carries the version.
        itemWithVersion(buf, item);
        atPath(buf, path);
        inProject(buf, project);
        return buf.toString();
    }

    /**
     * Appends " <type> folder '<label>'" with the type name lower-cased; every appender starts
     * with a space so the pieces chain after the verb.
     */
    protected void folder(StringBuffer buf, String label, ERepositoryObjectType type) {
        buf.append(" ");
        buf.append(type.name().toLowerCase());
        buf.append(" folder '");
        buf.append(label);
        buf.append("'");
    }

    protected void to(StringBuffer buf, String label) {
        buf.append(" to '");
        buf.append(label);
        buf.append("'");
    }

    protected void item(StringBuffer buf, Item item) {
        buf.append(" ");
        // The type is derived from the item itself, so item and its property must be non-null.
        buf.append(ERepositoryObjectType.getItemType(item).name().toLowerCase());
        buf.append(" item '");
        buf.append(item.getProperty().getLabel());
        buf.append("'");
    }

    protected void itemWithVersion(StringBuffer buf, Item item) {
        buf.append(" ");
        buf.append(ERepositoryObjectType.getItemType(item).name().toLowerCase());
        buf.append(" item '");
        // Label and version are joined by an underscore; job1 at version 0.1 gives 'job1_0.1'.
        buf.append(item.getProperty().getLabel() + "_" + item.getProperty().getVersion());
        buf.append("'");
    }

    protected void toPath(StringBuffer buf, String toPath) {
        buf.append(" to path '");
        buf.append(toPath);
        buf.append("'");
    }

    protected void fromPath(StringBuffer buf, String fromPath) {
        buf.append(" from path '");
        buf.append(fromPath);
        buf.append("'");
    }

    protected void atPath(StringBuffer buf, String path) {
        buf.append(" at path '");
        buf.append(path.toString());
        buf.append("'");
    }

    /**
     * Adds " in" and then " project '<label>'".
     */
    protected void inProject(StringBuffer buf, org.talend.core.model.general.Project project) {
        buf.append(" in");
        project(buf, project);
    }

    protected void project(StringBuffer buf, Project project) {
        buf.append(" project '");
        buf.append(project.getLabel());
        buf.append("'");
    }

    /**
     * This method builds the full path, relative to the project root, given - the object type - the path of the object
     * - the name of the object
     */
    protected IPath getProjectRelativePath(ERepositoryObjectType type, IPath path, String label) {
        IPath folderPath = new Path(ERepositoryObjectType.getFolderName(type));
        folderPath = folderPath.append(path);
        folderPath = folderPath.append(label);
        return folderPath;
    }
    
}
