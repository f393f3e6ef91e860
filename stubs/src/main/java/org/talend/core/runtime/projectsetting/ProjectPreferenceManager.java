// Stand-in for the host's project settings: a preference store kept in .settings/<name>.prefs of the project
// folder (the current project when none is given).
package org.talend.core.runtime.projectsetting;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.talend.core.model.general.Project;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;

public class ProjectPreferenceManager {

    private Project project;

    private PreferenceStore store;

    private String file;

    public ProjectPreferenceManager(String fileName) {
        this.project = ProjectManager.getInstance().getCurrentProject();
        init(null, fileName);
    }

    public ProjectPreferenceManager(Project project, String fileName) {
        this(project, fileName, true);
    }

    public ProjectPreferenceManager(Project project, String fileName, boolean isCurrentProject) {
        this.project = project;
        init(null, fileName);
    }

    /** Opens the store of the settings; a null Eclipse project stands for the project of this manager. */
    protected void init(IProject eclipseProject, String fileName) {
        File folder = eclipseProject != null && eclipseProject.getLocation() != null ? eclipseProject.getLocation().toFile()
                : XmiResourceManager.getProjectFolder(project);
        file = new File(folder, ".settings/" + fileName + ".prefs").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
        store = new PreferenceStore(file);
        readAgain();
    }

    /** The settings file is read again, unless changes wait to be saved (a pull may have brought a new one). */
    private void readAgain() {
        if (store.needsSaving() || !new File(file).isFile()) {
            return;
        }
        PreferenceStore read = new PreferenceStore(file);
        try {
            read.load();
            store = read;
        } catch (IOException e) {
            // keep what was read before
        }
    }

    public IPreferenceStore getPreferenceStore() {
        return store;
    }

    public String getValue(String key) {
        readAgain();
        return store.getString(key);
    }

    public void setValue(String key, String value) {
        store.setValue(key, value);
    }

    public void save() {
        try {
            new File(file).getParentFile().mkdirs();
            store.save();
        } catch (IOException e) {
            org.talend.commons.exception.ExceptionHandler.process(e);
        }
    }
}
