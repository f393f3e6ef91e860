// Stand-in for the host's version of a hadoop distribution: its key, its name, and the component describing it.
package org.talend.hadoop.distribution.model;

import org.talend.hadoop.distribution.component.HadoopComponent;

public class DistributionVersion {

    public HadoopComponent hadoopComponent;

    public String version;

    public String displayVersion;

    public DistributionVersion(HadoopComponent hadoopComponent) {
        this.hadoopComponent = hadoopComponent;
        this.version = hadoopComponent.getVersion();
        this.displayVersion = hadoopComponent.getVersionName();
    }

    public String getVersion() {
        return version;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }
}
