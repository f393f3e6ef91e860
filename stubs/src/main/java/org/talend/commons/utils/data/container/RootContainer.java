// Stand-in for the host's root of a tree container.
package org.talend.commons.utils.data.container;

public class RootContainer<K, V> extends Container<K, V> {

    public RootContainer() {
        super("", null); //$NON-NLS-1$
    }
}
