/*
 * Logs on to a fresh project in a temporary workspace and checks both ways the host offers to
 * create a streaming job. The BigData entry of the create-new page must resolve, through the
 * manager, to the streaming action handler. The create action, looked up by its id, must be
 * enabled only on the streaming root folder. Both create actions must also be registered under
 * their ids.
 */
package org.talend.repository.streaming.ui.creatingpage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.ui.actions.ActionsHelper;
import org.talend.repository.streaming.StreamingProjects;
import org.talend.repository.streaming.actions.CreateStreamingJobAction;
import org.talend.repository.streaming.actions.CreateStructuredStreamingJobAction;
import org.talend.repository.ui.creating.CreatingItemDisplayGroup;
import org.talend.repository.ui.creating.CreatingItemProviderManager;
import org.talend.repository.ui.creating.ICreatingItem;

import host.Launcher;

/** The create-new page's entry of the type, and the create action it runs, as the host finds them. */
class BigDataStreamingCreatingItemProviderTest {

    /**
     * JUnit gives each test its own empty directory, so the project logged on here holds no
     * streaming jobs except the ones the test creates.
     */
    @TempDir
    Path workspace;

    @Test
    void createNewPageOffersTheStreamingJobAndItsCreateAction() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        CreatingItemProviderManager manager = CreatingItemProviderManager.getInstance();
        // Takes the first creation item of the BigData group; orElseThrow fails the test when no
        // such entry is registered, instead of letting it pass on an empty stream.
        ICreatingItem entry = manager.getCreationItems().stream()
                .filter(i -> i.getGroup() == CreatingItemDisplayGroup.BigData).findFirst().orElseThrow();
        assertInstanceOf(BigDataStreamingActionHandler.class, manager.getActionHandlerById(entry.getActionHandlerId()));

        CreateStreamingJobAction action = (CreateStreamingJobAction) ActionsHelper
                .getActionById("org.talend.repository.streaming.actions.CreateStreamingJobAction"); //$NON-NLS-1$
        assertInstanceOf(CreateStructuredStreamingJobAction.class, ActionsHelper
                .getActionById("org.talend.repository.streaming.actions.CreateStructuredStreamingJobAction")); //$NON-NLS-1$
        // A job is created first so that the streaming folder has a child node to select in the
        // last enablement case.
        StreamingProjects.createStreamingJob("clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only the selection given to init decides enablement: the streaming root folder enables
        // the action, while the standard Job Designs folder and a job node inside the streaming
        // folder both disable it.
        action.init(null, new StructuredSelection(Launcher.findNode("Big Data Streaming"))); //$NON-NLS-1$
        assertTrue(action.isEnabled());
        action.init(null, new StructuredSelection(Launcher.findNode("Job Designs"))); //$NON-NLS-1$
        assertFalse(action.isEnabled());
        action.init(null, new StructuredSelection(Launcher.findNode("Big Data Streaming/clicks"))); //$NON-NLS-1$
        assertFalse(action.isEnabled());
    }
}
