/*
 * Creates a Spark Streaming job, drives the streaming export page headlessly on a shell, then
 * opens the written zip to check what it holds. The page must offer only the POJO and IMAGE export
 * types, build the Storm scripts manager and finish by writing the archive to the chosen
 * destination. The archive must hold the job's launch scripts, its item files and a job.properties
 * that records the framework and the context.
 */
package org.talend.repository.streaming.ui.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.streaming.StreamingProjects;
import org.talend.repository.ui.wizards.exportjob.JavaJobScriptsExportWSWizardPage.JobExportType;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.StormJobJavaScriptsManager;

import host.Launcher;

class StreamingJobExportWizardPageTest {

    @TempDir
    Path workspace;

    @Test
    void exportsTheStreamingJobsWithTheirLaunchers() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        StreamingProjects.createStreamingJob("clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        File archive = workspace.resolve("out/clicks.zip").toFile(); //$NON-NLS-1$
        // The shell is disposed in finally, so a failing assertion still releases the SWT widgets
        // before the next test runs.
        Shell shell = StreamingProjects.shell();
        try {
            // a standard job selected: the page's tree holds streaming jobs only, so it exports those
            StreamingJobExportWizardPage page = new StreamingJobExportWizardPage(
                    new StructuredSelection(Launcher.findNode("Job Designs/sample_job")), null); //$NON-NLS-1$
            page.createControl(shell);
            assertEquals(List.of(JobExportType.POJO, JobExportType.IMAGE), page.extractExportJobTypes());
            page.setDestinationValue(archive.getPath());
            assertInstanceOf(StormJobJavaScriptsManager.class, page.createJobScriptsManager());
            assertTrue(page.finish());
        } finally {
            shell.dispose();
        }
        // Entry names are gathered while the zip is open and compared after it is closed; sorting
        // them makes the check independent of the order in which the exporter wrote them.
        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(archive)) {
            zip.stream().forEach(e -> entries.add(e.getName()));
            // Entries sit under the job name joined to its version, clicks and 0.1 giving
            // clicks_0.1; passing settings as the assertion message prints the whole file when a
            // key is missing.
            String settings = new String(zip.getInputStream(zip.getEntry("clicks_0.1/job.properties")).readAllBytes()); //$NON-NLS-1$
            assertTrue(settings.contains("framework=Spark Streaming"), settings); //$NON-NLS-1$
            assertTrue(settings.contains("context=Default"), settings); //$NON-NLS-1$
        }
        // The list must match exactly, so any extra entry written by the export fails the test, as
        // does a missing one.
        assertEquals(List.of("clicks_0.1/clicks_run.bat", "clicks_0.1/clicks_run.sh", "clicks_0.1/items/clicks_0.1.item", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "clicks_0.1/items/clicks_0.1.properties", "clicks_0.1/job.properties"), entries.stream().sorted().toList()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
