// Stand-in for the host's job exporter: the choices of what goes in the archive, the context and launcher of the
// exported job, and the archive's path.
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.talend.core.model.properties.ProcessItem;

public abstract class JobScriptsManager {

    public enum ExportChoice {
        needLauncher,
        needSystemRoutine,
        needUserRoutine,
        needTalendLibraries,
        needJobItem,
        needJobScript,
        needSourceCode,
        needDependencies,
        needContext,
        applyToChildren
    }

    protected final Map<ExportChoice, Object> exportChoice;

    protected final String contextName;

    protected final String launcher;

    protected final int statisticPort;

    protected final int tracePort;

    private String destinationPath;

    public JobScriptsManager(Map<ExportChoice, Object> exportChoice, String contextName, String launcher, int statisticPort,
            int tracePort) {
        this.exportChoice = exportChoice;
        this.contextName = contextName;
        this.launcher = launcher;
        this.statisticPort = statisticPort;
        this.tracePort = tracePort;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    protected boolean isOptionChoosed(ExportChoice choice) {
        return Boolean.TRUE.equals(exportChoice.get(choice));
    }

    /** Writes the archive of the jobs at the destination path. */
    public abstract void export(List<ProcessItem> items) throws IOException;
}
