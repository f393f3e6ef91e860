/*
 * Singleton holding project-level Git preferences, mainly whether manual commit mode is used. The
 * project preference store is created lazily on first access. When that store is initialized, one
 * forwarding listener is attached that passes each change to every listener registered here.
 * Outside legacy mode manual commit is forced on. In legacy mode it requires a live remote
 * connection and the remote client's consent, and only then is the stored flag read. save persists
 * through the project preference manager.
 */
package org.talend.repository.gitprovider.settings;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.ui.login.LoginHelper;

public class GitProjectSettingsManager {

    public static final String PREF_USE_MANUAL_COMMIT_MODE = "pref.git.commitMode.useManual"; //$NON-NLS-1$

    /**
     * Volatile so the double-checked locking in instance() sees a fully built object.
     */
    private static volatile GitProjectSettingsManager instance;

    private volatile ProjectPreferenceManager prefManager;

    private IPropertyChangeListener mainPropertyChangeListener;

    /**
     * A HashSet, so registering the same listener twice keeps one entry and one notification.
     * Access is not synchronized.
     */
    private Collection<IPropertyChangeListener> registedPropChangeListeners = new HashSet<>();

    private GitProjectSettingsManager() {
        // A single forwarding listener per manager. It is attached to the store once, so listeners
        // registered later receive events without any re-attaching.
        mainPropertyChangeListener = new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                onPropertyChanged(event);
            }
        };
    }

    /**
     * The fast path avoids locking. The second null check inside the lock stops two racing threads
     * from creating two instances.
     */
    public static GitProjectSettingsManager instance() {
        if (instance != null) {
            return instance;
        }
        synchronized (GitProjectSettingsManager.class) {
            if (instance == null) { // check again
                instance = new GitProjectSettingsManager();
            }
        }
        return instance;
    }

    private void addMainPropertyChangeListener(IPreferenceStore store) {
        store.addPropertyChangeListener(mainPropertyChangeListener);
    }

    private void onPropertyChanged(PropertyChangeEvent event) {
        registedPropChangeListeners.stream().forEach(l -> l.propertyChange(event));
    }

    public void unregistPropertyChangeListener(IPropertyChangeListener listener) {
        registedPropChangeListeners.remove(listener);
    }

    public void registPropertyChangeListener(IPropertyChangeListener listener) {
        registedPropChangeListeners.add(listener);
    }

    private IPreferenceStore getPreferenceStore() {
        return getProjectPreferenceManager().getPreferenceStore();
    }

    private ProjectPreferenceManager getProjectPreferenceManager() {
        if (prefManager == null) {
            synchronized (this) {
                if (prefManager == null) {
                    // Created lazily with the same double-checked pattern. The anonymous subclass
                    // hooks init, so the forwarding listener is added to the store each time the
                    // manager initializes one for a project.
                    prefManager = new ProjectPreferenceManager("org.talend.repository.gitprovider") {

                        @Override
                        protected void init(IProject project, String fileName) {
                            super.init(project, fileName);
                            addMainPropertyChangeListener(getPreferenceStore());
                        }

                    };
                }
            }
        }
        return prefManager;
    }

    public void setUseManualCommitMode(boolean useManual) {
        // Outside legacy mode any argument is replaced with true, matching what
        // useManualCommitMode reports.
        if (!IGITNavigatorService.get().isLegacyMode()) {
            useManual = true;
        }
        this.getPreferenceStore().setValue(PREF_USE_MANUAL_COMMIT_MODE, useManual);
    }

    /**
     * Always true outside legacy mode; otherwise the stored preference, if manual commit mode can be used.
     */
    public boolean useManualCommitMode() {
        if (!IGITNavigatorService.get().isLegacyMode()) {
            return true;
        }
        // If manual commit cannot be used, false is returned even when true is stored.
        if (canUseManualCommitMode()) {
            return this.getPreferenceStore().getBoolean(PREF_USE_MANUAL_COMMIT_MODE);
        } else {
            return false;
        }
    }

    public boolean canUseManualCommitMode() {
        if (!IGITNavigatorService.get().isLegacyMode()) {
            return true;
        }
        // Returns false when offline or on any failure (which is reported). Otherwise the remote
        // client decides.
        try {
            if (!LoginHelper.isRemotesConnection()) {
                // if remote offline, just don't allow to use manual commit
                return false;
            }
            return ClientFactory.getInstance().getClient().canUseManualCommitMode();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    /**
     * Just for setup the default value.
     */
    public void initializeDefaultPreferences() {
        // The default stays false unless a remote connection supplies one; a failure in that query
        // is reported and leaves false.
        boolean defaultValue = false;
        try {
            if (LoginHelper.isRemotesConnection()) {
                defaultValue = ClientFactory.getInstance().getClient().getDefaultUseManualCommitValue();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        IPreferenceStore preferenceStore = this.getPreferenceStore();
        preferenceStore.setDefault(GitProjectSettingsManager.PREF_USE_MANUAL_COMMIT_MODE, defaultValue);
    }

    public void save() {
        getProjectPreferenceManager().save();
    }

}
