// Stand-in for the host's check of which optional plug-ins are installed: a plug-in is loaded when a part with its
// symbolic name is on the class path.
package org.talend.core;

public final class PluginChecker {

    public static final String MAPREDUCE_PLUGIN_ID = "org.talend.repository.mapreduce"; //$NON-NLS-1$

    public static final String STORM_PLUGIN_ID = "org.talend.repository.storm"; //$NON-NLS-1$

    public static final String CDC_PLUGIN_ID = "org.talend.designer.cdc"; //$NON-NLS-1$

    public static final String JOBLET_PLUGIN_ID = "org.talend.designer.joblet"; //$NON-NLS-1$

    private PluginChecker() {
    }

    public static boolean isPluginLoaded(String pluginId) {
        return host.Framework.bundle(pluginId) != null;
    }

    public static boolean isMapReducePluginLoader() {
        return isPluginLoaded(MAPREDUCE_PLUGIN_ID);
    }

    public static boolean isStormPluginLoader() {
        return isPluginLoaded(STORM_PLUGIN_ID);
    }

    public static boolean isCDCPluginLoaded() {
        return isPluginLoaded(CDC_PLUGIN_ID);
    }

    public static boolean isJobLetPluginLoaded() {
        return isPluginLoaded(JOBLET_PLUGIN_ID);
    }

    public static final String SVN_PROVIDER_PLUGIN_ID = "org.talend.repository.svnprovider"; //$NON-NLS-1$

    public static boolean isSVNProviderPluginLoaded() {
        return isPluginLoaded(SVN_PROVIDER_PLUGIN_ID);
    }

    public static final String SWTBOT_PLUGIN_ID = "org.eclipse.swtbot.swt.finder"; //$NON-NLS-1$

    public static final String STUDIO_LITE_PLUGIN_ID = "org.talend.studiolite.p2"; //$NON-NLS-1$

    /** Whether the user interface test robot is loaded. */
    public static boolean isSWTBotLoaded() {
        return isPluginLoaded(SWTBOT_PLUGIN_ID);
    }

    /** Whether the product installs its features on demand. */
    public static boolean isStudioLite() {
        return isPluginLoaded(STUDIO_LITE_PLUGIN_ID);
    }
}
