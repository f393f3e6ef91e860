/*
 * Opens the properties wizard on the latest version of a Spark Streaming job, switches its
 * framework to Spark Structured Streaming on the first page and finishes. It then reads the job
 * back from storage. Along the way it checks that the job-type combo starts on Big Data Streaming
 * and that choosing Big Data Batch swaps the framework list.
 */
package org.talend.repository.streaming.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.streaming.StreamingProjects;
import org.talend.repository.streaming.stormProperties.StormProcessItem;

class EditStreamingPropertiesWizardTest {

    @TempDir
    Path workspace;

    @Test
    void changingTheFrameworkSavesItOnTheJob() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        StormProcessItem item = StreamingProjects.createStreamingJob("clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The wizard works on the repository view object of the latest version, found by the
        // item's property id, rather than on the item returned at creation.
        IRepositoryViewObject object = factory.getLastVersion(item.getProperty().getId());
        Shell shell = StreamingProjects.shell();
        try {
            EditStreamingPropertiesWizard wizard = new EditStreamingPropertiesWizard(object, null, true);
            wizard.addPages();
            // addPages must run before getPages returns anything; createControl then builds the
            // page's widgets on the shell so that its combos can be set.
            EditStreamingPropertiesWizardPage page = (EditStreamingPropertiesWizardPage) wizard.getPages()[0];
            page.createControl(shell);
            assertEquals("Big Data Streaming", page.jobTypeCCombo.getText()); //$NON-NLS-1$
            // choosing the batch type offers the batch frameworks
            page.jobTypeCCombo.setText("Big Data Batch"); //$NON-NLS-1$
            assertArrayEquals(new String[] { "Spark", "MapReduce" }, page.framework.getItems()); //$NON-NLS-1$ //$NON-NLS-2$
            // The type is set back to Big Data Streaming before the framework is chosen, so the
            // framework is picked from the streaming list.
            page.jobTypeCCombo.setText("Big Data Streaming"); //$NON-NLS-1$
            page.framework.setText("Spark Structured Streaming"); //$NON-NLS-1$
            // The page's error message is passed as the assertion message, so a failure shows why
            // the page is incomplete.
            assertTrue(page.isPageComplete(), page.getErrorMessage());
            assertTrue(wizard.performFinish());
        } finally {
            shell.dispose();
        }
        // unloadResources drops what is loaded in memory, so getLastVersion reads back what
        // performFinish stored rather than the objects the wizard edited.
        factory.unloadResources();
        IRepositoryViewObject saved = factory.getLastVersion(item.getProperty().getId());
        // The framework is kept under the FRAMEWORK key of the property's additional properties.
        assertEquals("Spark Structured Streaming", saved.getProperty().getAdditionalProperties().get("FRAMEWORK")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
