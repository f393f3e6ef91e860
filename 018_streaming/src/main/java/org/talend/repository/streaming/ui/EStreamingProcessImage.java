/*
 * Lists the icon images used for streaming jobs. Each constant holds one image path, and
 * getLocation names this enum's class as the anchor against which that path is looked up through
 * the IImage contract.
 */
package org.talend.repository.streaming.ui;

import org.talend.commons.ui.runtime.image.IImage;

public enum EStreamingProcessImage implements IImage {

    PROCESS_STREAMING_GENERIC_ICON("/icons/process_streaming_generic.png"), //$NON-NLS-1$

    PROCESS_STREAMING_STORM_ICON("/icons/process_streaming_storm.png"), //$NON-NLS-1$

    PROCESS_STREAMING_SPARK_ICON("/icons/process_streaming_spark.png"), //$NON-NLS-1$

    PROCESS_STREAMING_GENERIC_EDITOR_ICON("/icons/process_streaming_generic_editor.png"), //$NON-NLS-1$

    PROCESS_STREAMING_STORM_EDITOR_ICON("/icons/process_streaming_storm_editor.png"), //$NON-NLS-1$

    PROCESS_STREAMING_SPARK_EDITOR_ICON("/icons/process_streaming_spark_editor.png"), //$NON-NLS-1$

    STORM_WIZ_ICON("/icons/process_storm_wiz.png"), //$NON-NLS-1$

    SPARKSTREAMING_WIZ_ICON("/icons/process_sparkstreaming_wiz.png"), //$NON-NLS-1$

    PROCESS_STRUCTURED_STREAM_GENERIC_ICON("/icons/process_structured_stream_generic.png"), //$NON-NLS-1$

    PROCESS_STRUCTURED_STREAM_SPARK_ICON("/icons/process_structured_stream_spark.png"), //$NON-NLS-1$

    PROCESS_STRUCTURED_STREAM_GENERIC_EDITOR_ICON("/icons/process_structured_stream_generic_editor.png"), //$NON-NLS-1$

    PROCESS_STRUCTURED_STREAM_SPARK_EDITOR_ICON("/icons/process_structured_stream_spark_editor.png"), //$NON-NLS-1$

    STRUCTURED_STREAM_WIZ_ICON("/icons/process_structured_stream_wiz.png"), //$NON-NLS-1$

    EDIT_ICON("/icons/write_obj.gif"), //$NON-NLS-1$

    /**
     * The lone semicolon ends the constant list so the field, constructor and methods can follow.
     */
    ;

    /**
     * Set once by the constructor and never changed afterwards. Every path here starts with a
     * slash and sits under the icons folder.
     */
    private String path;

    EStreamingProcessImage(String path) {
        this.path = path;
    }

    @Override
    public Class getLocation() {
        // Returns the same class for every constant, so only the path tells the icons apart and a
        // new icon must be reachable from this class's resources.
        return EStreamingProcessImage.class;
    }

    @Override
    public String getPath() {
        return this.path;
    }

}
