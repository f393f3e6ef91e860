/*
 * Logs on to a temporary project, creates streaming jobs, then checks how the streaming type plugs
 * into the repository tree and into the handlers keyed on it. The first test walks the tree
 * through the content provider, property tester, label provider, seeker and editor linker. It also
 * shows the Spark Structured Streaming job hidden while the structured toggle property is false.
 * The second test checks that the content handler, build provider, Maven setting tester and digest
 * handler act on streaming items or their folder, and return false or null for a standard job.
 */
package org.talend.repository.streaming.ui.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.TalendPropertiesUtil;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.streaming.StreamingProjects;
import org.talend.repository.streaming.build.BigDataStreamingJobStandaloneBuildProvider;
import org.talend.repository.streaming.editor.StreamingProcessEditorInput;
import org.talend.repository.streaming.handler.BDStreamingDigestHandler;
import org.talend.repository.streaming.maven.BigDataStreamingJobRepositorySettingTester;
import org.talend.repository.streaming.model.StreamingProcessExtendRepositoryNode;
import org.talend.repository.streaming.model.StreamingRepositoryContentHandler;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.streaming.ui.viewer.content.StreamingContentProvider;
import org.talend.repository.streaming.ui.viewer.label.StreamingLabelProvider;
import org.talend.repository.streaming.ui.viewer.link.StreamingJobRepoViewLinker;
import org.talend.repository.streaming.ui.viewer.seeker.StreamingJobRepositorySeeker;
import org.talend.repository.streaming.ui.viewer.tester.StreamingProcessPropertyTester;

import host.Launcher;

/** The type in the repository tree, its items, and the build, Maven and digest handlers of its items. */
class StreamingRepositoryViewTest {

    @TempDir
    Path workspace;

    /**
     * Maps tree children to their labels in sorted order, so comparisons do not depend on the
     * order the provider returns them in; an element that is not an IRepositoryNode makes the cast
     * throw.
     */
    private static List<String> labels(Object[] nodes) {
        return Arrays.stream(nodes).map(n -> ((IRepositoryNode) n).getLabel()).sorted().toList();
    }

