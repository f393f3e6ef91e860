// Stand-in for the host's bean accessors: reads and writes one property of a row bean of a table.
package org.talend.commons.utils.data.bean;

public interface IBeanPropertyAccessors<B, V> {

    V get(B bean);

    void set(B bean, V value);
}
