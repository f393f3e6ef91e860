// Stand-in for the host's description of a distribution version that runs Spark.
package org.talend.hadoop.distribution.component;

import java.util.Set;

import org.talend.hadoop.distribution.ESparkVersion;

public interface SparkComponent extends HadoopComponent {

    Set<ESparkVersion> getSparkVersions();
}
