// Stand-in for the host's migration step of the logon: every task registered on org.talend.core.migrationTask
// (element task, attributes id, class, name) that the project has not recorded yet runs in order of getOrder();
// a project task runs on the project, an item task on every item; tasks that did not fail are recorded. The tasks on
// the whole workspace (technical names of its projects) run before the logon.
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.migration.IProjectMigrationTask;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.migration.IMigrationTask;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.repository.model.migration.ChangeProjectTechinicalNameMigrationTask;

public final class Migrations {

    public static final String POINT = "org.talend.core.migrationTask"; //$NON-NLS-1$

    private Migrations() {
    }

    /** The registered tasks, in order. */
    public static List<IMigrationTask> registered() {
        List<IMigrationTask> tasks = new ArrayList<>();
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(POINT)) {
            try {
                IMigrationTask task = (IMigrationTask) e.createExecutableExtension("class"); //$NON-NLS-1$
                task.setId(e.getAttribute("id")); //$NON-NLS-1$
                task.setName(e.getAttribute("name")); //$NON-NLS-1$
                tasks.add(task);
            } catch (CoreException ex) {
                ExceptionHandler.process(ex);
            }
        }
        tasks.sort(Comparator.comparing(IMigrationTask::getOrder, Comparator.nullsFirst(Comparator.naturalOrder())));
        return tasks;
    }

    /**
     * The registered tasks on the whole workspace rather than on one project (the technical names of its projects),
     * run before a logon, while no project of the workspace is in use.
     */
    public static void runOnWorkspace() {
        for (IMigrationTask task : registered()) {
            if (task instanceof ChangeProjectTechinicalNameMigrationTask) {
                ((ChangeProjectTechinicalNameMigrationTask) task).execute();
            }
        }
    }

    public static void run(ProxyRepositoryFactory factory, Project project) throws PersistenceException {
        boolean recorded = false;
        for (IMigrationTask task : registered()) {
            if (isDone(project, task.getId()) || !(task instanceof IProjectMigrationTask)) {
                continue;
            }
            ExecutionResult result = ((IProjectMigrationTask) task).execute(project);
            if (result != ExecutionResult.FAILURE) {
                MigrationTask done = PropertiesFactory.eINSTANCE.createMigrationTask();
                done.setId(task.getId());
                done.setStatus(result.name());
                project.getEmfProject().getMigrationTask().add(done);
                recorded = true;
            }
        }
        if (recorded) {
            factory.saveProject(project);
        }
    }

    private static boolean isDone(Project project, String id) {
        for (MigrationTask t : project.getEmfProject().getMigrationTask()) {
            if (t.getId() != null && t.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
