// Stand-in for the host's description of an artifact repository (Nexus, Artifactory): where it is, which
// repositories, and how to sign in.
package org.talend.core.nexus;

public class ArtifactRepositoryBean {

    /** The kinds of repository server, each with the type name the administration server gives. */
    public enum NexusType {
        NEXUS_2("NEXUS"), //$NON-NLS-1$
        NEXUS_3("NEXUS3"), //$NON-NLS-1$
        ARTIFACTORY("ARTIFACTORY"); //$NON-NLS-1$

        private final String repType;

        NexusType(String repType) {
            this.repType = repType;
        }

        public String getRepType() {
            return this.repType;
        }

        /** Null for a type name that is none of these, in any case. */
        public static NexusType getByRepType(String repType) {
            for (NexusType type : values()) {
                if (type.repType.equalsIgnoreCase(repType) || type.name().equalsIgnoreCase(repType)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AuthType {
        USERPASSWORD,
        TOKEN
    }

    private String type;

    private AuthType authType;

    private String token;

    private String server;

    private String repositoryId;

    private String snapshotRepId;

    private String userName;

    private String password;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AuthType getAuthType() {
        return this.authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRepositoryId() {
        return this.repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public String getSnapshotRepId() {
        return this.snapshotRepId;
    }

    public void setSnapshotRepId(String snapshotRepId) {
        this.snapshotRepId = snapshotRepId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
