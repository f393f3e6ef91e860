// Stand-in for the host's parameter categories (the tabs of a component's or job's settings).
package org.talend.core.model.process;

public enum EComponentCategory {
    BASIC,
    ADVANCED,
    MAIN,
    SPARK_JOB_CONFIG,
    STORM_JOB_CONFIG,
    STRUCTURED_STREAM_JOB_CONFIG,
    EXTRA,
    STATSANDLOGS,
    TECHNICAL;
}
