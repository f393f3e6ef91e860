/*
 * Eclipse UI plugin activator for the git merge UI. The constructor stores the new object in a
 * static field that getDefault returns, so getDefault yields null until the framework has created
 * the plugin. The activator reports its bundle id and lazily builds one resource manager on the
 * workbench display.
 */
package org.talend.repository.gitmerge.ui;

import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TalendGitMergeUIPlugin extends AbstractUIPlugin { 
    
    private static TalendGitMergeUIPlugin instance;

    private ResourceManager resourceManager;

    public TalendGitMergeUIPlugin() {
        super();
        instance = this;
    }

    public static String getBundleId() {
        return MergeUIConstants.PLUGIN_ID;
    }

    public static TalendGitMergeUIPlugin getDefault() {
        return instance;
    }

    public RepositoryUtil getRepositoryUtil() {
        return RepositoryUtil.INSTANCE;
    }

    /**
     * Synchronized, so two first calls cannot create two managers. It needs a running workbench;
     * without a display it throws IllegalStateException and leaves the field null.
     */
    public synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display == null) {
                throw new IllegalStateException();
            }
            resourceManager = new LocalResourceManager(JFaceResources.getResources(display));
        }

        return resourceManager;
    }
}
