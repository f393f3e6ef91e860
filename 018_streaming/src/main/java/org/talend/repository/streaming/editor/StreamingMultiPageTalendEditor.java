/*
 * Sets up the multi-page editor used for streaming jobs. The constructor installs a
 * StreamingProcessEditor as the design editor, and that editor picks its palette's components
 * handler from the job's framework. The title icon is picked by reading the framework from the
 * edited item. Only three pages are built.
 */
package org.talend.repository.streaming.editor;

import org.talend.commons.ui.runtime.image.IImage;
import org.talend.designer.core.ui.MultiPageTalendEditor;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.streaming.util.StreamingJobUtil;

public class StreamingMultiPageTalendEditor extends MultiPageTalendEditor {

    public static final String STREAMING_EDITOR_ID = "org.talend.repository.streaming.editor"; //$NON-NLS-1$

    public StreamingMultiPageTalendEditor() {
        // The parent constructor gets false, and the design editor field is assigned right after
        // it.
        super(false);
        designerEditor = new StreamingProcessEditor();
    }

    @Override
    public String getEditorId() {
        return STREAMING_EDITOR_ID;
    }

    @Override
    protected IImage getEditorTitleImage() {
        // With no editor input yet, the framework can't be read, so the generic icon is used.
        if (processEditorInput != null) {
            Object framework = StreamingJobUtil.getFramework(processEditorInput.getItem());
            // Only these two exact strings select a Spark icon; any other value, null included,
            // falls through to the generic icon.
            if ("Spark Streaming".equals(framework)) { //$NON-NLS-1$
                return EStreamingProcessImage.PROCESS_STREAMING_SPARK_EDITOR_ICON;
            } else if ("Spark Structured Streaming".equals(framework)) { //$NON-NLS-1$
                return EStreamingProcessImage.PROCESS_STRUCTURED_STREAM_SPARK_EDITOR_ICON;
            }
        }
        return EStreamingProcessImage.PROCESS_STREAMING_GENERIC_EDITOR_ICON;
    }

    @Override
    protected void createPages() {
        // The pages are created in this order: 0, then 1, then 2.
        createPage0();
        createPage1();
        createPage2();
    }

}
