// Stand-in for the host's hadoop distribution: its key, its name and its versions.
package org.talend.hadoop.distribution.model;

import java.util.ArrayList;
import java.util.List;

public class DistributionBean {

    private final String name;

    private final String displayName;

    private final List<DistributionVersion> versions = new ArrayList<>();

    public DistributionBean(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void addVersion(DistributionVersion version) {
        versions.add(version);
    }

    public DistributionVersion[] getVersions() {
        return versions.toArray(new DistributionVersion[0]);
    }

    /** The version with that key (or that name, byDisplay), or null. */
    public DistributionVersion getVersion(String version, boolean byDisplay) {
        for (DistributionVersion v : versions) {
            if (version != null && version.equals(byDisplay ? v.displayVersion : v.version)) {
                return v;
            }
        }
        return null;
    }
}
