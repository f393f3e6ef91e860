// Stand-in for the host's item relation: an item (id, relation type, version) that another item uses.
package org.talend.core.model.relationship;

import java.util.Objects;

/**
 * Equal when id, type and version all match, nulls included, so it works as a map key and set
 * member.
 */
public class Relation {

    private String id;

    private String type;

    private String version;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Relation)) {
            return false;
        }
        Relation other = (Relation) obj;
        return Objects.equals(id, other.id) && Objects.equals(type, other.type) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, version);
    }
}
