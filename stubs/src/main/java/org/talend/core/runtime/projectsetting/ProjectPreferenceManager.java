// Stand-in for the host's project settings: a preference store kept in .settings/<name>.prefs of the project
// folder (the current project when none is given), read where the project lies at the time (a logon may move it).
// Its defaults are those of the Eclipse default scope of its name: the first use of the store reads that scope, which
// runs the preference initializers registered by the bundle of that name (the real runtime's mechanism), once.
package org.talend.core.runtime.projectsetting;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.talend.core.model.general.Project;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;

public class ProjectPreferenceManager {

    private Project project;

    private PreferenceStore store;

    private String file;

    private IProject eclipseProject;

    private String fileName;

    /** Set once constructed: an initializer may use the store only after its owner holds this manager. */
    private boolean made;

    public ProjectPreferenceManager(String fileName) {
        this.project = ProjectManager.getInstance().getCurrentProject();
        init(null, fileName);
        made = true;
    }

    public ProjectPreferenceManager(Project project, String fileName) {
        this(project, fileName, true);
    }

    public ProjectPreferenceManager(Project project, String fileName, boolean isCurrentProject) {
        this.project = project;
        init(null, fileName);
        made = true;
    }

    /** Opens the store of the settings; a null Eclipse project stands for the project of this manager. */
    protected void init(IProject eclipseProject, String fileName) {
        this.eclipseProject = eclipseProject;
        this.fileName = fileName;
        file = settingsFile();
        store = new PreferenceStore(file);
        readAgain();
    }

    private String settingsFile() {
        File folder = eclipseProject != null && eclipseProject.getLocation() != null ? eclipseProject.getLocation().toFile()
                : XmiResourceManager.getProjectFolder(project);
        return new File(folder, ".settings/" + fileName + ".prefs").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The settings file is read again, unless changes wait to be saved (a pull may have brought a new one); where the
     * project has moved since, the settings are those of its new place.
     */
    private void readAgain() {
        String now = settingsFile();
        if (!now.equals(file) && !store.needsSaving()) {
            file = now;
            store = new PreferenceStore(file);
        }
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
        if (made) {
            DefaultScope.INSTANCE.getNode(fileName);
        }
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
