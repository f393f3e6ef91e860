// Stand-in for the host's description of one version of a hadoop distribution, which a distribution plug-in
// registers as an OSGi service.
package org.talend.hadoop.distribution.component;

public interface HadoopComponent {

    /** The distribution's key, e.g. "UNIVERSAL". */
    String getDistribution();

    /** The distribution's name as users read it, e.g. "Universal". */
    String getDistributionName();

    /** The version's key. */
    String getVersion();

    /** The version's name as users read it. */
    String getVersionName();
}
