/*
 * Checks pasting a copied job through ConvertSteamingProcessAction: the copy sits in
 * LocalSelectionTransfer, and the action is enabled only on a single folder of the other job type.
 * The convert service is then run directly, making a streaming copy of every version of a standard
 * job in the same folder under a new id. The last test checks that changing a streaming job's
 * framework keeps the same item and records the new framework. clearClipboard empties the shared
 * transfer after each test so no copy leaks into the next.
 */
package org.talend.repository.streaming.handel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.FrameworkUtil;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.ProcessValidator;
import org.talend.core.ui.actions.ActionsHelper;
import org.talend.designer.bigdata.conversion.ConvertProcessComponentMigration;
import org.talend.designer.core.convert.ProcessConvertManager;
import org.talend.designer.core.convert.ProcessConverterType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.StreamingProjects;
import org.talend.repository.streaming.actions.ConvertSteamingProcessAction;
import org.talend.repository.streaming.stormProperties.StormProcessItem;

import host.Launcher;

/** Pasting a copied job into a Standard or Streaming folder, and the conversions behind it. */
class StreamingProcessConvertServiceTest {

    @TempDir
    Path workspace;

    @AfterEach
    void clearClipboard() {
        // LocalSelectionTransfer is one instance for the whole JVM, so without this reset a later
        // test would start with something copied.
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }

    private static void copy(RepositoryNode node) {
        // Stores a one-node tree selection, as the repository view's Copy does.
        LocalSelectionTransfer.getTransfer().setSelection(new TreeSelection(new TreePath(new Object[] { node })));
    }

    private static boolean pasteEnabledOn(ConvertSteamingProcessAction action, Object... targets) {
        // The action computes its enabled state from the target selection and the clipboard at
        // init time.
        action.init(null, new StructuredSelection(targets));
        return action.isEnabled();
    }

    @Test
    void pasteIsOfferedOnlyWhereTheCopiedJobChangesType() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        StreamingProjects.createStreamingJob("clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        ConvertSteamingProcessAction action = (ConvertSteamingProcessAction) ActionsHelper
                .getActionById("org.talend.repository.streaming.actions.ConvertSteamingProcessAction"); //$NON-NLS-1$
        RepositoryNode jobDesigns = Launcher.findNode("Job Designs"); //$NON-NLS-1$
        RepositoryNode streaming = Launcher.findNode("Big Data Streaming"); //$NON-NLS-1$
        RepositoryNode folder = Launcher.findNode("Job Designs/samples"); //$NON-NLS-1$

        // Nothing copied yet, so pasting is disabled everywhere.
        assertFalse(pasteEnabledOn(action, streaming));
        copy(Launcher.findNode("Job Designs/sample_job")); //$NON-NLS-1$
        // A standard job onto the streaming root would change its type, so paste is offered.
        assertTrue(pasteEnabledOn(action, streaming));
        // Pasting onto its own type's root is not a conversion, so the action stays off.
        assertFalse(pasteEnabledOn(action, jobDesigns));
        // More than one target disables it.
        assertFalse(pasteEnabledOn(action, streaming, folder));
        // A job node is not a valid paste target.
        assertFalse(pasteEnabledOn(action, Launcher.findNode("Big Data Streaming/clicks"))); //$NON-NLS-1$
        copy(Launcher.findNode("Big Data Streaming/clicks")); //$NON-NLS-1$
        // Reversed: a copied streaming job may be pasted onto Job Designs or any of its folders,
        // but not back onto Big Data Streaming.
        assertTrue(pasteEnabledOn(action, jobDesigns));
        assertTrue(pasteEnabledOn(action, folder));
        assertFalse(pasteEnabledOn(action, streaming));
    }

