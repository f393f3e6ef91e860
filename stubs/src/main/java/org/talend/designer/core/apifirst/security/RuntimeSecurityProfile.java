// Stand-in for the host's runtime security profile: a named way the job's service checks callers (its type).
package org.talend.designer.core.apifirst.security;

public class RuntimeSecurityProfile {

    private String name;

    private String type;

    public RuntimeSecurityProfile() {
    }

    public RuntimeSecurityProfile(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
