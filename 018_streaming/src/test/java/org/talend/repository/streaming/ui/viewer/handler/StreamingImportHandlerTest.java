/*
 * Creates two streaming jobs in one project and points a ResourcesManager at that project's
 * process_storm folder on disk as the import source. It then logs on to a second project and
 * imports through the streaming handler. The Storm-framework job is read but refused, while the
 * Spark Structured Streaming job is imported. The target project must end up holding only clicks,
 * with its screenshot file copied alongside it.
 */
package org.talend.repository.streaming.ui.viewer.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.streaming.StreamingProjects;

import host.Launcher;

class StreamingImportHandlerTest {

    @TempDir
    Path workspace;

    @Test
    void importsStreamingJobsOfASparkFrameworkWithTheirScreenshot() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        StreamingProjects.createStreamingJob("clicks", "Spark Structured Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StreamingProjects.createStreamingJob("storm", "Storm"); //$NON-NLS-1$ //$NON-NLS-2$
        // The project is stored on disk in an upper-case folder, STREAMING, and the job files sit
        // in its process_storm folder, which is used as the import root.
        File source = workspace.resolve("STREAMING/process_storm").toFile(); //$NON-NLS-1$
        // A screenshot file is written next to the clicks files by hand, so the test can check
        // that the import copies it unchanged.
        Files.writeString(new File(source, "clicks_0.1.screenshot").toPath(), "screenshot"); //$NON-NLS-1$ //$NON-NLS-2$
        ResourcesManager manager = new ResourcesManager(source);

        // Logging on to project Other changes the current project before reading, so items are
        // read from the first project's files but saved into OTHER.
        Launcher.logon(workspace.toFile(), "Other", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        StreamingImportHandler handler = new StreamingImportHandler();
        // readItem takes a path relative to the manager's root; the storm job is read without
        // error, but valid refuses it because of its framework.
        assertFalse(handler.valid(handler.readItem(manager, new org.eclipse.core.runtime.Path("storm_0.1.properties")))); //$NON-NLS-1$
        ImportItem clicks = handler.readItem(manager, new org.eclipse.core.runtime.Path("clicks_0.1.properties")); //$NON-NLS-1$
        assertTrue(handler.valid(clicks));
        // importItemRecord is called only for the item that passed valid.
        handler.importItemRecord(manager, clicks);

        List<IRepositoryViewObject> jobs = ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS_STORM);
        assertEquals(List.of("clicks"), jobs.stream().map(IRepositoryViewObject::getLabel).toList()); //$NON-NLS-1$
        // The screenshot lands under the target project's folder, OTHER, under the same name and
        // with the same content.
        assertEquals("screenshot", Files.readString(workspace.resolve("OTHER/process_storm/clicks_0.1.screenshot"))); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
