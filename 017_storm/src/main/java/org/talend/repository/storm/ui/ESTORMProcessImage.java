package org.talend.repository.storm.ui;

import org.talend.commons.ui.runtime.image.IImage;

/**
 * Icons of the streaming job type (the generic one, and the ones of its Storm and Spark Streaming frameworks).
 */
public enum ESTORMProcessImage implements IImage {

    STORM_WIZ_ICON("/icons/process_storm_wiz.png"), //$NON-NLS-1$

    SPARKSTREAMING_WIZ_ICON("/icons/process_sparkstreaming_wiz.png"), //$NON-NLS-1$

    PROCESS_STREAMING_GENERIC_ICON("/icons/process_streaming_generic.png"), //$NON-NLS-1$

    PROCESS_STREAMING_SPARK_ICON("/icons/process_streaming_spark.png"); //$NON-NLS-1$

    private final String path;

    ESTORMProcessImage(String path) {
        this.path = path;
    }

    @Override
    public Class getLocation() {
        return ESTORMProcessImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