    @Test
    void pastedStandardJobBecomesAStreamingJobWithEveryVersion() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        ProcessItem job = (ProcessItem) Launcher.findNode("Job Designs/samples/sample_job_in_folder").getObject().getProperty() //$NON-NLS-1$
                .getItem();
        // A second version is built from deep EMF copies of item, property and state;
        // EcoreUtil.copy keeps the property id, so 0.2 is another version of the same job.
        ProcessItem second = EcoreUtil.copy(job);
        second.setProperty(EcoreUtil.copy(job.getProperty()));
        // Points the copied property back at the copied item rather than the original.
        second.getProperty().setItem(second);
        second.getProperty().setVersion("0.2"); //$NON-NLS-1$
        second.setState(EcoreUtil.copy(job.getState()));
        factory.create(second, new org.eclipse.core.runtime.Path("samples")); //$NON-NLS-1$

        StreamingProcessConvertService service = (StreamingProcessConvertService) ProcessConvertManager.getInstance()
                .extractConvertService(ProcessConverterType.CONVERTER_FOR_STORM);
        // Before conversion the target name is still free.
        assertTrue(ProcessValidator.getInstance().isValidated(job.getProperty(), "sample_job_in_folder_streaming")); //$NON-NLS-1$
        // what the paste runs in its workspace operation (the progress service needs the running workbench)
        List<StormProcessItem> copies = service.createMapReduceProcessItems(job, "sample_job_in_folder_streaming"); //$NON-NLS-1$
        for (StormProcessItem copy : copies) {
            // Each copy is created at the path from its own state, keeping the source folder.
            factory.create(copy, new org.eclipse.core.runtime.Path(copy.getState().getPath()));
        }

        // All copies share one property id, so one lookup returns both converted versions.
        List<IRepositoryViewObject> versions = factory.getAllVersion(copies.get(0).getProperty().getId());
        assertEquals(List.of("0.1", "0.2"), versions.stream().map(IRepositoryViewObject::getVersion).sorted().toList()); //$NON-NLS-1$ //$NON-NLS-2$
        for (IRepositoryViewObject version : versions) {
            Property property = version.getProperty();
            assertEquals(ERepositoryObjectType.PROCESS_STORM, version.getRepositoryObjectType());
            assertEquals("sample_job_in_folder_streaming", property.getLabel()); //$NON-NLS-1$
            assertEquals("samples", version.getPath()); //$NON-NLS-1$
            // The converted job gets an id of its own, distinct from the source job.
            assertNotEquals(job.getProperty().getId(), property.getId());
        }
        // The process model is copied, not shared with the source item.
        assertNotSame(job.getProcess(), copies.get(0).getProcess());
        // Once the copies exist the name is taken, so it no longer validates.
        assertFalse(ProcessValidator.getInstance().isValidated(job.getProperty(), "sample_job_in_folder_streaming")); //$NON-NLS-1$
    }

    @Test
    void frameworkChangeRunsTheComponentMigrationsOfTheBundle() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        // Created with no framework, so the conversion below sets it for the first time.
        StormProcessItem item = StreamingProjects.createStreamingJob("clicks", null); //$NON-NLS-1$
        IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(item.getProperty().getId());
        // Two component migrations must be registered as services of the bundle holding the
        // service.
        assertEquals(2, FrameworkUtil.getBundle(StreamingProcessConvertService.class).getBundleContext()
                .getServiceReferences(ConvertProcessComponentMigration.class, null).size());

        StreamingProcessConvertService service = new StreamingProcessConvertService();
        // The conversion changes the item in place and returns that same instance.
        assertSame(item, service.convertToProcessStreaming(item, object, "clicks", "Big Data Streaming", //$NON-NLS-1$ //$NON-NLS-2$
                "Spark Structured Streaming")); //$NON-NLS-1$
        // The new framework is written into the repository object's property.
        assertEquals("Spark Structured Streaming", object.getProperty().getAdditionalProperties().get("FRAMEWORK")); //$NON-NLS-1$ //$NON-NLS-2$
        assertInstanceOf(StreamingProcessConvertService.class,
                ProcessConvertManager.getInstance().extractConvertService(ProcessConverterType.CONVERTER_FOR_STORM));
    }
}
