package org.talend.repository.gitmerge.automerge.node;

import org.w3c.dom.Node;

/**
 * JSON node wrapping the node found on the XML form of the JSON model: key and value are the delegate's.
 */
public class JsonConflictNode extends AbsJsonConflictNode {

    private IConflictNode delegate;

    public JsonConflictNode(IConflictNode delegate) {
        this.delegate = delegate;
    }

    public IConflictNode getDelegate() {
        return delegate;
    }

    /**
     * The DOM node of the delegate, null when the delegate is no DOM node.
     */
    public Node getDomNode() {
        if (delegate instanceof IDomConflictNode) {
            return ((IDomConflictNode) delegate).getDomNode();
        }
        return null;
    }

    @Override
    public Object getKey() {
        return delegate == null ? super.getKey() : delegate.getKey();
    }

    @Override
    public Object getValue() {
        return delegate == null ? super.getValue() : delegate.getValue();
    }
}
