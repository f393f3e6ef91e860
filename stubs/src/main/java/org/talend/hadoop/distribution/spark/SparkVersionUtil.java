// Stand-in for the host's Spark version reader: the SPARK_VERSION parameter holds a version name such as
// SPARK_3_1, quoted or not.
package org.talend.hadoop.distribution.spark;

import org.talend.hadoop.distribution.ESparkVersion;

public final class SparkVersionUtil {

    private SparkVersionUtil() {
    }

    /** The version the value names, or null when it names none. */
    public static ESparkVersion getSparkVersion(String value) {
        if (value == null) {
            return null;
        }
        String name = value.replace("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        for (ESparkVersion version : ESparkVersion.values()) {
            if (version.name().equals(name)) {
                return version;
            }
        }
        return null;
    }
}
