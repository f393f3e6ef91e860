// Stand-in for the host's Universal hadoop distribution, as far as the parts ask for it: one version a Spark 3
// version (key SPARK_3_3_x, name "Spark 3.3.x"), running that Spark version, on Databricks as in the other Spark
// modes; its bundle registers each as a HadoopComponent service when it starts.
package org.talend.hadoop.distribution.universal;

import java.util.EnumSet;
import java.util.Set;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.talend.hadoop.distribution.ESparkVersion;
import org.talend.hadoop.distribution.component.HadoopComponent;
import org.talend.hadoop.distribution.component.SparkComponent;

public class UniversalSparkVersion implements SparkComponent {

    private final ESparkVersion sparkVersion;

    public UniversalSparkVersion(ESparkVersion sparkVersion) {
        this.sparkVersion = sparkVersion;
    }

    @Override
    public String getDistribution() {
        return "UNIVERSAL"; //$NON-NLS-1$
    }

    @Override
    public String getDistributionName() {
        return "Universal"; //$NON-NLS-1$
    }

    @Override
    public String getVersion() {
        return sparkVersion.name() + "_x"; //$NON-NLS-1$
    }

    @Override
    public String getVersionName() {
        return "Spark " + sparkVersion.getVersionLabel() + ".x"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public Set<ESparkVersion> getSparkVersions() {
        return EnumSet.of(sparkVersion);
    }

    /** Registers the versions of the distribution (a stopped bundle's services go with it). */
    public static class Activator implements BundleActivator {

        @Override
        public void start(BundleContext context) {
            for (ESparkVersion version : ESparkVersion.values()) {
                if (version.compareTo(ESparkVersion.SPARK_3_0) >= 0) {
                    context.registerService(HadoopComponent.class, new UniversalSparkVersion(version), null);
                }
            }
        }

        @Override
        public void stop(BundleContext context) {
            // nothing kept
        }
    }
}
