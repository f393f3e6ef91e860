// Stand-in for the host's documentation helper: the temporary files of documentation go in the temp folder of the
// current project.
package org.talend.core.model.genhtml;

import java.io.File;

import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

public final class HTMLDocUtils {

    private HTMLDocUtils() {
    }

    /** The folder of the temporary documentation files, or null without a current project. */
    public static File getTmpFolder() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            return null;
        }
        return new File(host.Workspace.projectFolder(project.getTechnicalLabel()), "temp/documentation"); //$NON-NLS-1$
    }

    /** Deletes the temporary documentation files. */
    public static void deleteTempFiles() {
        delete(getTmpFolder());
    }

    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
