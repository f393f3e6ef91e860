// Stand-in for the host's cache of the Recent view's workspace files: their records by resource.
package org.talend.repository.viewer.content;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.talend.core.repository.model.RecentResourceNode;

public final class RecentResourceNodeCache {

    private static final RecentResourceNodeCache INSTANCE = new RecentResourceNodeCache();

    private final Map<IResource, RecentResourceNode> nodes = new ConcurrentHashMap<>();

    private RecentResourceNodeCache() {
    }

    public static RecentResourceNodeCache getInstance() {
        return INSTANCE;
    }

    public RecentResourceNode get(IResource resource) {
        return nodes.get(resource);
    }

    /** Every record kept. */
    public Collection<RecentResourceNode> getAll() {
        return nodes.values();
    }

    public void put(RecentResourceNode node) {
        nodes.put(node.getResource(), node);
    }

    public void clear() {
        nodes.clear();
    }
}
