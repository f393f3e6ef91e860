// Stand-in for the host's base of the designer elements (job, node, connection, note): what carries parameters.
package org.talend.core.model.process;

public abstract class Element implements IElement {

    /** Whether the element is read-only in its editor. */
    public boolean isReadOnly() {
        return false;
    }
}
