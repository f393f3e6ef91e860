/*
 * Drives the new-job wizard headlessly: it fills in the name and framework on the page, finishes,
 * and checks the job that lands in the repository, including its folder, version, author, routine
 * dependency and stored properties file. The second test covers the page's checks on names and
 * frameworks, and the framework list when the structured toggle is off. The name field is found by
 * walking the page's widget tree from its control.
 */
package org.talend.repository.streaming.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.routines.RoutinesUtil;
import org.talend.core.model.utils.TalendPropertiesUtil;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.streaming.model.StreamingJobFramework;
import org.talend.repository.streaming.stormProperties.StormProcessItem;

class NewStreamingJobWizardTest {

    @TempDir
    Path workspace;

    /**
     * Collects every Text widget under a control depth first, in child order, so index 0 is the
     * first text field the page created, which the tests use as the name field; a Text is not
     * searched further.
     */
    static List<Text> texts(Control control) {
        List<Text> found = new ArrayList<Text>();
        if (control instanceof Text) {
            found.add((Text) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(texts(child));
            }
        }
        return found;
    }

    @Test
    void pageValuesMakeASparkStreamingJobInTheProject() throws Exception {
        org.talend.repository.streaming.StreamingProjects.logon(workspace.toFile());
        Shell shell = org.talend.repository.streaming.StreamingProjects.shell();
        try {
            // The path handed to the wizard becomes the job's folder, checked below as the job
            // path clicks.
            NewStreamingJobWizard wizard = new NewStreamingJobWizard(new org.eclipse.core.runtime.Path("clicks")); //$NON-NLS-1$
            wizard.addPages();
            NewStreamingJobWizardPage page = (NewStreamingJobWizardPage) wizard.getPages()[0];
            page.createControl(shell);
            // With no name entered yet, the page is incomplete.
            assertFalse(page.isPageComplete());
            texts(page.getControl()).get(0).setText("stream_clicks"); //$NON-NLS-1$
            page.framework.setText("Spark Streaming"); //$NON-NLS-1$
            assertTrue(page.isPageComplete(), page.getErrorMessage());
            // The routine dependency property is set just before finishing, so the new process
            // lists sample_routine as its first routine parameter; finally clears it along with
            // disposing the shell.
            System.setProperty(RoutinesUtil.DEPENDENCIES_PREFERENCE, "sample_routine"); //$NON-NLS-1$
            assertTrue(wizard.performFinish());
            assertEquals("Spark Streaming", wizard.getProcess().getProperty().getAdditionalProperties().get("FRAMEWORK")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            System.clearProperty(RoutinesUtil.DEPENDENCIES_PREFERENCE);
            shell.dispose();
        }
        // Exactly one PROCESS_STORM job exists after finishing, so the wizard creates one item
        // only.
        List<IRepositoryViewObject> jobs = ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS_STORM);
        assertEquals(1, jobs.size());
        IRepositoryViewObject job = jobs.get(0);
        assertEquals("stream_clicks", job.getLabel()); //$NON-NLS-1$
        assertEquals("clicks", job.getPath()); //$NON-NLS-1$
        // A new job starts at version 0.1 and records the logged-on user as its author.
        assertEquals("0.1", job.getVersion()); //$NON-NLS-1$
        assertEquals("tester@local", job.getAuthor().getLogin()); //$NON-NLS-1$
        StormProcessItem item = (StormProcessItem) job.getProperty().getItem();
        assertEquals("sample_routine", item.getProcess().getParameters().getRoutinesParameter().get(0).getName()); //$NON-NLS-1$
        // The properties file sits under the project's folder, then process_storm, then the
        // wizard's path clicks, and is named from the label and version; it must carry the
        // FRAMEWORK key.
        String stored = Files.readString(workspace.resolve("STREAMING/process_storm/clicks/stream_clicks_0.1.properties")); //$NON-NLS-1$
        assertTrue(stored.contains("FRAMEWORK"), stored); //$NON-NLS-1$
    }

    @Test
    void nameMustBeFreeAmongAllJobTypesAndFrameworksFollowTheToggle() throws Exception {
        org.talend.repository.streaming.StreamingProjects.logon(workspace.toFile());
        Shell shell = org.talend.repository.streaming.StreamingProjects.shell();
        try {
            NewStreamingJobWizard wizard = new NewStreamingJobWizard(org.eclipse.core.runtime.Path.EMPTY);
            wizard.addPages();
            NewStreamingJobWizardPage page = (NewStreamingJobWizardPage) wizard.getPages()[0];
            page.createControl(shell);
            // With the toggle unset, both Spark frameworks are offered, structured first.
            assertEquals(List.of("Spark Structured Streaming", "Spark Streaming"), List.of(page.framework.getItems())); //$NON-NLS-1$ //$NON-NLS-2$
            Text name = texts(page.getControl()).get(0);
            // Sample_Job is refused although only the standard job sample_job exists, so names are
            // checked without regard to case across job types; a name starting with a digit is
            // refused, and sample_job_2 passes.
            name.setText("Sample_Job"); //$NON-NLS-1$ (the standard job sample_job)
            assertFalse(page.isPageComplete());
            name.setText("2jobs"); //$NON-NLS-1$
            assertFalse(page.isPageComplete());
            name.setText("sample_job_2"); //$NON-NLS-1$
            assertTrue(page.isPageComplete());
            // Storm is not among the offered frameworks, so typing it into the framework field
            // makes the page incomplete again.
            page.framework.setText("Storm"); //$NON-NLS-1$
            assertFalse(page.isPageComplete());
        } finally {
            shell.dispose();
        }
        System.setProperty(TalendPropertiesUtil.STRUCTURED_STREAM_TOGGLE, "false"); //$NON-NLS-1$
        try {
            // The framework list is read from the toggle at call time: with it false, only Spark
            // Streaming remains; the property is cleared afterwards so later tests see both
            // frameworks.
            assertEquals(List.of("Spark Streaming"), List.of(StreamingJobFramework.getStreamingJobFrameworkToDispaly())); //$NON-NLS-1$
        } finally {
            System.clearProperty(TalendPropertiesUtil.STRUCTURED_STREAM_TOGGLE);
        }
    }
}
