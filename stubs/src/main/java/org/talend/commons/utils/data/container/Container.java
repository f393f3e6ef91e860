// Stand-in for the host's tree container: members by key and named sub-containers (a folder tree).
package org.talend.commons.utils.data.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Container<K, V> {

    private final String label;

    private final Object id;

    private final Map<K, V> members = new LinkedHashMap<>();

    private final List<Container<K, V>> subContainers = new ArrayList<>();

    private Container<K, V> parent;

    public Container(String label, Object id) {
        this.label = label;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public Object getId() {
        return id;
    }

    public Container<K, V> getParent() {
        return parent;
    }

    public void addMember(K key, V value) {
        members.put(key, value);
    }

    public List<V> getMembers() {
        return new ArrayList<>(members.values());
    }

    public V getMember(K key) {
        return members.get(key);
    }

    public List<Container<K, V>> getSubContainer() {
        return subContainers;
    }

    public Container<K, V> addSubContainer(String subLabel) {
        return addSubContainer(subLabel, null);
    }

    public Container<K, V> addSubContainer(String subLabel, Object subId) {
        Container<K, V> sub = new Container<>(subLabel, subId);
        sub.parent = this;
        subContainers.add(sub);
        return sub;
    }

    public Container<K, V> getSubContainer(String subLabel) {
        for (Container<K, V> sub : subContainers) {
            if (sub.getLabel().equals(subLabel)) {
                return sub;
            }
        }
        return null;
    }

    /** Every member of this container and of its sub-containers. */
    public List<V> getAbsoluteMembers() {
        List<V> result = getMembers();
        for (Container<K, V> sub : subContainers) {
            result.addAll(sub.getAbsoluteMembers());
        }
        return result;
    }

    public boolean isEmpty() {
        return members.isEmpty() && subContainers.isEmpty();
    }
}
