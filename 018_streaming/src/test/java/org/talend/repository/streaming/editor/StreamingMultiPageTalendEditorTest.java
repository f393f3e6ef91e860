/*
 * Builds streaming editors without a workbench site, by subclassing them and setting the input
 * fields directly, then checks what follows the job's framework: editor id, title icon, components
 * handler and palette. A second test checks that the Spark Streaming stats parameter is filled
 * only once the process has an editor. The TempDir field is per instance, so each test logs on to
 * its own fresh workspace.
 */
package org.talend.repository.streaming.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.service.IStormProcessService;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.streaming.util.StreamingInfosUtil;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.repository.spark.editor.SparkStreamingComponentsHandler;
import org.talend.repository.spark.editor.StructuredStreamComponentsHandler;
import org.talend.repository.streaming.StreamingProjects;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.ui.EStreamingProcessImage;

/** The streaming editor: its title icon and palette follow the job's framework. */
class StreamingMultiPageTalendEditorTest {

    @TempDir
    Path workspace;

    /** The editor on the job, as the workbench gives it its input. */
    private static StreamingMultiPageTalendEditor open(StormProcessItem item) throws Exception {
        StreamingProcessEditorInput input = new StreamingProcessEditorInput(item, true);
        // An anonymous subclass whose initializer sets processEditorInput and designerEditor,
        // standing in for the input the workbench would hand over.
        return new StreamingMultiPageTalendEditor() {

            {
                processEditorInput = input;
                designerEditor = new StreamingProcessEditor() {

                    {
                        // The inner designer gets the same input, so both editors see the one job.
                        setInput(input);
                    }
                };
            }
        };
    }

    @Test
    void titleIconAndPaletteFollowTheFramework() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        // The two components are registered under different families, so the palette check can
        // tell which family the editor loaded.
        ComponentsFactoryProvider.getInstance().register(new BasicComponent("tKafkaInput", "SPARKSTREAMING")); //$NON-NLS-1$ //$NON-NLS-2$
        ComponentsFactoryProvider.getInstance().register(new BasicComponent("tRateInput", "SPARKSTRUCTUREDSTREAMING")); //$NON-NLS-1$ //$NON-NLS-2$
        StreamingMultiPageTalendEditor spark = open(StreamingProjects.createStreamingJob("spark", "Spark Streaming")); //$NON-NLS-1$ //$NON-NLS-2$
        StreamingMultiPageTalendEditor structured = open(
                StreamingProjects.createStreamingJob("structured", "Spark Structured Streaming")); //$NON-NLS-1$ //$NON-NLS-2$
        // A job with no framework gets the generic icon and, below, the structured-streaming
        // components handler.
        StreamingMultiPageTalendEditor none = open(StreamingProjects.createStreamingJob("none", null)); //$NON-NLS-1$

        assertEquals("org.talend.repository.streaming.editor", spark.getEditorId()); //$NON-NLS-1$
        assertEquals(EStreamingProcessImage.PROCESS_STREAMING_SPARK_EDITOR_ICON, spark.getEditorTitleImage());
        assertEquals(EStreamingProcessImage.PROCESS_STRUCTURED_STREAM_SPARK_EDITOR_ICON, structured.getEditorTitleImage());
        assertEquals(EStreamingProcessImage.PROCESS_STREAMING_GENERIC_EDITOR_ICON, none.getEditorTitleImage());

        StreamingProcessEditor sparkDesigner = (StreamingProcessEditor) spark.getDesignerEditor();
        assertInstanceOf(SparkStreamingComponentsHandler.class, sparkDesigner.initComponentsHandler());
        assertInstanceOf(StructuredStreamComponentsHandler.class,
                ((StreamingProcessEditor) none.getDesignerEditor()).initComponentsHandler());
        // The first palette child is taken as the drawer holding the component entries.
        List<?> drawer = ((PaletteContainer) sparkDesigner.getPaletteRoot().getChildren().get(0)).getChildren();
        List<String> palette = drawer.stream().map(e -> ((PaletteEntry) e).getLabel()).toList();
        // Only the Spark Streaming family's component may appear.
        assertTrue(palette.contains("tKafkaInput") && !palette.contains("tRateInput"), palette.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void sparkStreamingStatsLayoutIsKeptInTheJobParameter() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        BasicComponent configuration = new BasicComponent("tSparkConfiguration", "SPARKSTREAMING"); //$NON-NLS-1$ //$NON-NLS-2$
        // Registered with an empty value, which is what the first generate call must leave
        // unchanged.
        configuration.addParameter(StreamingInfosUtil.PARAM_NAME_SS_INFOS, ""); //$NON-NLS-1$
        ComponentsFactoryProvider.getInstance().register(configuration);
        StreamingMultiPageTalendEditor spark = open(StreamingProjects.createStreamingJob("spark", "Spark Streaming")); //$NON-NLS-1$ //$NON-NLS-2$
        Process process = spark.getDesignerEditor().getProcess();
        IStormProcessService service = GlobalServiceRegister.getDefault().getService(IStormProcessService.class);

        service.generateSparkStreamingInfosParameter(process);
        assertEquals("", process.getElementParameter(StreamingInfosUtil.PARAM_NAME_SS_INFOS).getValue()); // not open //$NON-NLS-1$
        // With the editor set, generating again fills the parameter; with no stats it holds an
        // empty SparkStreamingInfos element.
        process.setEditor(spark);
        service.generateSparkStreamingInfosParameter(process);
        assertTrue(String.valueOf(process.getElementParameter(StreamingInfosUtil.PARAM_NAME_SS_INFOS).getValue())
                .contains("<SparkStreamingInfos/>")); //$NON-NLS-1$
    }
}
