// Stand-in for the host's description of the library repository that the administration server gives.
package org.talend.core.model.utils;

public class LibBean {

    private String type;

    private String url;

    private String username;

    private String password;

    private String repositoryReleases;

    private String repositorySnapshots;

    private String defaultGroupID;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRepositoryReleases() {
        return this.repositoryReleases;
    }

    public void setRepositoryReleases(String repositoryReleases) {
        this.repositoryReleases = repositoryReleases;
    }

    public String getRepositorySnapshots() {
        return this.repositorySnapshots;
    }

    public void setRepositorySnapshots(String repositorySnapshots) {
        this.repositorySnapshots = repositorySnapshots;
    }

    public String getDefaultGroupID() {
        return this.defaultGroupID;
    }

    public void setDefaultGroupID(String defaultGroupID) {
        this.defaultGroupID = defaultGroupID;
    }
}
