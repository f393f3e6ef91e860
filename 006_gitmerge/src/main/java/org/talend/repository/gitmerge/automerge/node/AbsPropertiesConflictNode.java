/*
 * Exposes the key and value of a properties node as strings by calling toString on the stored
 * objects, and returns null when either one is unset.
 */
package org.talend.repository.gitmerge.automerge.node;

import java.util.Optional;

public abstract class AbsPropertiesConflictNode extends AbsConflictNode implements IPropertiesConflictNode {

    @Override
    public String getKey() {
        return Optional.ofNullable(super.getKey()).map(o -> o.toString()).orElse(null);
    }

    @Override
    public String getValue() {
        return Optional.ofNullable(super.getValue()).map(o -> o.toString()).orElse(null);
    }

}