    @Test
    void streamingJobsShowUnderJobDesignsAndStructuredOnesFollowTheToggle() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        StreamingProjects.createStreamingJob("spark", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StreamingProjects.createStreamingJob("structured", "Spark Structured Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        // Asked for the children of the standard Job Designs folder, the streaming content
        // provider must add exactly one node: the PROCESS_STORM root, the very instance the
        // project node holds, as assertSame checks.
        StreamingContentProvider provider = new StreamingContentProvider();
        RepositoryNode jobDesigns = Launcher.findNode("Job Designs"); //$NON-NLS-1$
        Object[] top = provider.getChildren(jobDesigns);
        assertEquals(1, top.length);
        assertSame(ProjectRepositoryNode.getInstance().getRootRepositoryNode(ERepositoryObjectType.PROCESS_STORM), top[0]);
        assertEquals(List.of("spark", "structured"), labels(provider.getChildren(top[0]))); //$NON-NLS-1$ //$NON-NLS-2$
        // The same provider instance drops the structured job once the property is false, so
        // getChildren has to read the toggle on each call rather than once.
        System.setProperty(TalendPropertiesUtil.STRUCTURED_STREAM_TOGGLE, "false"); //$NON-NLS-1$
        try {
            assertEquals(List.of("spark"), labels(provider.getChildren(top[0]))); //$NON-NLS-1$
        } finally {
            System.clearProperty(TalendPropertiesUtil.STRUCTURED_STREAM_TOGGLE);
        }

        // isStormProcessNode holds for the streaming root and for a job inside it, but not for Job
        // Designs; isJobDesignsNode is false for the streaming root even though that node is shown
        // under Job Designs.
        StreamingProcessPropertyTester tester = new StreamingProcessPropertyTester();
        assertTrue(tester.test(top[0], "isStormProcessNode", null, true)); //$NON-NLS-1$
        assertTrue(tester.test(Launcher.findNode("Big Data Streaming/spark"), "isStormProcessNode", null, true)); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(tester.test(jobDesigns, "isStormProcessNode", null, true)); //$NON-NLS-1$
        assertFalse(tester.test(top[0], "isJobDesignsNode", null, true)); //$NON-NLS-1$
        // The label provider gives an image for the streaming root and null for the Job Designs
        // folder.
        assertNotNull(new StreamingLabelProvider().getImage(top[0]));
        assertNull(new StreamingLabelProvider().getImage(jobDesigns));
        assertEquals(5, new StreamingProcessExtendRepositoryNode().getOrdinal());

        // The seeker finds a job node from the project root by its item id. The linker maps a
        // streaming editor input back to that id, but finds no relation for a plain
        // ProcessEditorInput built on the same item, so linking depends on the input's class and
        // not on the item.
        String id = Launcher.findNode("Big Data Streaming/spark").getObject().getId(); //$NON-NLS-1$
        assertEquals("spark", new StreamingJobRepositorySeeker().searchNode(ProjectRepositoryNode.getInstance(), id).getLabel()); //$NON-NLS-1$
        StormProcessItem item = (StormProcessItem) Launcher.findNode("Big Data Streaming/spark").getObject().getProperty().getItem(); //$NON-NLS-1$
        StreamingJobRepoViewLinker linker = new StreamingJobRepoViewLinker();
        assertEquals(id, linker.getItemId(new StreamingProcessEditorInput(item, false)));
        assertFalse(linker.isRelation(new ProcessEditorInput(item, false)));
    }

    @Test
    void contentHandlerKnowsStreamingItemsOnlyAndIconsFollowTheFramework() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        // The three streaming jobs differ only in framework: Spark Streaming, Spark Structured
        // Streaming and none. sample_job is a standard job that the project already holds.
        StormProcessItem spark = StreamingProjects.createStreamingJob("spark", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StormProcessItem structured = StreamingProjects.createStreamingJob("structured", "Spark Structured Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StormProcessItem plain = StreamingProjects.createStreamingJob("plain", null); //$NON-NLS-1$
        ProcessItem standard = (ProcessItem) Launcher.findNode("Job Designs/sample_job").getObject().getProperty().getItem(); //$NON-NLS-1$
        StreamingRepositoryContentHandler handler = new StreamingRepositoryContentHandler();
        // the host takes the type's icon from the registered handler
        assertEquals(EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON, ImageProvider.getIcon(ERepositoryObjectType.PROCESS_STORM));
        // createNewItem answers for PROCESS_STORM and returns null for the standard PROCESS type.
        assertInstanceOf(StormProcessItem.class, handler.createNewItem(ERepositoryObjectType.PROCESS_STORM));
        assertNull(handler.createNewItem(ERepositoryObjectType.PROCESS));
        // The item icon follows the job's framework, with the generic icon when no framework is
        // set; a standard job gets null, not a default icon.
        assertEquals(EStreamingProcessImage.PROCESS_STREAMING_SPARK_ICON, handler.getIcon(spark));
        assertEquals(EStreamingProcessImage.PROCESS_STRUCTURED_STREAM_SPARK_ICON, handler.getIcon(structured));
        assertEquals(EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON, handler.getIcon(plain));
        assertNull(handler.getIcon(standard));
        assertTrue(handler.isProcess(spark));
        assertFalse(handler.isProcess(standard));
        // save returns a resource whose only content is the item's process, and null for an item
        // that is not a streaming job.
        assertEquals(List.of(spark.getProcess()), handler.save(spark).getContents());
        assertNull(handler.save(standard));

        // The standalone build provider accepts only streaming items; the Maven setting tester
        // accepts the streaming folder node and refuses the Job Designs folder.
        assertTrue(new BigDataStreamingJobStandaloneBuildProvider().valid(spark));
        assertFalse(new BigDataStreamingJobStandaloneBuildProvider().valid(standard));
        assertTrue(new BigDataStreamingJobRepositorySettingTester().valid(Launcher.findNode("Big Data Streaming"))); //$NON-NLS-1$
        assertFalse(new BigDataStreamingJobRepositorySettingTester().valid(Launcher.findNode("Job Designs"))); //$NON-NLS-1$
        // Two digests of an unchanged item are equal, and editing the purpose changes the digest,
        // so the purpose is part of what is hashed; a standard job has no digest at all.
        BDStreamingDigestHandler digest = new BDStreamingDigestHandler();
        String before = digest.digest(spark);
        assertNotNull(before);
        assertEquals(before, digest.digest(spark));
        spark.getProperty().setPurpose("count clicks"); //$NON-NLS-1$
        assertNotEquals(before, digest.digest(spark));
        assertNull(digest.digest(standard));
    }
}
