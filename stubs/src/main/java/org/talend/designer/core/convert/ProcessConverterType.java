// Stand-in for the host's kinds of job converters: each converts between standard jobs and one job type.
package org.talend.designer.core.convert;

public enum ProcessConverterType {
    CONVERTER_FOR_MAPREDUCE,
    CONVERTER_FOR_STORM;
}
