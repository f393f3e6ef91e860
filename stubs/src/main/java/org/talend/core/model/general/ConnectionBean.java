// Stand-in for the host's logon connection: which repository the user connects to (local or remote), as
// whom, and its extra fields (such as the administration server "url").
package org.talend.core.model.general;

import java.util.HashMap;
import java.util.Map;

public class ConnectionBean {

    private String name;

    private String repositoryId;

    private String user;

    private String password;

    private final Map<String, String> dynamicFields = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** "local" or "remote". */
    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Map<String, String> getDynamicFields() {
        return dynamicFields;
    }
}
