package org.talend.repository.gitmerge.automerge.node;

/**
 * Base node holding the key and the value of one side of a conflict.
 */
public abstract class AbsConflictNode implements IConflictNode {

    private Object key;

    private Object value;

    @Override
    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
